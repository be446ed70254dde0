/*
 * Provides a horizontal LinearLayout that fills its parent's width and wraps its height, used as
 * one row of buttons.
 */
package com.miratix.speakportuguesefree.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * ButtonRow class with a few simple settings.
 */
public class ButtonRow extends LinearLayout {
	public ButtonRow(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
