/*
 * Holds a logged-in user's id, role, name, read lectures and token.
 */
package com.obbedor.database;

import com.obbedor.services.BELoginType;

import java.util.ArrayList;

public class UserDetails {
    public int mID = -1;
    public BELoginType mLoginType = null;
    public String mName = null;
    public ArrayList<Integer> mLecturesRead = null;
    public String mAccessTokenIfApplicable = null;

    /**
     * True only with the admin role and a non-empty access token.
     */
    public boolean isAdminUser() {
        return (mLoginType == BELoginType.eBELoginType_Admin && mAccessTokenIfApplicable != null && !mAccessTokenIfApplicable.isEmpty());
    }
}
