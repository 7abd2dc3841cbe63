package com.fentadex.nutrifi;

/**
 * Base of the screens that check permissions before they act (see BaseActivity).
 */
public abstract class AbstractBaseActivity extends BaseActivity {
}
