/*
 * Carries a doctor's education entries as a list with only a getter; nothing here ever assigns it.
 */
package com.fentadex.nutrifi.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A doctor's profile, with the degrees.
 */
public class UserProfileVO implements Serializable {

    ArrayList<UserEducationVO> userEducation;

    public ArrayList<UserEducationVO> getUserEducation() {
        return userEducation;
    }
}
