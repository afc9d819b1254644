/*
 * Builds server URLs and runs HTTP requests through Apache's DefaultHttpClient, returning a
 * BEWebServicesResult with an error code and the response body. BEUtils.isStaging picks between
 * the two base addresses on each call, and each address already has the obbedor.server override
 * applied. Both the GET and the form-POST entry points go through performHttpRequest. That method
 * checks connectivity with BEUtils, runs the request with fixed timeouts and reads the body with
 * BEUtils' UTF-8 entity reader. The admin helper adds a token to the REST endpoint URL.
 */
package com.obbedor.services;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class BEWebServices {
	
	/**
	 * Computed once when the class loads, so the obbedor.server property must be set before the
	 * class is first used.
	 */
	private static String RELEASE_SERVER_ADDR = BEUtils.serverAddress("https://release.example/lms/");
	private static String STAGING_SERVER_ADDR = BEUtils.serverAddress("https://staging.example/lms/");
	
	private static String LOGIN_SUFFIX = "login/";
	public static String WEBSERVICES_SUFFIX = "webservice/rest/server.php";

	/**
	 * Timeouts in milliseconds: 60000 is 60 seconds for connecting and for waiting on socket data.
	 */
	private static int CONNECTION_TIMEOUT_DURATION = 60000;
	private static int SOCKET_TIMEOUT_DURATION = 60000;
	
	private static String getServerAddr() {
		
		if(BEUtils.isStaging == true) {
		
			return STAGING_SERVER_ADDR;
		} else {
			
			return RELEASE_SERVER_ADDR;
		}
	}
	
	public static String getLoginAddr() {

		return getServerAddr() + LOGIN_SUFFIX;
	}
	
	public static String getWebservicesAddr() {
		
		return getServerAddr() + WEBSERVICES_SUFFIX;
	}
	
	protected static String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException 
	{
		return BEUtils.getASCIIContentFromEntity(entity);
    }
		
	public static BEWebServicesResult performHttpGetRequest(Context inContext, String inURL) {

		return performHttpRequest(inContext, new HttpGet(inURL));
	}

	/**
	 * As performHttpGetRequest, but sends the fields as a form in a POST body, which keeps them out
	 * of the URL.
	 */
	public static BEWebServicesResult performHttpPostRequest(Context inContext, String inURL, List<NameValuePair> inFields) {

		HttpPost httpPost = new HttpPost(inURL);
		try {
			// Encodes the fields as an application/x-www-form-urlencoded body in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(inFields, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every platform supports UTF-8.
			throw new IllegalStateException(e);
		}
		return performHttpRequest(inContext, httpPost);
	}

	private static BEWebServicesResult performHttpRequest(Context inContext, HttpUriRequest inRequest) {
	
		BEWebServicesResult webServicesResult = new BEWebServicesResult();
		
		// Stays Unknown with a null response if a ClientProtocolException or another IOException
		// is thrown.
		webServicesResult.mBEWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_Unknown;
		webServicesResult.mResponseString = null;
		
		// When no network reports connected, no request is attempted.
		if(BEUtils.isInternetConnectionAvailable(inContext) == false) {
			
			webServicesResult.mBEWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_NoConnection;
		} else {
			
			try {

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_DURATION);
				HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_DURATION);

				HttpContext localContext = new BasicHttpContext();
				// A new client per call, configured with the timeouts above.
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse response = httpClient .execute(inRequest, localContext);

				HttpEntity entity = response.getEntity();

				// The body is read whatever the HTTP status, and the code is set to None once
				// reading succeeds.
				webServicesResult.mResponseString = getASCIIContentFromEntity(entity);
				webServicesResult.mBEWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_None;
				// Runs after the body is read, because the body streams from the client's
				// connection.
				httpClient.getConnectionManager().shutdown();

			} catch (ConnectTimeoutException e) {

				webServicesResult.mBEWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_ConnectionTimedOut; 
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		
		return webServicesResult;
	}
	
	public static BEWebServicesResult performAdminWebServicesGetRequest(Context inContext, String inURLSuffix, String inAdminToken) {
		
		// The suffix is appended as is after the token, so it must start with "&", e.g.
		// "&wsfunction=f" gives ".../server.php?wstoken=T&wsfunction=f".
		String url = getWebservicesAddr() + "?wstoken=" + inAdminToken + inURLSuffix;
		BEWebServicesResult webServicesResult = performHttpGetRequest(inContext, url);
		
		return webServicesResult;
	}
}
