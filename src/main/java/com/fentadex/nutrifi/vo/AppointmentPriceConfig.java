/*
 * Read-only price entry that ties an integer price and its own id to one appointment type.
 */
package com.fentadex.nutrifi.vo;

public class AppointmentPriceConfig {

    int id;
    int price;
    AppointmentTypeConfig appointmentType;

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public AppointmentTypeConfig getAppointmentType() {
        return appointmentType;
    }
}
