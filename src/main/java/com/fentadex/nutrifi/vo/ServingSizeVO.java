package com.fentadex.nutrifi.vo;

/**
 * A serving size of a food, e.g. "1 cup (150 g)". The id is text, as the result Intent carries it.
 */
public class ServingSizeVO {

    String servingSizeId;
    String servingSizeName;

    public ServingSizeVO(String servingSizeId, String servingSizeName) {
        this.servingSizeId = servingSizeId;
        this.servingSizeName = servingSizeName;
    }

    public String getServingSizeId() {
        return servingSizeId;
    }

    public String getServingSizeName() {
        return servingSizeName;
    }
}
