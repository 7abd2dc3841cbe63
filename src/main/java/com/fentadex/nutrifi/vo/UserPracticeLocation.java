package com.fentadex.nutrifi.vo;

/**
 * A clinic branch where the doctor practises.
 */
public class UserPracticeLocation {

    long id;
    OrgBranch orgBranch;

    public long getId() {
        return id;
    }

    public OrgBranch getOrgBranch() {
        return orgBranch;
    }

    public void setOrgBranch(OrgBranch orgBranch) {
        this.orgBranch = orgBranch;
    }
}
