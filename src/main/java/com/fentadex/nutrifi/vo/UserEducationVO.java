/*
 * Holds one education entry, a degree name and its id, both readable only through getters.
 */
package com.fentadex.nutrifi.vo;

public class UserEducationVO<UserEducationVOPateintz> {


    String degreeName;

    private long userEducationId;


    public String getDegreeName() {
        return degreeName;
    }



    public long getUserEducationId() {
        return userEducationId;
    }

}
