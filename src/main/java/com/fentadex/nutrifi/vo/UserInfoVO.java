package com.fentadex.nutrifi.vo;

import com.fentadex.nutrifi.util.AppDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * The patient's profile as the backend sends it in patientUserVO[].recordVO.userInfoVO, read by
 * Gson. It is also the DBFlow row kept per patient (UserInfoVO_Table); dateOfBirth is stored as
 * epoch milliseconds.
 */
@Table(database = AppDatabase.class)
public class UserInfoVO extends BaseModel {

    @PrimaryKey
    long patientId;

    @Column
    String firstName;

    @Column
    String lastName;

    @Column
    long gender;

    @Column
    Date dateOfBirth;

    @Column
    String phoneNumber;

    @Column
    String emailId;

    public long getPatientId() {
        return patientId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getGender() {
        return gender;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmailId() {
        return emailId;
    }
}
