/*
 * Builds and caches the OkHttp client and the Retrofit instance the app uses for its server
 * interface, with Gson converting JSON. getRetrofit gets its client from getRequestHeader and
 * keeps both in static fields. It rebuilds them only when none exists yet or when the requested
 * timeout differs from pretimeout.
 */
package com.torlevia.cmarccompany.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 서버 연결 관련 유틸
 *
 */
public class ConnectionUtil {
	
	static final String SERVER = System.getProperty("cmarc.server", "https://order.orderhost.example/");

	/**
	 * Retrofit requires a base URL ending in "/", which this keeps.
	 */
	static final String INTERFACEURL = SERVER + "appInterface/";
	
	private static final int CONNECTIONTIMEOUT = 5;
	private static final int READTIMEOUT = 5;


	public static final String REVERSEGEOCOINGSERVER = "https://maps.googleapis.com/maps/api/geocode/";

	private static OkHttpClient client;
	private static Retrofit retrofit;

	public static final String TERMSDOMAIN = "https://dash.orderhost.example";
	static int pretimeout = 0;

	private static OkHttpClient getRequestHeader(Context mContext, int _timeout) {

		if(client == null || pretimeout != _timeout) {

			try {
				// The timeouts applied are the fixed 5-second constants; _timeout only decides
				// whether to rebuild.
				client = new OkHttpClient.Builder()
						.readTimeout(READTIMEOUT, TimeUnit.SECONDS)
						.connectTimeout(CONNECTIONTIMEOUT, TimeUnit.SECONDS)
						.build();
			} catch (Exception e) {

			}
		}
		return client;
	}

	public static Retrofit getRetrofit(Context mContext, int _timeout) {
		if(retrofit == null || pretimeout != _timeout) {
			retrofit = new Retrofit.Builder()
					.baseUrl(INTERFACEURL)
					.client(getRequestHeader(mContext, _timeout))
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}

		return retrofit;
	}

	public static Retrofit getRetrofit(Context mContext) {
		// With 0, which matches pretimeout's initial value, the cached instances are reused.
		return getRetrofit(mContext,0);
	}
}
