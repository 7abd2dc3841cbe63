/*
 * A plain ArrayAdapter over strings wired to the platform spinner layouts; each row shows the
 * string itself, since a String's toString is its value.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows a list of texts in a spinner.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
