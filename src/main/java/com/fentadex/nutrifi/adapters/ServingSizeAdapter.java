/*
 * Takes its items straight from the food's serving sizes and labels each row, closed or dropped
 * down, with the serving size name.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentadex.nutrifi.vo.FoodVO;
import com.fentadex.nutrifi.vo.ServingSizeVO;

/**
 * The serving sizes of one food in a spinner.
 */
public class ServingSizeAdapter extends ArrayAdapter<ServingSizeVO> {

    public ServingSizeAdapter(Context context, FoodVO food) {
        // The food's list order becomes the spinner's order, so its first serving size is the one
        // shown until the user picks another.
        super(context, android.R.layout.simple_spinner_item, food.getServingSizes());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Shared by both views, so the closed spinner and its drop-down always show the same name.
     */
    private View named(int position, View row) {
        ((TextView) row).setText(getItem(position).getServingSizeName());
        return row;
    }
}
