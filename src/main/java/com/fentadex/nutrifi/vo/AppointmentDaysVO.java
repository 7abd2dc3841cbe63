package com.fentadex.nutrifi.vo;

import java.util.Date;
import java.util.List;

/**
 * The days a clinic takes no appointments.
 */
public class AppointmentDaysVO {

    List<Date> dateOfLeaves;

    public List<Date> getDateOfLeaves() {
        return dateOfLeaves;
    }
}
