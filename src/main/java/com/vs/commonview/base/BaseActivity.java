package com.vs.commonview.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's screens: onCreate sets mContext and the content view from getLayoutResId, so
 * subclasses can look up views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutResId());
    }

    /**
     * Hides the soft keyboard shown for this window, if any.
     */
    public void hideSoftInput() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
