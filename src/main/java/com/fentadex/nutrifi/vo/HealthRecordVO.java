package com.fentadex.nutrifi.vo;

import java.util.Date;
import java.util.Map;

/**
 * A health record: a map of readings under the schema's keys for one record type, and, in the
 * patient record, the patient's profile.
 */
public class HealthRecordVO {

    long id;
    long patientId;
    String recordType;
    String role;
    Date startDate;
    Map<String, String> healthRecord;
    UserInfoVO userInfoVO;

    public void setId(long id) {
        this.id = id;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setHealthRecordMap(Map<String, String> healthRecord) {
        this.healthRecord = healthRecord;
    }

    public UserInfoVO getUserInfoVO() {
        return userInfoVO;
    }
}
