/*
 * Holds one shared object that keeps an Android Context, two lazily built database helpers and the
 * current user's details. Initialize stores the context. The no-argument getters build helpers
 * from that stored context, which is null until Initialize runs. Uninitialize closes and drops the
 * helpers and user details, and Initialize calls it when it is run again.
 */
package com.obbedor.utility;

import android.content.Context;

import com.obbedor.database.ContentDBSQLiteOpenHelper;
import com.obbedor.database.UserDBSQLiteOpenHelper;
import com.obbedor.database.UserDetails;

public class CommonInfo {
   
   private UserDBSQLiteOpenHelper mUserDBHelper = null;
   private ContentDBSQLiteOpenHelper mContentDBHelper = null;
   private UserDetails mCurrentUserDetails = null;
   private static CommonInfo objCommonInfo = null;
   private Context mContext;
   private boolean mIsInitialized = false;
   
   /* prevent access from outside */
   private CommonInfo() {	   
   }
   
   public static CommonInfo getInstance() {
	   // The object is built on the first call, and every later call returns that same object.
	   if(objCommonInfo == null) {
		   objCommonInfo = new CommonInfo();		   
	   }
	   return objCommonInfo;
   }
   
   public boolean IsInitialized() {
	   return mIsInitialized;	  
   }
   
   public void Initialize(Context inContext) {
      if(mIsInitialized) {
         // Re-initializing first closes helpers built with the old context, so the next getter
         // call rebuilds them with the new one.
         Uninitialize();
      }
      mContext = inContext;
      mIsInitialized = true;
   }
   
   public void Uninitialize() {
	   // Does nothing unless Initialize has run, so a second call in a row has no effect.
	   if( mIsInitialized ) {
	      if( mUserDBHelper != null ) {
		      mUserDBHelper.close();
		      mUserDBHelper = null;
	      }
	   
	      if( mContentDBHelper != null ) {
		      mContentDBHelper.close();
		      mContentDBHelper = null;
	      }
	      
	      mCurrentUserDetails = null;
	      mIsInitialized = false;
	   }
   }
   
   public UserDBSQLiteOpenHelper getUserDBHelper() {
      if(mUserDBHelper == null) {
         mUserDBHelper = new UserDBSQLiteOpenHelper(mContext);
      }
      
      return mUserDBHelper;
   }
   
   public UserDBSQLiteOpenHelper getUserDBHelper(Context context) {
	   
      // The context is used only when the helper is first built; if one already exists, this
      // argument is ignored.
      if(mUserDBHelper == null) {
         mUserDBHelper = new UserDBSQLiteOpenHelper(context);
      }
      
      return mUserDBHelper;
   }
   
   public ContentDBSQLiteOpenHelper getContentDBHelper() {
      if(mContentDBHelper == null) {
         mContentDBHelper = new ContentDBSQLiteOpenHelper(mContext);
      }
      return mContentDBHelper;
   }
   
   public ContentDBSQLiteOpenHelper getContentDBHelper(Context context) {
	      if(mContentDBHelper == null) {
	         mContentDBHelper = new ContentDBSQLiteOpenHelper(context);
	      }
	      return mContentDBHelper;
	   }
   
   public void setCurrentUserDetails(UserDetails inUserDetails) {
      mCurrentUserDetails = inUserDetails;
   }
   
   public UserDetails getCurrentUserDetails() {
      // Never returns null: if no details were set, or null was set, an empty UserDetails is
      // created and kept.
      if(mCurrentUserDetails == null) {
         mCurrentUserDetails = new UserDetails();
      }
      return mCurrentUserDetails;
   }   
}
