/*
 * Uses the platform spinner rows for both the closed spinner and its drop-down. In both, one
 * shared helper replaces the default toString text with the location's branch display name.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentadex.nutrifi.vo.UserPracticeLocation;

import java.util.List;

/**
 * Shows the doctor's clinics in a spinner by branch name.
 */
public class OrgLocationAdapter extends ArrayAdapter<UserPracticeLocation> {

    public OrgLocationAdapter(Context context, List<UserPracticeLocation> locations) {
        super(context, android.R.layout.simple_spinner_item, locations);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return name(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return name(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Both platform spinner layouts are bare TextViews, which is why the view itself is cast.
     */
    private View name(View view, int position) {
        ((TextView) view).setText(getItem(position).getOrgBranch().getDisplayName());
        return view;
    }
}
