package com.fentadex.nutrifi.vo;

import java.util.ArrayList;

/**
 * The taken doses sent together to logMedication, as its medicationDiariesVO parameter; each is a
 * dose whose start date is when it was taken.
 */
public class MedicationDiariesVO {

    ArrayList<MedicationVO> medicationDiaryVOs = new ArrayList<>();

    public ArrayList<MedicationVO> getMedicationDiaryVOs() {
        return medicationDiaryVOs;
    }

    public void setMedicationDiaryVOs(ArrayList<MedicationVO> medicationDiaryVOs) {
        this.medicationDiaryVOs = medicationDiaryVOs;
    }
}
