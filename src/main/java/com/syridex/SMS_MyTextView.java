/*
 * A TextView that applies a typeface loaded from the bundled "Corbel Bold.ttf" asset in all three
 * constructors, so the font is set whether the view is built in code or inflated from XML.
 */
package com.syridex;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SMS_MyTextView extends TextView {


	public SMS_MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SMS_MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SMS_MyTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The font file is read from assets anew each time a view is constructed.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"Corbel Bold.ttf");
		setTypeface(tf);
	}

}
