package com.obbedor.utility;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obbedor.Activity.LoginActivity;

public class UIUtils {

    /**
     * Drops the signed-in user and brings back the sign-in screen in a fresh task.
     */
    public static void doLogoutOperation(Activity inActivity) {
        CommonInfo.getInstance().setCurrentUserDetails(null);

        Intent loginIntent = new Intent(inActivity, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        inActivity.startActivity(loginIntent);
        inActivity.finish();
    }

    /**
     * Enables or disables the view and everything below it.
     */
    public static void setViewAndChildrenEnabled(View inView, boolean inEnabled) {
        inView.setEnabled(inEnabled);
        if (inView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) inView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(i), inEnabled);
            }
        }
    }
}
