/*
 * Describes one member of an organisation: a display name, a speciality, profile and picture ids,
 * and a nested UserProfileVO.
 */
package com.fentadex.nutrifi.vo;

import java.io.Serializable;

/**
 * Because this class is Serializable, Java serialization also writes profileVO, so that field's
 * class must be serializable whenever it is non-null.
 */
public class OrgMembersVO implements Serializable {

    UserProfileVO profileVO;
    long profilePicId;
    long userProfileId;
    String displayName;
    String speciality;

    public UserProfileVO getProfileVO() {
        return profileVO;
    }

    public long getProfilePicId() {
        return profilePicId;
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSpeciality() {
        return speciality;
    }
}
