package com.syridex;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.obvotix.quotes.R;

/**
 * Loading indicator: a dialog in the TransparentProgressDialog style that shows only the given
 * drawable until it is dismissed.
 */
public class SMS_TransparentProgressDialog extends Dialog {

	public SMS_TransparentProgressDialog(Context context, int resourceIdOfImage) {
		super(context, R.style.TransparentProgressDialog);
		ImageView iv = new ImageView(context);
		iv.setImageResource(resourceIdOfImage);
		setContentView(iv);
	}

}
