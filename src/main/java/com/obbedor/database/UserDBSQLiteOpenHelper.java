/*
 * Stores and reads users, course enrollments, lecture progress and quiz scores in a local SQLite
 * database, with passwords kept as salted PBKDF2 hashes. The constructor opens one writable handle
 * in mDB, which most methods share; a few methods fetch a handle again through
 * getWritableDatabase. Login checks go through getUserRole or checkUserExistence: these fetch the
 * stored "salt:hash" by username and let passwordMatches derive it again from the given password.
 * setUserDetails and updateUserDetails hash the plain password with a fresh salt before storing
 * it. The compose and readstatus methods turn single or joined rows into model objects and stamp
 * them with the current time.
 */
package com.obbedor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.obbedor.model.ScoreData;
import com.obbedor.model.UserData;
import com.obbedor.model.UserEnrolled;
import com.obbedor.services.BELoginType;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserDBSQLiteOpenHelper extends BaseSQLiteOpenHelper {

    private static final String DATABASE_NAME = "user.db";
    private static final int DB_VERSION = 4;
    /**
     * Opened once in the constructor, so queries that use it do not each open the database again.
     */
    private SQLiteDatabase mDB = null;

    public UserDBSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, DB_VERSION);
        mDB = this.getWritableDatabase();
    }

    /**
     * Looks up the row by username and fills the result only when the stored hash matches. With no
     * row or a wrong password, the returned object keeps mID -1, a null login type and a null
     * name. The read-lecture list is loaded in every case, using whatever mID holds.
     */
    public UserDetails getUserRole(String username, String password) {
        UserDetails userDetails = new UserDetails();
        Cursor c = mDB.query("Authentication", new String[]{"_id", "role", "name", "password"}, "username=?", new String[]{username}, null, null, null);
        if(c != null) {
            // If several rows share a username, only the first row's password is checked.
            if(c.getCount() > 0 && c.moveToFirst() && passwordMatches(c.getString(3), password)) {

                userDetails.mID = c.getInt(0);
                userDetails.mLoginType = getLoginType(c.getInt(1));
                userDetails.mName = c.getString(2);
            }
            c.close();
        }
        userDetails.mLecturesRead = getReadLectures(userDetails.mID);
        return userDetails;
    }

    // The role column holds 2 for an admin and 1 for a regular user.
    private static BELoginType getLoginType(int inRole) {
        // Any value other than 2, including 0 or an unknown role, maps to a regular user.
        return inRole == 2 ? BELoginType.eBELoginType_Admin : BELoginType.eBELoginType_User;
    }

    /**
     * A password is stored as "salt:hash", the hash being PBKDF2 of the password with that salt.
     * A null salt makes a new random one.
     */
    private static String hashPassword(String inPassword, String inSalt) {
        if (inSalt == null) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // Base64 has no colon in its alphabet, so the first colon in a stored value always
            // separates the salt from the hash.
            inSalt = Base64.encodeToString(salt, Base64.NO_WRAP);
        }
        try {
            // With 10000 iterations and a 256-bit key, the same password and salt always give the
            // same string, and passwordMatches depends on that.
            PBEKeySpec spec = new PBEKeySpec(inPassword.toCharArray(), Base64.decode(inSalt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return inSalt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing PBKDF2 algorithm becomes an unchecked exception, so callers have no
            // checked exception to handle.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Derives the hash again with the salt before the first colon and compares the whole string. A
     * null value, a value with no colon, or an empty salt (colon at index 0) fails without
     * hashing. For a stored value S:H, the password is hashed with S and the result is compared to
     * S:H.
     */
    private static boolean passwordMatches(String inStored, String inPassword) {
        int colon = inStored == null ? -1 : inStored.indexOf(':');
        return colon > 0 && inStored.equals(hashPassword(inPassword, inStored.substring(0, colon)));
    }

    public ArrayList<UserDetails> getAllUsers(){
        ArrayList<UserDetails> ret = new ArrayList<UserDetails>();
        String selectQuery = "SELECT * FROM " + "Authentication";

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Columns 0 to 2 are read by position as id, role and name, so this depends on the column
        // order of Authentication.
        while (cursor.moveToNext()) {
            UserDetails userDetails = new UserDetails();
            userDetails.mID = cursor.getInt(0);
            userDetails.mLoginType = getLoginType(cursor.getInt(1));
            userDetails.mName = cursor.getString(2);
            ret.add(userDetails);
        }
        cursor.close();
        return ret;
    }

    public UserDetails getUserDetail(int inUserID){
        UserDetails ret = new UserDetails();
        Cursor c = mDB.query("Authentication", new String[]{"_id", "role", "name"}, "_id=?", new String[]{String.valueOf(inUserID)}, null, null, null);
        // With no matching row the cursor is past the end, so the defaults (mID -1, null name and
        // role) are returned.
        c.moveToFirst();
        if(!c.isAfterLast())
        {
            ret.mID = c.getInt(0);
            ret.mLoginType = getLoginType(c.getInt(1));
            ret.mName = c.getString(2);

        }
        c.close();
        return ret;
    }

    /**
     * An _id of -1 means no user, and nothing is written. The id comes from the caller rather than
     * being generated, and the password must be plain text because it is hashed here with a new
     * random salt.
     */
    public void setUserDetails(int _id, String username, String password, int role, String name, String phc_loc) {
        if (_id != -1) {
            ContentValues cv = new ContentValues();
            cv.put("_id", _id);
            cv.put("username", username);
            cv.put("password", hashPassword(password, null));
            cv.put("role", role);
            cv.put("name", name);
            cv.put("phc_loc", phc_loc);
            mDB.beginTransaction();
            mDB.insert("Authentication", null, cv);
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row with that _id and hashes the plain password again with a
     * new salt, so the stored string changes even when the password does not. An id that matches
     * no row changes nothing.
     */
    public void updateUserDetails(int _id, String username, String password, int role, String name, String phc_loc)
    {
        ContentValues cv = new ContentValues();
        cv.put("_id", _id);
        cv.put("username", username);
        cv.put("password", hashPassword(password, null));
        cv.put("role", role);
        cv.put("name", name);
        cv.put("phc_loc", phc_loc);
        mDB.beginTransaction();
        mDB.update("Authentication", cv, "_id = ?", new String[]{String.valueOf(_id)});
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Adds one enrollment row for the pair; nothing here checks whether the pair is already
     * present.
     */
    public void setEnrolledCourses(int userid, int moduleid)
    {
        if(userid != -1)
        {
            mDB.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("userid", userid);
            cv.put("moduleid", moduleid);
            mDB.insert("EnrolledCourses", null, cv);
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }
    }

    public void deleteEnrolledUserFromCourse(int inUserID, int inCourseID)
    {
        mDB.beginTransaction();
        // Removes every row for this user and course pair, so duplicate enrollments go together.
        mDB.delete("EnrolledCourses", "userid=? and moduleid=?", new String[]{String.valueOf(inUserID), String.valueOf(inCourseID)});
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Loads all users, then for each enrollment row of the course finds the user with that id.
     * Rows whose user has no Authentication row are skipped, and a user with two enrollment rows
     * appears twice.
     */
    public ArrayList<UserDetails> getUserDetailsWhichAreEnrolledInCourse(int inCourseID)
    {
        ArrayList<UserDetails> userDetails = getAllUsers();
        ArrayList<UserDetails> enrolledUserDetails = new ArrayList<UserDetails>();

        String selectQuery = "SELECT * FROM " + "EnrolledCourses" + " WHERE " + "moduleid" + "=?";

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(inCourseID)});
        while (cursor.moveToNext()) {
            // Column 0 of EnrolledCourses is taken as the user id.
            int userid = cursor.getInt(0);
            for(int i=0; i<userDetails.size(); i++)
            {
                UserDetails userDetail = userDetails.get(i);
                if(userDetail.mID == userid) {
                    enrolledUserDetails.add(userDetail);
                    break;
                }
            }
        }
        cursor.close();
        return enrolledUserDetails;
    }


    /**
     * Takes the course first and the user second, the reverse of the query's bind order.
     */
    public boolean isUserEnrolledForCourse(int inCourseID, int inUserID) {

        Cursor c = mDB.query("EnrolledCourses", new String[]{"userid"}, "userid=? and moduleid=?", new String[]{String.valueOf(inUserID), String.valueOf(inCourseID)}, null, null, null);
        if(c.getCount() > 0) {
            c.close();
            return true;
        }
        else {
            c.close();
            return false;
        }
    }

    /**
     * True only when the username exists and the given password matches the first row's stored
     * hash.
     */
    public boolean checkUserExistence(String username, String password)
    {
        boolean bExists = false;
        Cursor c = mDB.query("Authentication", new String[]{ "password"}, "username=?", new String[]{username}, null, null, null);
        if(c != null) {
            if(c.getCount() > 0 && c.moveToFirst())
                bExists = passwordMatches(c.getString(0), password);
            c.close();
        }
        return bExists;
    }

    public boolean isUserExists(String username)
    {
        boolean bExists = false;
        Cursor c = mDB.query("Authentication", new String[]{"_id"}, "username=?", new String[]{username}, null, null, null);
        if(c != null) {
            if(c.getCount() > 0)
                bExists = true;
            c.close();
        }
        return bExists;
    }

    public ArrayList<Integer> getReadLectures(int userId)
    {
        ArrayList<Integer> readList = new ArrayList<Integer>();
        // Ordered by lectureid, so the list is ascending; rows whose read value is 0 are left out.
        Cursor c = mDB.query("Progress", new String[]{"lectureid", "read"}, "userid=?", new String[]{String.valueOf(userId)}, null, null, "lectureid");
        if(c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                if(c.getInt(1)>0)
                    readList.add(c.getInt(0));
                c.moveToNext();
            }
            c.close();
        }
        return readList;
    }

    /**
     * Returns 0 without writing for user -1; otherwise returns the row id from insert, which is -1
     * if the insert fails. The true flag is stored as 1, which getReadLectures counts as read.
     */
    public long setReadLecture(int inLectureID, int userId)
    {
        long l;
        if(userId == -1) {
            l = 0;
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("userid", userId);
            cv.put("lectureid", inLectureID);
            cv.put("read", true);
            mDB.beginTransaction();
            // Each call adds a new row, so reading a lecture twice leaves two Progress rows.
            l = mDB.insert("Progress", null, cv);
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }
        return l;
    }



    /**
     * Each call adds a row instead of overwriting one, and getScore picks the newest row by _id.
     * Returns 0 without writing for user -1.
     */
    public long saveScore(int userId, int lectureid, int score)
    {
        long l;
        if(userId == -1) {
            l = 0;
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("userid", userId);
            cv.put("lectureid", lectureid);
            cv.put("score", score);

            mDB.beginTransaction();
            l = mDB.insert("Scores", null, cv);
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }
        return l;
    }

    public int getScore(int userId, int lectureid)
    {
        int score = 0;
        // Sorting by _id in descending order makes the first row the most recently saved score;
        // with no rows, 0 is returned.
        Cursor c = mDB.query("Scores", new String[]{"score"}, "userid=? and lectureid=?", new String[]{String.valueOf(userId), String.valueOf(lectureid)}, null, null, "_id desc");
        if(c != null)
        {
            if(c.getCount() > 0) {
                c.moveToFirst();
                score = c.getInt(0);
            }
            c.close();
        }
        return score;
    }

    /**
     * courseId is matched against moduleid and coursemoduleId against the lecture id. Returns null
     * when no joined row matches.
     */
    public ScoreData composeScoreUserSQLite( int courseId,
                                                int coursemoduleId,
                                                int userId)
    {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The completion date is the time of this call, not a time stored in the database.
        String currentDateTime = df.format(new Date());

        String selectQuery = "SELECT  * FROM "
                + "Scores"  +" INNER JOIN " +"EnrolledCourses" + " ON " +
                "Scores.userid = EnrolledCourses.userid INNER JOIN " +
                "Progress ON Scores.userid = Progress.userid AND Scores.lectureid = Progress.lectureid WHERE "  + "moduleid" + "=? and Progress.lectureid=? and "+"Progress.userid"+"=?";

        ScoreData scoreData = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(courseId),
                String.valueOf(coursemoduleId), String.valueOf(userId)});
        // moveToLast followed by moveToNext reads only the last joined row, so the result reflects
        // that row alone.
        if (cursor != null && cursor.moveToLast())
            do {
                scoreData = new ScoreData();
                scoreData.setUserid(cursor.getString(cursor
                        .getColumnIndex("userid")));
                scoreData.setCoursemoduleid(cursor.getString(cursor
                        .getColumnIndex("lectureid")));
                // Score and read are fetched as strings and parsed, so a null in either column
                // throws NumberFormatException.
                scoreData.setScore(Integer.parseInt(cursor
                        .getString(cursor.getColumnIndex("score"))));
                scoreData.setCourseid(cursor.getString(cursor
                        .getColumnIndex("moduleid")));
                scoreData.setReadstatus(Integer.parseInt(cursor
                        .getString(cursor.getColumnIndex("read"))));
                scoreData.setCompletiondate(currentDateTime);

            } while (cursor.moveToNext());

        cursor.close();
        return scoreData;
    }

    /**
     * Same lookup as composeScoreUserSQLite without the Scores join, so it finds a read lecture
     * that has no saved score; the score is left unset.
     */
    public ScoreData readstatusModuleSQLite( int courseId,
                                             int coursemoduleId,
                                             int userId)
    {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTime = df.format(new Date());

        String selectQuery = "SELECT  * FROM "
                + "Progress"  +" INNER JOIN " +"EnrolledCourses" + " ON " +
                "Progress.userid = EnrolledCourses.userid WHERE "  + "moduleid" + "=? and "+"lectureid" + "=? and "+"Progress.userid"+"=?";

        ScoreData scoreData = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(courseId),
                String.valueOf(coursemoduleId), String.valueOf(userId)});
        // As in composeScoreUserSQLite, only the last matching row is read.
        if (cursor != null && cursor.moveToLast())
            do {
                scoreData = new ScoreData();
                scoreData.setUserid(cursor.getString(cursor
                        .getColumnIndex("userid")));
                scoreData.setCoursemoduleid(cursor.getString(cursor
                        .getColumnIndex("lectureid")));
                scoreData.setCourseid(cursor.getString(cursor
                        .getColumnIndex("moduleid")));
                scoreData.setReadstatus(Integer.parseInt(cursor
                        .getString(cursor.getColumnIndex("read"))));
                scoreData.setCompletiondate(currentDateTime);

            } while (cursor.moveToNext());

        cursor.close();
        return scoreData;
    }

    /**
     * Returns one entry per enrollment row, and every entry gets the same enrollment date: the
     * time of this call.
     */
    public List<UserEnrolled> composeUserEnrolledSQLite()
    {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = df.format(new Date());

            List<UserEnrolled> userEnrolled = new ArrayList<UserEnrolled>();
            String selectQuery = "SELECT * FROM "
                    + "EnrolledCourses";

            SQLiteDatabase database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                UserEnrolled userEnList = new UserEnrolled();
                userEnList.setUserid(cursor.getString(cursor
                        .getColumnIndex("userid")));
                userEnList.setCourseid(cursor.getString(cursor
                        .getColumnIndex("moduleid")));
                userEnList.setEnrollmentdate(currentDateTime);
                userEnrolled.add(userEnList);
            }
            cursor.close();
        return userEnrolled;
    }

    /**
     * Builds one user's record from the Authentication row with that _id and attaches the given
     * device id. If several rows match, the last one wins; with none, null is returned.
     */
    public UserData composeUserList(String userid, String deviceId)
    {
        String selectQuery = "SELECT * FROM " + "Authentication"+" WHERE "+"_id"+"=?";
        UserData userData = null;

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery,  new String[]{String.valueOf(userid)});

        while (cursor.moveToNext()) {
            userData = new UserData();
            userData.setUserid((cursor.getString(cursor
                    .getColumnIndex("_id"))));
            userData.setDeviceid(deviceId);
            userData.setUsername(cursor.getString(cursor
                    .getColumnIndex("username")));
            userData.setName(cursor.getString(cursor
                    .getColumnIndex("name")));
            userData.setLocation(cursor.getString(cursor
                    .getColumnIndex("phc_loc")));
        }
        cursor.close();

        return userData;
    }
}
