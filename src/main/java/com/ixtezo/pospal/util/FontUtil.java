package com.ixtezo.pospal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil {
	private static final String FONT_MSYH = "fonts/msyh.ttf";
	private static Typeface msyh;

	/**
	 * Sets the app font (assets/fonts/msyh.ttf, loaded once) on the view.
	 */
	public static void changeFontsMSYH(TextView view, Context context) {
		if (msyh == null) {
			msyh = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_MSYH);
		}
		view.setTypeface(msyh);
	}
}
