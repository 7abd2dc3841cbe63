/*
 * Lets ArrayAdapter inflate or recycle the one-line platform row and only replaces its text, since
 * the default would be the item's toString.
 */
package com.fentadex.nutrifi.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fentadex.nutrifi.vo.AffirmationDiaryVO;

import java.util.ArrayList;

/**
 * The affirmations of one time, one row each with its text.
 */
public class AdapterAffirmationLogging extends ArrayAdapter<AffirmationDiaryVO> {

    public AdapterAffirmationLogging(FragmentActivity context, ArrayList<AffirmationDiaryVO> affirmations) {
        super(context, android.R.layout.simple_list_item_1, affirmations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a bare TextView, so the row itself can be cast and written to.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getAffirmationDesc());
        return view;
    }
}
