/*
 * A donation screen with a title card, a value card and a copy button. onCreate binds the views,
 * titles the toolbar and colors the screen from the nightMode extra. It uses the same three-way
 * choice as the about screen: night, a theme that is neither default nor user-added, or a
 * fallback. A tap on the title closes the screen, and a tap on the button copies the PAYPAL
 * constant to the clipboard.
 */
package com.vs.browser.settings.about;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.ClipboardUtils;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class DonationActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * The text that the copy button puts on the clipboard.
     */
    private static final String PAYPAL = "support@browser.example";
    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private CardView mTitleCard;
    private CardView mValueCard;
    private Button mDonateCopy;

    @Override
    public int getLayoutResId() {
        return R.layout.ae;
    }

    /**
     * Only the copy button gets a listener here; initToolbar handles the title.
     */
    private void initViews () {
        mRootView = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(android.support.v4.R.id.title);
        mTitleCard = findViewById(R.id.cd);
        mValueCard = findViewById(R.id.ce);
        mDonateCopy = findViewById(R.id.c2);

        mDonateCopy.setOnClickListener(this);
    }
    private void initToolbar() {
        mTitle.setText(R.string.hj);
        mTitle.setOnClickListener(this);
    }

    /**
     * Both cards always get the same color, taken from the color resource of the chosen branch.
     * Only the theme branch changes text color, and the fallback branch does not change the
     * toolbar.
     */
    private void setNightMode(boolean night) {
        if (night) {
            StatusBarUtils.setStatusBarMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.cz);
            mRootView.setBackgroundResource(R.color.b9);
            int cardBgColor = ContextCompat.getColor(mContext,R.color.ac);
            mTitleCard.setCardBackgroundColor(cardBgColor);
            mValueCard.setCardBackgroundColor(cardBgColor);
        } else {
            ThemeInfo info = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if ((info != null) && (!info.isDefault()) && (!info.getUserAdd())){
                StatusBarUtils.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
                int cardBgColor = ContextCompat.getColor(mContext,R.color.ed);
                mTitleCard.setCardBackgroundColor(cardBgColor);
                mValueCard.setCardBackgroundColor(cardBgColor);
                int textColor = info.getDefaultTextColor();
                // Zero is read as no text-color override.
                if(textColor != 0){
                    ViewUtils.setTextColor(mRootView,textColor);
                }
            }else {
                mRootView.setBackgroundResource(R.color.b8);
                StatusBarUtils.setStatusBarMode(this, false);
                int cardBgColor = ContextCompat.getColor(mContext,R.color.ee);
                mTitleCard.setCardBackgroundColor(cardBgColor);
                mValueCard.setCardBackgroundColor(cardBgColor);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initToolbar();
        // The flag is used only here and is not stored, because this screen starts no further
        // activity.
        boolean nightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(nightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches by reference: the title finishes and the button copies. Other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        } else if (v == mDonateCopy) {
            ClipboardUtils.copyText(this, PAYPAL);
        }
    }
}
