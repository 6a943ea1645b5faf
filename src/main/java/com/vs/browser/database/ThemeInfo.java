/*
 * Holds one theme row and turns its stored colour strings into usable values. Each colour getter
 * passes its string through parseColor. getThemeDrawable picks a page background in this order: a
 * named app drawable, a two-colour gradient, then a single colour. ThemeInfoDao fills the
 * persisted fields from THEME_INFO and writes them back.
 */
package com.vs.browser.database;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * Entity mapped to table "THEME_INFO". Colours are stored as "#RRGGBB" or "#AARRGGBB" text; a missing
 * or unparsable colour (ThemeInfoDbUtils may store the text "null") reads as 0, which callers treat
 * as unset.
 */
public class ThemeInfo {

    /** Name of the built-in look. ThemeProviderImpl falls back to a theme of this name. */
    public static final String DEFAULT_NAME = "default";

    private Long id;
    private String name;
    private String topColor;
    private String bottomColor;
    private String middleColor;
    private String middleStartColor;
    private String middleEndColor;
    /**
     * Name of a drawable resource, resolved by name at run time rather than stored as an id.
     */
    private String middleRes;
    private String textColor;
    /**
     * ThemeInfoDao stores this flag and deleteAble as 1 or 0 in NOT NULL integer columns.
     */
    private boolean userAdd;
    private boolean deleteAble;
    private String assetsImgUrl;
    private String loadingImgUrl;

    public ThemeInfo() {
    }

    public ThemeInfo(Long id, String name, String topColor, String bottomColor, String middleColor,
            String middleStartColor, String middleEndColor, String middleRes, String textColor, boolean userAdd,
            boolean deleteAble, String assetsImgUrl, String loadingImgUrl) {
        this.id = id;
        this.name = name;
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.middleColor = middleColor;
        this.middleStartColor = middleStartColor;
        this.middleEndColor = middleEndColor;
        this.middleRes = middleRes;
        this.textColor = textColor;
        this.userAdd = userAdd;
        this.deleteAble = deleteAble;
        this.assetsImgUrl = assetsImgUrl;
        this.loadingImgUrl = loadingImgUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopColor() {
        return topColor;
    }

    public void setTopColor(String topColor) {
        this.topColor = topColor;
    }

    public String getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(String bottomColor) {
        this.bottomColor = bottomColor;
    }

    public String getMiddleColor() {
        return middleColor;
    }

    public void setMiddleColor(String middleColor) {
        this.middleColor = middleColor;
    }

    public String getMiddleStartColor() {
        return middleStartColor;
    }

    public void setMiddleStartColor(String middleStartColor) {
        this.middleStartColor = middleStartColor;
    }

    public String getMiddleEndColor() {
        return middleEndColor;
    }

    public void setMiddleEndColor(String middleEndColor) {
        this.middleEndColor = middleEndColor;
    }

    public String getMiddleRes() {
        return middleRes;
    }

    public void setMiddleRes(String middleRes) {
        this.middleRes = middleRes;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public boolean getUserAdd() {
        return userAdd;
    }

    public void setUserAdd(boolean userAdd) {
        this.userAdd = userAdd;
    }

    public boolean getDeleteAble() {
        return deleteAble;
    }

    public void setDeleteAble(boolean deleteAble) {
        this.deleteAble = deleteAble;
    }

    public String getAssetsImgUrl() {
        return assetsImgUrl;
    }

    public void setAssetsImgUrl(String assetsImgUrl) {
        this.assetsImgUrl = assetsImgUrl;
    }

    public String getLoadingImgUrl() {
        return loadingImgUrl;
    }

    public void setLoadingImgUrl(String loadingImgUrl) {
        this.loadingImgUrl = loadingImgUrl;
    }

    /**
     * Compares by name only and is case-sensitive, so a theme named "Default" does not count.
     */
    public boolean isDefault() {
        return DEFAULT_NAME.equals(name);
    }

    /** The status bar takes the top colour, like the toolbar below it. */
    public int getStatusBarColor() {
        return parseColor(topColor);
    }

    public int getToolbarColor() {
        return parseColor(topColor);
    }

    public int getBottombarColor() {
        return parseColor(bottomColor);
    }

    /** Text colour for the themed pages; 0 when the theme sets none. */
    public int getDefaultTextColor() {
        return parseColor(textColor);
    }

    /** A pure black top bar (AMOLED theme). */
    public boolean isAmoledBlack() {
        // Compares the parsed top colour with opaque black, 0xFF000000: "#000000" matches, but
        // "#FF000001" or an unset top colour, which gives 0, does not.
        return getStatusBarColor() == Color.BLACK;
    }

    /**
     * Page background: the drawable named by middleRes if the app has one, else a top-to-bottom
     * gradient from middleStartColor to middleEndColor, else a flat colour.
     */
    public Drawable getThemeDrawable(Context context) {
        // An empty name and the text "null" both skip the resource lookup.
        if (!TextUtils.isEmpty(middleRes) && !"null".equals(middleRes)) {
            // getIdentifier returns 0 when the app has no drawable of that name, and then the
            // colour cases below decide.
            int resId = context.getResources().getIdentifier(middleRes, "drawable", context.getPackageName());
            if (resId != 0) {
                return ContextCompat.getDrawable(context, resId);
            }
        }
        int start = parseColor(middleStartColor);
        int end = parseColor(middleEndColor);
        // A gradient needs both ends set; since 0 means unset, a fully transparent "#00000000" end
        // also counts as missing.
        if (start != 0 && end != 0) {
            return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{start, end});
        }
        int color = parseColor(middleColor);
        // With no middle colour, use whichever gradient end is set, start first; if none is set
        // the result is a ColorDrawable of 0, which is fully transparent.
        if (color == 0) {
            color = start != 0 ? start : end;
        }
        return new ColorDrawable(color);
    }

    private static int parseColor(String color) {
        // Empty, null and the literal text "null" return 0 without calling Color.parseColor.
        if (TextUtils.isEmpty(color) || "null".equals(color)) {
            return 0;
        }
        try {
            // Accepts forms such as "#RRGGBB" and "#AARRGGBB", for example "#FF0000" gives
            // 0xFFFF0000; any text it rejects throws IllegalArgumentException, which is caught
            // below and also gives 0.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

}
