/*
 * Implements the row of quick-insert buttons shown above the keyboard. Their labels come from the
 * layout, except the domain suffix button, which shows ".cn" when AppInfoUtils.isInternational
 * returns false. setOnClickListener is redirected to all five buttons instead of the row itself,
 * so a single listener receives whichever button was tapped and can read its text.
 */
package com.vs.browser.ui.searchinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.onbibi.browser.R;
import com.vs.commontools.utils.AppInfoUtils;

public class UrlInputHelperView extends LinearLayout{

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button domainSuffixButton;

    public UrlInputHelperView(Context context) {
        this(context, null);
    }

    public UrlInputHelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UrlInputHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        LayoutInflater.from(context).inflate(R.layout.f6, this);

        firstButton = findViewById(R.id.pq);
        secondButton = findViewById(R.id.pr);
        thirdButton = findViewById(R.id.ps);
        fourthButton = findViewById(R.id.pt);
        domainSuffixButton = findViewById(R.id.pu);
        // switch the domain suffix button to ".cn" when needed
        applyDomainSuffix();
    }

    private void applyDomainSuffix(){
        // Only the non-international case changes the label; otherwise the layout's own text
        // stays.
        if(!AppInfoUtils.isInternational(getContext())){
            domainSuffixButton.setText(".cn");
        }
    }

    public void setNightMode(boolean night){
        if(night) {
            setBackgroundResource(R.color.ab);
        }else{
            setBackgroundResource(R.color.b8);
        }
    }

    /**
     * Not set on the row itself, so a tap on the row's background outside the buttons reaches no
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        firstButton.setOnClickListener(listener);
        secondButton.setOnClickListener(listener);
        thirdButton.setOnClickListener(listener);
        fourthButton.setOnClickListener(listener);
        domainSuffixButton.setOnClickListener(listener);
    }
}
