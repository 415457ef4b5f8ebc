package com.alvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obvotix.quotes.R;

public class SMS_Splash_Activity extends Activity {

	/**
	 * The splash screen stays for 3000 ms (3 s) before the category screen opens.
	 */
	private static int SPLASH_TIME_OUT = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_activity_splash);
		
		overridePendingTransition(R.anim.activity_from_middle,R.anim.activity_to_middle);
		// Splash handler
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Nothing opens once the user has left the splash with Back.
				if (isFinishing())
					return;
				// This method will be executed once the timer is over
				Intent i = new Intent(SMS_Splash_Activity.this, SMS_Category_Activity.class);	
				// finish() removes the splash from the back stack, so Back does not return to it.
				startActivity(i);
				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

}
