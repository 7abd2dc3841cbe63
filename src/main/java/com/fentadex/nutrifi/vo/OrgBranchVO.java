package com.fentadex.nutrifi.vo;

/**
 * The clinic branch of an appointment: its name, telephone and address.
 */
public class OrgBranchVO {

    String displayName;
    String telephone;
    AddressVO address;

    public String getDisplayName() {
        return displayName;
    }

    public String getTelephone() {
        return telephone;
    }

    public AddressVO getAddress() {
        return address;
    }
}
