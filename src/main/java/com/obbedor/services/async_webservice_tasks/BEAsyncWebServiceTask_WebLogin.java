package com.obbedor.services.async_webservice_tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbedor.R;
import com.obbedor.database.UserDBSQLiteOpenHelper;
import com.obbedor.services.BEAsyncTask_ResponseInterface;
import com.obbedor.services.BEUtils;
import com.obbedor.services.BEWebServices;
import com.obbedor.services.BEWebServicesErrorCode;
import com.obbedor.services.BEWebServicesResult;
import com.obbedor.services.GenericProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class BEAsyncWebServiceTask_WebLogin extends AsyncTask<String, String, String>
{
	// Web-Services Error Code. Possible error reason if the webservice returns failure.
	BEWebServicesErrorCode mWebServicesErrorCode = null;
	
	// Dialog to block the UI while this task is in progress
	GenericProgressDialog mDialog = null;
	
	// The user-name used by the current Bodhi user
	String mUserName = null;
	
	// The password used by the current Bodhi user
	String mPassword = null;
	
	// The token returned by the login call
	String mAdminToken = null;
	
	// Current activity to which this asynchronous task has to be linked
	Activity mCurrentActivity = null;
	
	// Response interface implementor which would do specific task depending on the caller activity
	BEAsyncTask_ResponseInterface mResponseInterface = null;
	
	// User database helper handed in by the caller
	UserDBSQLiteOpenHelper mUserDBSQLiteOpenHelper = null;	
	
	// Create a web service task 
	public BEAsyncWebServiceTask_WebLogin(Activity inActivity, BEAsyncTask_ResponseInterface inResponseInterfaceImpl, UserDBSQLiteOpenHelper inUserDBSQLiteOpenHelper)
	{
		mCurrentActivity = inActivity;
		mResponseInterface = inResponseInterfaceImpl;
		mUserDBSQLiteOpenHelper = inUserDBSQLiteOpenHelper;
	}

	@Override
	protected void onPreExecute()
	{
		// Make the screen active
		mCurrentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Display a progress dialog while logging in
		mDialog = GenericProgressDialog.createProgressDialog(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.login_progress_dialog_message));
		mDialog.show();
	}

	@Override
	protected String doInBackground(String... params)
	{
		String returnValue = null;
		
		mUserName = params[0];
		mPassword = params[1];
		
		if(!BEUtils.isInternetConnectionAvailable(mCurrentActivity))
			mWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_NoConnection;
		else
		{
			BEWebServicesResult webServicesResult = new BEWebServicesResult();
			webServicesResult.mBEWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_None;
			
			try
			{
				String loginServerAddr = BEWebServices.getLoginAddr() + "token.php";
				List<NameValuePair> loginFields = Arrays.<NameValuePair>asList(new BasicNameValuePair("username", mUserName),
						new BasicNameValuePair("password", mPassword), new BasicNameValuePair("service", "bodhiapp"),
						new BasicNameValuePair("imei", "123abc456def"));

                webServicesResult = BEWebServices.performHttpPostRequest(mCurrentActivity, loginServerAddr, loginFields);
				mWebServicesErrorCode = webServicesResult.mBEWebServicesErrorCode;
				
				if(webServicesResult.mBEWebServicesErrorCode != BEWebServicesErrorCode.eBEWebServicesErrorCode_None)
				{
					return(returnValue);
				}
				
				JSONObject responseJSONObject = new JSONObject(webServicesResult.mResponseString);
				
				// "token" - is used to make any consecutive admin calls
				if(responseJSONObject.has("token"))
				{
					String loginToken = String.valueOf(responseJSONObject.getString("token"));
					if(loginToken.length() > 0)
						mAdminToken = loginToken;
					else
						mWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_Unknown;
				}
				else
					mWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_Unknown;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				mWebServicesErrorCode = BEWebServicesErrorCode.eBEWebServicesErrorCode_Unknown;
			}
			
			returnValue = mAdminToken;
		}
		
		return(returnValue);
	}

	@Override
	protected void onPostExecute(String results)
	{
		// Remove the progress dialog from the screen
		mDialog.dismiss();
		mDialog.cancel();
		mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(mWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_None)
			Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.login_success_message), Toast.LENGTH_SHORT).show();
		else if(mWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_ConnectionTimedOut)
			Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.network_error_message_connection_timed_out), Toast.LENGTH_LONG).show();
		else if(mWebServicesErrorCode == BEWebServicesErrorCode.eBEWebServicesErrorCode_NoConnection)
			Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.network_error_message_no_internet_connection), Toast.LENGTH_LONG).show();
		else if(mAdminToken == null)
			Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.login_error_message_admin), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.network_error_message_unknown_error), Toast.LENGTH_LONG).show();
		
		// Interface to do the specific tasks after this Async web-task is done
		mResponseInterface.processFinish(mAdminToken);
	}
}
