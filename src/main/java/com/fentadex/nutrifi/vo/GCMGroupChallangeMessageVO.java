package com.fentadex.nutrifi.vo;

/**
 * A group challenge message (AnimationActivity's "GCMGroupChallangeMessage" extra): the challenge
 * and group it is about, who owns the group, and the owner's organisation logo (file id, 0 for none).
 */
public class GCMGroupChallangeMessageVO {

    long challengeLogId;
    long groupId;
    String ownerName;
    long orgLogoFileId;

    public long getChallengeLogId() {
        return challengeLogId;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public long getOrgLogoFileId() {
        return orgLogoFileId;
    }
}
