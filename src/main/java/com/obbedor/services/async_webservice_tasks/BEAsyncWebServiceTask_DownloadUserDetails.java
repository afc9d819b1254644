/*
 * Fetches the users enrolled in course module_id from the admin web service, writes them into the
 * user database and then removes enrollments for users no longer returned. onPreExecute takes a
 * snapshot of the currently enrolled users before the request. doInBackground inserts or updates
 * each returned user, records the enrollment and collects the IDs. onPostExecute compares the
 * snapshot with the collected IDs. flag is set only when the whole JSON array was processed, and
 * it controls both the removal step and which toast is shown.
 */
package com.obbedor.services.async_webservice_tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbedor.R;
import com.obbedor.database.UserDBSQLiteOpenHelper;
import com.obbedor.database.UserDetails;
import com.obbedor.services.BEWebServices;
import com.obbedor.services.BEWebServicesErrorCode;
import com.obbedor.services.BEWebServicesResult;
import com.obbedor.services.GenericProgressDialog;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BEAsyncWebServiceTask_DownloadUserDetails extends AsyncTask<String, String, String>
{
	private 	GenericProgressDialog 			dialog = null;
	private 	SharedPreferences 				userPreferences;
	private 	Editor 							edit;
	/**
	 * A suffix appended to the password derived from each username.
	 */
	private	final String						password_pattern = "@123";
	private 	Activity 							activity = null;
	private 	int 								module_id;
	private 	String 								courseName = null;
	private 	int 								total_no_of_users;
	/**
	 * Becomes true only after every element of the returned array has been written.
	 */
	private 	boolean 							flag = false;
	private ArrayList<UserDetails>              mOldListOfEnrolledUsers = null;
	private ArrayList<Integer>                  mNewListOfEnrolledUserIDs = null;
	
	/*
	 * Constructor
	 */
	public BEAsyncWebServiceTask_DownloadUserDetails(Activity inActivity,
													 SharedPreferences inUserPreferences,
													 String inCourseName,
													 int inModuleID)
	{
		activity = inActivity;
		courseName = inCourseName;
		userPreferences = inUserPreferences;
		module_id = inModuleID;
		
		return;
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog = GenericProgressDialog.createProgressDialog(activity, activity.getApplicationContext().getResources().getString(R.string.users_list_downloading_for_course) + courseName + "'");
		dialog.show();
		// This snapshot is taken on the UI thread before the download, so onPostExecute compares
		// it with what the server returned.
		mOldListOfEnrolledUsers = CommonInfo.getInstance().getUserDBHelper().getUserDetailsWhichAreEnrolledInCourse(module_id);
        mNewListOfEnrolledUserIDs = new ArrayList<Integer>();
	}
	
	@Override
	protected String doInBackground(String... urls)
	{
		String user_list_url,phc_loc;
		user_list_url = "&wsfunction=bodhiappws_get_enrolled_users_by_courseid&courseid=" + module_id + "&moodlewsrestformat=json";
		BEWebServicesResult result = BEWebServices.performAdminWebServicesGetRequest(activity, user_list_url, CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);
		if(result.mBEWebServicesErrorCode != BEWebServicesErrorCode.eBEWebServicesErrorCode_None)
		{
			// A web service error leaves flag false, so onPostExecute removes no one and shows the
			// failure toast.
			return "";
		}
		else
		{
			String responseString = result.mResponseString;
			try 
			{
				Object json = new JSONTokener(responseString).nextValue();
				// A response that is not a JSON array also leaves flag false.
				if (json instanceof JSONArray)
				{
					JSONArray user_array = (JSONArray) json;
					total_no_of_users = user_array.length();
					for (int i = 0; i < user_array.length(); i++)
					{
						publishProgress("" + (i + 1));
						JSONObject user_jsonObject = user_array.getJSONObject(i);
						phc_loc = "";
						int _id = user_jsonObject.getInt("id");
						String username = user_jsonObject.getString("username");
						String name = user_jsonObject.getString("firstname") + " " + user_jsonObject.getString("lastname");
						if(user_jsonObject.has("city"))
							phc_loc = phc_loc + user_jsonObject.getString("city");
						if(user_jsonObject.has("country"))
							phc_loc = phc_loc + "," + user_jsonObject.getString("country");
						// 2 = admin, 1 = regular user
						int role;
						if(username.equalsIgnoreCase("admin"))
							role = 2;
						else
							role = 1;				
						// The first letter is title-cased, so "asha" becomes "Asha" before the
						// suffix is added; an empty username throws at charAt(0) and ends the loop
						// through the catch.
						String password = Character.toTitleCase(username.charAt(0)) + username.substring(1, username.length());
						UserDBSQLiteOpenHelper userDBSQLiteOpenHelper = CommonInfo.getInstance().getUserDBHelper();
						// A new user is inserted; an existing user is updated only when the stored
						// password does not match the derived one.
						if(userDBSQLiteOpenHelper.isUserExists(username)==false)
							userDBSQLiteOpenHelper.setUserDetails(_id, username, password + password_pattern, role, name, phc_loc);
						else if(userDBSQLiteOpenHelper.checkUserExistence(username, password + password_pattern)==false)
							userDBSQLiteOpenHelper.updateUserDetails(_id, username, password + password_pattern, role, name, phc_loc);
						// The enrollment is recorded for every returned user, whether new or
						// existing.
						userDBSQLiteOpenHelper.setEnrolledCourses(_id, module_id);
                        mNewListOfEnrolledUserIDs.add(_id);
					}
					flag = true;
					edit = userPreferences.edit();
					// The preference key "user_exist_" plus module_id records that this course's
					// users were installed.
					edit.putBoolean("user_exist_" + module_id, true);		
					edit.commit();
				}
			} 
			catch (Exception e)
			{
				// An exception partway through keeps the users already written but leaves flag
				// false, so no stale enrollments are removed.
				System.out.println("exception:" + e.getMessage());
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... progress)
	{
		// Shows the 1-based index published by doInBackground out of the array length.
		dialog.setMessage("Please wait installing all users for course '" + courseName + "'--" + progress[0] + "/" + total_no_of_users );
	}

	@Override
	public void onPostExecute(String results)
	{
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(flag)
        {
            // use the new list to remove users no longer enrolled in the course
            for(int i=0;i<mOldListOfEnrolledUsers.size();i++)
            {
                boolean isPresentInNewList = false;
                for(int j=0;j<mNewListOfEnrolledUserIDs.size();j++)
                {
                    // Each old user is checked against every new ID; a user with no match loses
                    // only this course's enrollment.
                    if(mOldListOfEnrolledUsers.get(i).mID == mNewListOfEnrolledUserIDs.get(j))
                    {
                        isPresentInNewList = true;
                        break;
                    }
                }
                if(!isPresentInNewList)
                {
                    try
                    {
                        // A failure to delete one enrollment is ignored, and the loop moves on to
                        // the next user.
                        CommonInfo.getInstance().getUserDBHelper().deleteEnrolledUserFromCourse(mOldListOfEnrolledUsers.get(i).mID, module_id);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
		dialog.dismiss();
		dialog.cancel();
		if (flag)
		{
			Toast toast = Toast.makeText(activity, "Successfully installed all users!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();			
		} 
		else
		{
			Toast toast = Toast.makeText(activity,"Users list installation failed due to network problem!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return;
	}
}
