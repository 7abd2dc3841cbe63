package com.fentadex.nutrifi.interfaces;

import com.fentadex.nutrifi.vo.ServingSizeVO;

/**
 * Told by AddNewMealFragment which food (FoodVO JSON), how many servings and which serving size
 * the user picked.
 */
public interface OnAddFoodListener {

    void onFoodAdded(String foodVO, String noOfServings, ServingSizeVO servingSizeVO);
}
