/*
 * Sends a GET or POST with form parameters to a quotes endpoint and returns the response body as
 * text, either blocking or on a new thread. performQueryAsync runs performQuery on a worker
 * thread, then posts the result through a Handler to the delegate's get or post callback, chosen
 * by the request method. The Handler is created by the first async call and kept in a static
 * field, so every later callback runs on that first caller's thread.
 */
package com.belsanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class SMS_Query {
	

	/**
	 * Overwritten by each performQueryAsync call, so it holds the most recent caller's context.
	 */
	public static Context _ApplicationContext;
	static HttpPost _PostQuery;
	public static SharedPreferences _Preferences;
	static JSONObject jObj = null;
	private static Handler _Handler;

	/**
	 * Blocks the calling thread until the whole body is read. The client, response, stream and text
	 * belong to this call alone, so a failed request returns "" rather than another call's body.
	 */
	public static String performQuery(SMS_QueryMethod _QueryMethod,
			final String _Query, List<NameValuePair> _UserData) {

		HttpParams _HttpParams = new BasicHttpParams();

		_HttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpClient _HttpClient = new DefaultHttpClient();
		InputStream is = null;
		String json = "";

		try {
			if (_QueryMethod == SMS_QueryMethod.Post) {
				HttpPost httpPost = new HttpPost(_Query);
				// Turns off the Expect: 100-continue handshake, so the form body goes out with the
				// headers instead of waiting for the server's go-ahead.
				httpPost.getParams().setParameter("http.protocol.expect-continue",
						false);
				httpPost.setHeader("Accept", "application/json");

				// Sends the pairs as an application/x-www-form-urlencoded body.
				httpPost.setEntity(new UrlEncodedFormEntity(_UserData));

				HttpResponse _HttpResponse = _HttpClient.execute(httpPost);

				HttpEntity _HttpEntity = _HttpResponse.getEntity();

				is = _HttpEntity.getContent();

			} else if (_QueryMethod == SMS_QueryMethod.Get) {
				// Builds the query string from the pairs, e.g. [(categoryID, 3)] gives _Query +
				// "?categoryID=3"; an empty list leaves a trailing "?".
				String paramString = URLEncodedUtils.format(_UserData, "utf-8");
				String serverURL = _Query + "?" + paramString;

				HttpGet httpGet = new HttpGet(serverURL);

				HttpResponse _HttpResponse = _HttpClient.execute(httpGet);

				HttpEntity _HttpEntity = _HttpResponse.getEntity();

				is = _HttpEntity.getContent();
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		// If the request threw, is is still null, so building the reader throws, the catch below
		// swallows it, and json stays "".
		try {
			// The body is decoded as UTF-8, the encoding of JSON.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips each line ending and this appends "\n", so the text always ends
				// with a newline even when the body did not.
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
		} finally {
			// Closes the connection, and with it the stream, even when reading failed.
			_HttpClient.getConnectionManager().shutdown();
		}
		// return JSON String
		return json;
	}

	public static void performQueryAsync(Context _AContext,
			final SMS_QueryMethod _QueryMethod, final String _Query,
			final List<NameValuePair> _UserData,
			final SMS_ResultDelegate _Delegate,
			final SMS_QBQueries.QBQueryType _QueryType) {

		_ApplicationContext = _AContext;

		// new Handler() binds to the calling thread's Looper, so the first caller must be on a
		// thread that has one, such as the UI thread.
		if (_Handler == null)
			_Handler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread, so the blocking network call stays off the Handler's
				// thread.
				final String result = performQuery(_QueryMethod, _Query,
						_UserData);

				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// Get results go to getResultDelegate and Post results to
						// postResultDelegate; a failed request still delivers "".
						switch (_QueryMethod) {
						case Get:
							_Delegate.getResultDelegate(_QueryType, result);
							break;
						case Post:
							_Delegate.postResultDelegate(_QueryType, result);
							break;
						}
					}
				});
			}
		}).start();

	}

}
