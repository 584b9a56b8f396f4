package com.ixtezo.pospal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixtezo.pospal.util.FontUtil;

/**
 * A Button in the app font (FontUtil.changeFontsMSYH).
 */
public class FontButton extends Button {

	/** Used by layout inflation. */
	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontUtil.changeFontsMSYH(this, context);
	}
}
