package com.fentadex.nutrifi.fragments;

import androidx.fragment.app.ListFragment;

/**
 * The list fragment the app's list screens extend.
 */
public class BaseListFragment extends ListFragment {
}
