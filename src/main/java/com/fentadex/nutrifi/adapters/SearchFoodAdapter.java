/*
 * Reuses the one-line platform row and overrides only its text, so a FoodVO shows its name rather
 * than its toString.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentadex.nutrifi.vo.FoodVO;

import java.util.List;

/**
 * Rows of the food search: the food's name.
 */
public class SearchFoodAdapter extends ArrayAdapter<FoodVO> {

    public SearchFoodAdapter(Context context, List<FoodVO> foods) {
        super(context, android.R.layout.simple_list_item_1, foods);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root is the TextView itself, so the row is cast and filled directly.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getFoodName());
        return row;
    }
}
