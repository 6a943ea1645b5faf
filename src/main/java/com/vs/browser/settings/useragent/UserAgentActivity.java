package com.vs.browser.settings.useragent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.db.UserAgent;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.settings.SettingsLook;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * User agent choice: one entry per label of R.array.l, stored as its index with
 * IWebSettings.setUserAgent. The last entry (index 4) is the custom agent, typed in below the
 * list and kept in BookmarkDatabase. Any change sets RESULT_OK so the caller refreshes its label.
 */
public class UserAgentActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Index of the custom user agent in R.array.l (PrefWebSettings reads it from BookmarkDatabase).
     */
    private static final int CUSTOM_USER_AGENT = 4;

    /**
     * The radio button of index i has the view id i + CHOICE_ID_BASE (ids must not be 0 or -1).
     */
    private static final int CHOICE_ID_BASE = 1;

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private LinearLayout mChoiceCard;
    private LinearLayout mCustomCard;
    private RadioGroup mUserAgentGroup;
    private EditText mCustomInput;
    private Button mCustomSave;

    private IWebSettings mWebSettings;

    public static void startActivity(Activity activity, boolean nightMode, int requestCode) {
        Intent intent = new Intent(activity, UserAgentActivity.class);
        intent.putExtra("nightMode", nightMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.settings_useragent_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebSettings = BrowserCore.getInstance().getSettings();

        initViews();
        initToolbar();
        initUserAgents();
        initCustomUserAgent();
        // Listeners come after the stored choice is checked, so the initial state saves nothing.
        initEvents();
        SettingsLook.apply(this, getIntent().getBooleanExtra("nightMode", false), mToolbar, mRootView, mChoiceCard,
                mCustomCard);
    }

    private void initViews() {
        mRootView = findViewById(R.id.kt);
        mToolbar = findViewById(R.id.p8);
        mTitle = findViewById(R.id.title);
        mChoiceCard = findViewById(R.id.ci);
        mCustomCard = findViewById(R.id.cg);
        mUserAgentGroup = findViewById(R.id.settings_ua_group);
        mCustomInput = findViewById(R.id.settings_ua_custom_input);
        mCustomSave = findViewById(R.id.settings_ua_custom_save);
    }

    private void initToolbar() {
        mTitle.setText(R.string.je);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One radio button per label, its id being the index plus CHOICE_ID_BASE. A stored index out of
     * range checks entry 0, as the browser settings row shows it.
     */
    private void initUserAgents() {
        String[] userAgentArray = getResources().getStringArray(R.array.l);
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                getResources().getDisplayMetrics());
        for (int i = 0; i < userAgentArray.length; i++) {
            RadioButton button = new RadioButton(mContext);
            button.setId(i + CHOICE_ID_BASE);
            button.setText(userAgentArray[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setTextColor(ContextCompat.getColor(mContext, R.color.settings_title_text));
            button.setMinHeight(rowHeight);
            mUserAgentGroup.addView(button, new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        }
        int userAgent = mWebSettings.getUserAgent();
        if (userAgent < 0 || userAgent >= userAgentArray.length) {
            userAgent = 0;
        }
        mUserAgentGroup.check(userAgent + CHOICE_ID_BASE);
    }

    private void initCustomUserAgent() {
        UserAgent customUserAgent = BookmarkDatabase.getInstance().getCustomUserAgent();
        if (customUserAgent != null) {
            mCustomInput.setText(customUserAgent.getValue());
        }
        showCustomInput(mUserAgentGroup.getCheckedRadioButtonId() - CHOICE_ID_BASE == CUSTOM_USER_AGENT);
    }

    private void initEvents() {
        mUserAgentGroup.setOnCheckedChangeListener(this);
        mCustomSave.setOnClickListener(this);
    }

    private void showCustomInput(boolean show) {
        mCustomCard.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A preset applies at once. The custom entry applies at once only when a custom agent is
     * already stored; otherwise it waits for the save button.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = checkedId - CHOICE_ID_BASE;
        if (index < 0) {
            return;
        }
        showCustomInput(index == CUSTOM_USER_AGENT);
        if (index == CUSTOM_USER_AGENT) {
            UserAgent customUserAgent = BookmarkDatabase.getInstance().getCustomUserAgent();
            if (customUserAgent == null || TextUtils.isEmpty(customUserAgent.getValue())) {
                mCustomInput.requestFocus();
                return;
            }
        }
        mWebSettings.setUserAgent(index);
        setResult(RESULT_OK);
    }

    /**
     * Saves the typed agent, then selects the custom entry, so the pages take the new agent.
     */
    @Override
    public void onClick(View v) {
        if (v == mCustomSave) {
            String userAgent = mCustomInput.getText().toString().trim();
            if (TextUtils.isEmpty(userAgent)) {
                mCustomInput.setError(getString(R.string.settings_ua_custom_empty));
                return;
            }
            BookmarkDatabase.getInstance().setCustomUserAgent(userAgent);
            mWebSettings.setUserAgent(CUSTOM_USER_AGENT);
            setResult(RESULT_OK);
            hideSoftInput();
            finish();
        }
    }
}
