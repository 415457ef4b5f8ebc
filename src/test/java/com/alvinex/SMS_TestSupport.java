package com.alvinex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.obvotix.quotes.R;
import com.obvotix.quotes_server.SMS_Quotes_Server;
import com.syridex.SMS_TransparentProgressDialog;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests share: the quotes server's replacement on loopback (started once, on the test
 * data file, before SMS_QBQueries reads its HOST), this device's id, the network, and a bounded
 * wait for replies.
 */
final class SMS_TestSupport {

	static void startServer() throws Exception {
		if (System.getProperty("quotes.host") == null) {
			int port = new SMS_Quotes_Server("src/test/resources/quotes.txt").start(0);
			System.setProperty("quotes.host", "http://127.0.0.1:" + port + "/");
		}
	}

	/** Each test votes as its own device, so the server's counts start from 0 for it. */
	static void device(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, id);
	}

	static void online(boolean on) {
		ConnectivityManager conMgr = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(conMgr).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The row view shown for a list position. */
	static View row(ListView listView, int position) {
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	/** Scrolls to the end of list offline, then taps Retry once the network is back. */
	static void retryLoadMore(ListView list) throws Exception {
		online(false);
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof SMS_TransparentProgressDialog));
		online(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree_button).performClick();
	}

	/** Runs the main looper until done holds, failing after ten seconds. */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for a while, for work that must not happen. */
	static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

}
