package com.welvetix.checkout.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * A screen whose action bar shows the home (up) button; pressing it closes the screen.
 */
public class ZCLMenuWithHomeButtonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
