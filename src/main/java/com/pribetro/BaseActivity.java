package com.pribetro;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's screens: a SherlockFragmentActivity, for the support action bar, menus, loaders
 * and fragments on every API level.
 */
public class BaseActivity extends SherlockFragmentActivity {
}
