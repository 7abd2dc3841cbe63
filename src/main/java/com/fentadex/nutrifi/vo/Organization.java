package com.fentadex.nutrifi.vo;

/**
 * The organisation a clinic branch belongs to.
 */
public class Organization {

    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
