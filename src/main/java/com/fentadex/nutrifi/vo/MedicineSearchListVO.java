package com.fentadex.nutrifi.vo;

/**
 * A medicine of the catalogue, as searchMedicine lists it.
 */
public class MedicineSearchListVO {

    long medicineId;
    String medicineName;
    String form;

    public long getMedicineId() {
        return medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getForm() {
        return form;
    }
}
