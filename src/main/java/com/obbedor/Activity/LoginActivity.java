/*
 * Signs a user in and routes to the course list. signIn first asks user.db whether the name and
 * password match. On a match it stores that user in CommonInfo, sends the user's details to the
 * reporting server and opens CourseListActivity at once. Otherwise BEAsyncWebServiceTask_WebLogin
 * tries the server and later calls processFinish, which on a token builds an admin UserDetails and
 * hands the course-list task an intent for CourseListActivity.
 */
package com.obbedor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.obbedor.R;
import com.obbedor.database.UserDBSQLiteOpenHelper;
import com.obbedor.database.UserDetails;
import com.obbedor.model.UserData;
import com.obbedor.networksCalls.RetrofitCalls;
import com.obbedor.networksCalls.UserParams;
import com.obbedor.services.BEAsyncTask_ResponseInterface;
import com.obbedor.services.BELoginType;
import com.obbedor.services.async_webservice_tasks.BEAsyncWebServiceTask_GetListOfAllCourses;
import com.obbedor.services.async_webservice_tasks.BEAsyncWebServiceTask_WebLogin;
import com.obbedor.utility.CommonInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen. A name and password that user.db knows sign a local user in; any other pair
 * goes to the course server, whose token signs an admin in after the course list is synced.
 */
public class LoginActivity extends AppCompatActivity implements BEAsyncTask_ResponseInterface {

    private EditText mUserNameEditText = null;
    private EditText mPasswordEditText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs before the login button can be pressed, so CommonInfo is set up before signIn asks
        // it for the user database.
        CommonInfo.getInstance().Initialize(getApplicationContext());

        mUserNameEditText = (EditText) findViewById(R.id.login_user_name);
        mPasswordEditText = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString());
            }
        });
    }

    private void signIn(String inUserName, String inPassword) {
        UserDBSQLiteOpenHelper userDBHelper = CommonInfo.getInstance().getUserDBHelper();
        // Any pair that checkUserExistence rejects, including a known name with a wrong password,
        // goes to the web login below.
        if (userDBHelper.checkUserExistence(inUserName, inPassword)) {
            UserDetails userDetails = userDBHelper.getUserRole(inUserName, inPassword);
            // The current user is set before CourseListActivity starts, because that screen reads
            // it while building its list.
            CommonInfo.getInstance().setCurrentUserDetails(userDetails);
            // The sync is only queued with Retrofit, so the course list opens without waiting for
            // its outcome.
            userDetailsSync(userDetails.mID);
            startActivity(new Intent(this, CourseListActivity.class));
        } else {
            // The activity is both the context and the response interface, so the task's result
            // comes back through processFinish.
            new BEAsyncWebServiceTask_WebLogin(this, this, userDBHelper).execute(inUserName, inPassword);
        }
    }

    /**
     * Called by the web login with the server's token, or null when the sign-in failed.
     */
    @Override
    public void processFinish(String inAdminToken) {
        // A null token leaves the user on this screen, with nothing more done here.
        if (inAdminToken != null) {
            UserDetails adminDetails = new UserDetails();
            adminDetails.mLoginType = BELoginType.eBELoginType_Admin;
            // The name is read from the field when the token arrives, not when the button was
            // pressed.
            adminDetails.mName = mUserNameEditText.getText().toString();
            adminDetails.mAccessTokenIfApplicable = inAdminToken;
            CommonInfo.getInstance().setCurrentUserDetails(adminDetails);

            // The intent for CourseListActivity is handed to the task rather than started here.
            new BEAsyncWebServiceTask_GetListOfAllCourses(this, inAdminToken,
                    new Intent(this, CourseListActivity.class),
                    CommonInfo.getInstance().getContentDBHelper()).execute();
        }
    }

    /**
     * Sends the signed-in user's details to the reporting server. The outcome is not inspected.
     */
    public void userDetailsSync(int inUserID) {
        // ANDROID_ID identifies the device to the reporting server alongside the user's ID.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UserData userData = CommonInfo.getInstance().getUserDBHelper().composeUserList(String.valueOf(inUserID), deviceId);
        UserParams userParams = RetrofitCalls.retrofit.create(UserParams.class);
        userParams.userDetails(userData).enqueue(new Callback<List<UserData>>() {
            @Override
            public void onResponse(Call<List<UserData>> call, Response<List<UserData>> response) {
            }

            @Override
            public void onFailure(Call<List<UserData>> call, Throwable t) {
            }
        });
    }
}
