/*
 * Shows a short two-step instruction screen for setting the default browser. It builds two
 * numbered lines from string resources and widens the root layout to at least the screen width
 * after the first layout pass. The button only closes the screen.
 */
package com.vs.browser.settings.defaultbrowser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.commontools.utils.DensityUtil;
import com.vs.commonview.base.BaseActivity;

public class DefaultBrowserActivity extends BaseActivity {
    private LinearLayout mRootLayout;
    private TextView mAlwaysTextView;
    private TextView mChooseTextView;
    private Button mSetDefaultBrowser;

    /**
     * Kept in a field so the anonymous listener can unregister itself from inside its own
     * callback.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    @Override
    public int getLayoutResId() {
        return R.layout.av;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = findViewById(R.id.kt);
        mAlwaysTextView = findViewById(R.id.cv);
        mChooseTextView = findViewById(R.id.cw);
        mSetDefaultBrowser = findViewById(R.id.bz);

        // One builder is reused for both lines, and each line comes out as a number, a text, a
        // space and a second text in double quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("1.").append(getString(R.string.iw)).append(" \"").append(getString(R.string.ag)).append('"');
        mChooseTextView.setText(sb.toString());

        // The builder is emptied first; otherwise the second line would start with the whole first
        // line.
        sb.delete(0, sb.length());
        sb.append("2.").append(getString(R.string.ix)).append(" \"").append(getString(R.string.iv)).append('"');
        mAlwaysTextView.setText(sb.toString());

        // Stretch the root layout to the screen width once it has been laid out
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the minimum width is set once and
                // not again on every later layout pass.
                mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                mRootLayout.setMinimumWidth(DensityUtil.getScreenWidth(mContext));
            }
        };
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        mSetDefaultBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button only finishes this screen and changes no setting itself.
                finish();
            }
        });
    }
}
