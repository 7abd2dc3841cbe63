/*
 * A read-only food record with getters only; servingSizes and macroNutrients stay null unless set.
 */
package com.fentadex.nutrifi.vo;

import java.util.List;

/**
 * A food of the searchFood reply: its serving sizes and its macro nutrients (grams a serving).
 */
public class FoodVO {

    long foodId;
    String foodName;
    List<ServingSizeVO> servingSizes;
    MacroNutrients macroNutrients;

    public long getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public List<ServingSizeVO> getServingSizes() {
        return servingSizes;
    }

    public MacroNutrients getMacroNutrients() {
        return macroNutrients;
    }

    /**
     * Static, so it exists apart from any FoodVO; each amount is 0 when not set, so a missing
     * nutrient reads as zero grams.
     */
    public static class MacroNutrients {

        double carbohydrate;
        double protein;
        double fat;

        public double getCarbohydrate() {
            return carbohydrate;
        }

        public double getProtein() {
            return protein;
        }

        public double getFat() {
            return fat;
        }
    }
}
