package com.fentadex.nutrifi.vo;

/**
 * A clinic branch of an organisation, as the practice location list sends it.
 */
public class OrgBranch {

    long id;
    String displayName;
    Organization organization;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
