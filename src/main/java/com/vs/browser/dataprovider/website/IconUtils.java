/*
 * Produces a filled circle drawable from a colour string and picks random entries from a fixed
 * table of ten colour resources. parseColorOrRandom converts the string with Color.parseColor and
 * switches to randomColorResId when the result is 0; isValidColor runs the same parse only to
 * report whether it succeeded.
 */
package com.vs.browser.dataprovider.website;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;

import com.vs.browser.database.ResourceIds;

public class IconUtils {
	/**
	 * randomColorResId picks from this table with an equal chance for each entry.
	 */
	private static int[] colorResIds = new int[]{
			ResourceIds.Colors.random_bg_color_1,
			ResourceIds.Colors.random_bg_color_2,
			ResourceIds.Colors.random_bg_color_3,
			ResourceIds.Colors.random_bg_color_4,
			ResourceIds.Colors.random_bg_color_5,
			ResourceIds.Colors.random_bg_color_6,
			ResourceIds.Colors.random_bg_color_7,
			ResourceIds.Colors.random_bg_color_8,
			ResourceIds.Colors.random_bg_color_9,
			ResourceIds.Colors.random_bg_color_10};

	private static int randomColorResId(){
		// Math.random() is below 1, so the index stays within 0..colorResIds.length-1.
		int index = (int) (Math.random() * colorResIds.length);
		return colorResIds[index];
	}
	/**
	 * Fills an oval shape with the value from parseColorOrRandom, so null, empty or unparsable
	 * input still produces a drawable.
	 */
	public static Drawable createCircleDrawable(String strColor){
		int color = parseColorOrRandom(strColor);

		OvalShape ovalShape =new OvalShape();
		ShapeDrawable shDrawable = new ShapeDrawable(ovalShape);
		shDrawable.getPaint().setColor(color);
		shDrawable.getPaint().setStyle(Paint.Style.FILL);
		return shDrawable;
	}

	/**
	 * Resolves a random entry of colorResIds through Context.getString, so two calls may return
	 * different strings.
	 */
	public static String randomColorString(Context context){
		return context.getString(randomColorResId());
	}

	/**
	 * Any exception from the parse, including for null or empty input, yields false.
	 */
	public static boolean isValidColor(String strColor){
		boolean valid = false;
		try{
			Color.parseColor(strColor);
			valid = true;
		}catch (Exception e){
		}

		return valid;
	}
	
	private static int parseColorOrRandom(String strColor){
		int color = 0;
		if(!TextUtils.isEmpty(strColor)){
			try {
				// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; a failure is
				// logged and leaves color at 0.
				color = Color.parseColor(strColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A result of 0 (from empty input, unparsable input, or a fully transparent black such as
		// "#00000000") is replaced by randomColorResId().
		if(color == 0){
			color = randomColorResId();
		}
		
		return color;
	}

}
