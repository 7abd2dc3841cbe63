package com.fentadex.nutrifi.vo;

/**
 * A branch address; the map link needs its latitude and longitude.
 */
public class AddressVO {

    String latitude;
    String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
