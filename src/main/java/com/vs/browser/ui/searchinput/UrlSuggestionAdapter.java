/*
 * Binds suggestion and history rows for the search input list. BaseQuickAdapter calls convert for
 * each row, which sets the title colour from the night flag and chooses the subtitle and icon by
 * item type. The night colour is fixed at construction, while the day colour comes from
 * setDayTextColor.
 */
package com.vs.browser.ui.searchinput;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.onbibi.browser.R;

public class UrlSuggestionAdapter extends BaseQuickAdapter<SuggestionItem, UrlSuggestionAdapter.SuggestionViewHolder> {

    private int defaultTextColor;
    /**
     * Stays 0 until setDayTextColor is called, so rows bound before a theme is applied use colour
     * 0.
     */
    private int dayTextColor;
    private int nightTextColor;

    private boolean nightMode;

    UrlSuggestionAdapter(Context context, int layoutResId) {
        super(layoutResId);

        nightTextColor = ContextCompat.getColor(context, R.color.ak);
        defaultTextColor = nightTextColor;
    }

    /**
     * Does not rebind rows; the colour shows on the next bind, for example after setNightMode.
     */
    public void setDayTextColor(int color){
        dayTextColor = color;
    }

    protected void bindSuggestion(SuggestionViewHolder holder, SuggestionItem suggestionItem) {
        if(nightMode){
            holder.titleView.setTextColor(nightTextColor);
        }else {
            holder.titleView.setTextColor(dayTextColor);
        }

        holder.titleView.setText(suggestionItem.getTitle());

        int type = suggestionItem.getType();
        // Types 3 and 4 hide the subtitle and share one icon; history rows built by
        // SearchInputView use type 3. Every other type shows its subtitle with the other icon.
        if(type == 3 || type == 4){
            holder.subtitleView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.dh);
        }else{
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(suggestionItem.getSubtitle());
            holder.iconView.setImageResource(R.mipmap.dg);
        }
    }

    static class SuggestionViewHolder extends BaseViewHolder{
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.po);
            subtitleView = itemView.findViewById(R.id.pp);
            iconView = itemView.findViewById(R.id.h7);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row so the new colour choice takes effect at once.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(SuggestionViewHolder holder, SuggestionItem item) {
        bindSuggestion(holder, item);
    }

}
