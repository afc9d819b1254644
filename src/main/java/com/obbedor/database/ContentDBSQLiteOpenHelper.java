/*
 * Stores a learning catalogue in a local SQLite database and reads it back as model objects:
 * modules (courses), their lessons (topics), lectures with attached supported files, and quiz
 * questions with answer choices. Each entity follows the same pattern: a query that maps cursor
 * columns onto fields by position, an exists check by _id, a check that looks for a row matching
 * every compared field, and insert, update and delete methods. Every public write method wraps its
 * statements in its own transaction. All methods share the one writable handle opened in the
 * constructor, except the two compose methods, which fetch the writable database again. Correct
 * answers are flattened to comma-separated strings for storage and parsed back on read, and
 * per-file video durations and Base64 keys are written and read by file name.
 */
package com.obbedor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.obbedor.model.CourseModule;
import com.obbedor.model.ModuleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentDBSQLiteOpenHelper extends BaseSQLiteOpenHelper
{
    /**
     * Passed to the base helper as the schema version. onUpgrade runs its one ALTER only when the
     * target version equals 5, so with any other number that step is skipped.
     */
    private static final int DB_VERSION = 5;
    private static final String DATABASE_NAME = "content.db";
    /**
     * Opened once in the constructor and reused by every query and write below, except
     * composeCourseSQL and composeCourseModule, which call getWritableDatabase themselves.
     */
    private SQLiteDatabase mDB = null;

    public ContentDBSQLiteOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, DB_VERSION);
        // Opening the database here means it is created or upgraded while the helper is
        // constructed, before any other method runs.
        mDB = getWritableDatabase();
    }

    /**
     * Reads every Module row, newest _id first, into CourseDetail objects. isenrolled counts as
     * enrolled only when it equals 1, so 0 or any other number gives false. An empty table yields
     * an empty list, because isAfterLast is true at once when the cursor has no rows.
     */
    public ArrayList<CourseDetail> getAllCoursesDetail()
    {
        ArrayList<CourseDetail> ret = new ArrayList<CourseDetail>();

        String orderBy = "_id" + " DESC";
        Cursor c = mDB.query("Module",
                        new String[]{"_id", "name", "description", "isenrolled", "mImageUrl"},
                        null, null, null, null, orderBy);

        c.moveToFirst();

        while (!c.isAfterLast())
        {
            CourseDetail details = new CourseDetail();
            details.mID = c.getInt(0);
            details.mName = c.getString(1);
            details.mDescription = c.getString(2);
            details.mIsCurrentUserEnrolled = false;
            if (c.getInt(3) == 1)
            {
                details.mIsCurrentUserEnrolled = true;
            }
            details.mCourseImgURl = c.getString(4);
            ret.add(details);
            c.moveToNext();
        }
        c.close();

        return ret;
    }

    /**
     * Reads one Module row by id with the same column mapping as getAllCoursesDetail. The id must
     * exist: with no row, moveToFirst leaves the cursor before the first position and getInt
     * throws CursorIndexOutOfBoundsException.
     */
    public CourseDetail getCourseDetail(int inCourseID)
    {
        Cursor c = mDB.query("Module",
                    new String[] {"_id", "name", "description", "isenrolled", "mImageUrl"},
                    "_id" + "=?", new String[] {String.valueOf(inCourseID)}, null, null, "_id");


        c.moveToFirst();
        CourseDetail details = new CourseDetail();
        details.mID = c.getInt(0);
        details.mName = c.getString(1);
        details.mDescription = c.getString(2);
        details.mIsCurrentUserEnrolled = false;

        if (c.getInt(3) == 1)
        {
            details.mIsCurrentUserEnrolled = true;
        }
        details.mCourseImgURl = c.getString(4);

        c.close();

        return details;
    }

    /**
     * The id is bound as a query argument, so its text is never spliced into the SQL; any row
     * count above zero means the course exists.
     */
    public boolean doesCourseExist(String inCourseID)
    {
        Cursor c = mDB.rawQuery("select _id from Module where _id=?", new String[]{String.valueOf(inCourseID)});
        boolean bCourseAlreadyExist = false;

        if (c.getCount() > 0)
        {
            bCourseAlreadyExist = true;
            c.close();
        }
        else
        {
            bCourseAlreadyExist = false;
            c.close();
        }

        return bCourseAlreadyExist;
    }

    /**
     * Asks whether a stored Module row matches the given detail in all five columns. No match,
     * including when the id is absent, counts as changed. The boolean is turned into 0 or 1 first
     * so that it compares equal to the stored isenrolled value.
     */
    public boolean hasCourseDetailChanged(CourseDetail inLatestCourseDetail)
    {
        int enrolled_status = 0;
        if(inLatestCourseDetail.mIsCurrentUserEnrolled)
        {
            enrolled_status = 1;
        }

        // Name, description and image URL go in as bind arguments, and SQLiteDatabase rejects a
        // null bind argument with IllegalArgumentException, so none of them may be null.
        Cursor c = mDB.query("Module",
                    new String[] {  "_id"},
                    "_id=? and name=? and description=? and isenrolled=? and mImageUrl=?",
                    new String[] { String.valueOf(inLatestCourseDetail.mID),
                                   inLatestCourseDetail.mName,
                                   inLatestCourseDetail.mDescription,
                                   String.valueOf(enrolled_status),
                                   inLatestCourseDetail.mCourseImgURl
                                    },
                    null, null, "_id");

        boolean bChanged = true;

        if (c.getCount() > 0)
        {
            bChanged = false;
            c.close();
        }
        else
        {
            bChanged = true;
            c.close();
        }

        return bChanged;

    }

    /**
     * Overwrites all five columns of the row with the same _id. When no row has that id, update
     * changes nothing and no row is inserted.
     */
    public void updateCourseDetail(CourseDetail inCourseNewDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("_id"            , inCourseNewDetail.mID);
        cv.put("name"           , inCourseNewDetail.mName);
        cv.put("description"    , inCourseNewDetail.mDescription);

        if(inCourseNewDetail.mIsCurrentUserEnrolled)
        {
            cv.put("isenrolled" , 1);
        }
        else
        {
            cv.put("isenrolled" , 0);
        }
        cv.put("mImageUrl"      , inCourseNewDetail.mCourseImgURl);

        mDB.beginTransaction();
        mDB.update("Module", cv, "_id" + " = ?", new String[]{ String.valueOf(inCourseNewDetail.mID) } );
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }
    /**
     * Inserts a new Module row with the caller's _id rather than a generated one. The enrolled
     * flag is stored as 1 or 0 to match what the readers test.
     */
    public void addCourseDetail(CourseDetail inCourseDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("_id"           , inCourseDetail.mID);
        cv.put("name"          , inCourseDetail.mName);
        cv.put("description"   , inCourseDetail.mDescription);
        if(inCourseDetail.mIsCurrentUserEnrolled)
        {
            cv.put("isenrolled" , 1);
        }
        else
        {
            cv.put("isenrolled" , 0);
        }

        cv.put("mImageUrl"              , inCourseDetail.mCourseImgURl);


        mDB.beginTransaction();
        mDB.insert("Module", null, cv);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Removes the Module row for each given id inside one transaction. Lesson rows that carry
     * these ids in module_id are not touched here.
     */
    public void deleteCoursesDetail(ArrayList<CourseDetail> inCouseDetails)
    {
        mDB.beginTransaction();

        for (int i = 0; i < inCouseDetails.size(); i++)
        {
            mDB.delete("Module",
                    "_id" + "=?",
                    new String[]{ String.valueOf(inCouseDetails.get(i).mID) });
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();

    }

    /**
     * Lists the Lesson rows of one module in index_id order. The module id is copied into each
     * result from the argument rather than read back, and isNew and download_status count as true
     * only when they equal 1.
     */
    public ArrayList<TopicDetail> getAllTopicsDetail(int inModuleID)
    {
        ArrayList<TopicDetail> ret = new ArrayList<TopicDetail>();
        Cursor c = mDB.query("Lesson",
                    new String[]{"_id", "name", "datetime", "isNew", "download_status", "index_id"},
                    "module_id=?", new String[]{String.valueOf(inModuleID)}, null, null, "index_id");

        c.moveToFirst();

        while (!c.isAfterLast())
        {
            TopicDetail td = new TopicDetail();
            td.mID = c.getInt(0);
            td.mName = c.getString(1);
            td.mDateTime = c.getString(2);
            td.mContainingCourseID = inModuleID;
            if (c.getInt(3) == 1)
            {
                td.mIsNew = true;
            }
            else
            {
                td.mIsNew = false;
            }

            if (c.getInt(4) == 1)
            {
                td.mIsAllLecturesOfThisTopicDownloaded = true;
            }
            else
            {
                td.mIsAllLecturesOfThisTopicDownloaded = false;
            }
            td.mIndexID = c.getInt(5);
            ret.add(td);
            c.moveToNext();
        }

        c.close();
        return ret;
    }

    public boolean doesTopicExists(int inTopicID)
    {
        Cursor c = mDB.rawQuery("select _id from Lesson where _id=" + inTopicID, null);
        boolean bTopicExists;

        if (c.getCount() > 0)
        {
            bTopicExists = true;
            c.close();
        }
        else
        {
            bTopicExists = false;
            c.close();
        }

        return bTopicExists;

    }

    /**
     * True only when the topic has exactly one lecture and that lecture is a quiz. A topic with no
     * lectures, or with a quiz among several lectures, gives false. Loading the lectures also runs
     * a supported-files query for each one.
     */
    public boolean doesTopicHasQuizTypeContentOnly(int inTopicID)
    {
        //Get All the Lectures Belonging to the given inTopicID from the DB
        ArrayList<LectureDetail> lectureDetailArray = getAllLecturesDetail(inTopicID);
        //Check if the Array has only one element in it..
        if (lectureDetailArray.size()==1)
        {
            //Check if the Lecture Type is TYPE_QUIZ
            LectureDetail ld = lectureDetailArray.get(0);
            if (ld.mType == LectureType.eLectureType_Quiz)
            {
                return true;
            }
        }
        return false;
    }
    /**
     * The same test applied to the rows with this lecture _id: exactly one row whose type is quiz
     * gives true, anything else false.
     */
    public boolean doesLectureHasQuizTypeOnly(int inLectureID)
    {
        //Get All the Lectures Belonging to the given inLectureD from the DB
        ArrayList<LectureDetail> lectureDetailArray = getLectureDetailByID(inLectureID);
        //Check if the Array has only one element in it..
        if (lectureDetailArray.size()==1)
        {
            //Check if the Lecture Type is TYPE_QUIZ
            LectureDetail ld = lectureDetailArray.get(0);
            if (ld.mType == LectureType.eLectureType_Quiz)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Looks for a Lesson row matching id, module, name and datetime, and no match means changed.
     * isNew, download_status and index_id are not compared, so a change in only those fields
     * reports unchanged.
     */
    public boolean hasTopicDataChanged(TopicDetail inLatestTopicDetail)
    {
        Cursor c = mDB.query("Lesson",
                new String[] {  "_id"},
                "_id=? and module_id=? and name=? and datetime=?",
                new String[] { String.valueOf(inLatestTopicDetail.mID),
                        String.valueOf(inLatestTopicDetail.mContainingCourseID),
                        inLatestTopicDetail.mName,
                        inLatestTopicDetail.mDateTime
                },
                null, null, "_id");

        boolean bChanged = true;

        if (c.getCount() > 0)
        {
            bChanged = false;
            c.close();
        }
        else
        {
            bChanged = true;
            c.close();
        }

        return bChanged;

    }


    /**
     * Inserts a Lesson row under the module in mContainingCourseID. Both flags are stored as 1 or
     * 0, and index_id sets the order in which getAllTopicsDetail returns lessons.
     */
    public void addTopicDetails(TopicDetail inTopicDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("_id"            , inTopicDetail.mID);
        cv.put("module_id"      , inTopicDetail.mContainingCourseID);
        cv.put("name"           , inTopicDetail.mName);
        cv.put("datetime"       , inTopicDetail.mDateTime);

        if(inTopicDetail.mIsNew)
        {
            cv.put("isNew"      , 1);
        }
        else
        {
            cv.put("isNew"      , 0);
        }

        if(inTopicDetail.mIsAllLecturesOfThisTopicDownloaded)
        {
            cv.put("download_status"      , 1);
        }
        else
        {
            cv.put("download_status"      , 0);
        }
        cv.put("index_id"       , inTopicDetail.mIndexID);

        mDB.beginTransaction();
        mDB.insert("Lesson", null, cv);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Rewrites every column of the Lesson row with this _id, including module_id, so the stored
     * module of a lesson follows the given detail. A missing id updates nothing.
     */
    public void updateTopicDetails(TopicDetail inTopicNewDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("_id"            , inTopicNewDetail.mID);
        cv.put("module_id"      , inTopicNewDetail.mContainingCourseID);
        cv.put("name"           , inTopicNewDetail.mName);
        cv.put("datetime"       , inTopicNewDetail.mDateTime);

        if(inTopicNewDetail.mIsNew)
        {
            cv.put("isNew"      , 1);
        }
        else
        {
            cv.put("isNew"      , 0);
        }
        if(inTopicNewDetail.mIsAllLecturesOfThisTopicDownloaded)
        {
            cv.put("download_status"      , 1);
        }
        else
        {
            cv.put("download_status"      , 0);
        }
        cv.put("index_id"       , inTopicNewDetail.mIndexID);


        mDB.beginTransaction();
        mDB.update("Lesson", cv, "_id" + " = ?", new String[]{ String.valueOf(inTopicNewDetail.mID) } );
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Deletes only Lesson rows; lectures whose lesson_id points at these ids stay in the Lectures
     * table.
     */
    public void deleteTopicsDetails(ArrayList<TopicDetail> topicDetailsToBeDeleted)
    {
        mDB.beginTransaction();

        for (int i = 0; i < topicDetailsToBeDeleted.size(); i++)
        {
            mDB.delete("Lesson",
                    "_id" + "=?",
                    new String[]{ String.valueOf(topicDetailsToBeDeleted.get(i).mID) });
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();

    }

    /**
     * Checks each given file against SupportedFiles on all seven columns and returns true at the
     * first file with no matching row. A null or empty list gives false, and stored rows that are
     * not in the list are not looked at. Durations are compared as text: a stored " 120" written
     * by updateVideoLength does not equal "120", so that file would count as changed.
     */
    private boolean hasSupportedFilesChanged(ArrayList<SupportedFile> inSupportedFiles)
    {
        if(inSupportedFiles != null)
        {
            for (int i = 0; i < inSupportedFiles.size(); i++)
            {
                SupportedFile sf = inSupportedFiles.get(i);


                // Path, URL, file name and duration are bind arguments, and a null bind argument
                // makes SQLiteDatabase throw IllegalArgumentException, so each must be non-null.
                Cursor c = mDB.query("SupportedFiles",
                        new String[]{"id"},
                        "id=? and lectureid=? and path=? and url=? and filename=? and filesize=? and duration=?",
                        new String[]{sf.mID,
                                String.valueOf(sf.mLectureID),
                                sf.mPath,
                                sf.mURL,
                                sf.mFileName,
                                String.valueOf(sf.mFileSize),
                                sf.mDuration
                        },
                        null, null, "id");

                //if one of them does't match then supported file data is changed.
                if (c.getCount() <= 0)
                {
                    c.close();
                    return true;
                }
                else
                {
                    c.close();
                }
            }
        }
        return false;
    }

    /**
     * Compares id, lesson, type value and title. lectureUrl, weburl, download_status and index_id
     * are not part of the test. Only when those four match does it go on to the supported files,
     * so the result is true if either the lecture row or any of its given files differs.
     */
    public boolean hasLectureDataChanged(LectureDetail inLectureDetail)
    {
        Cursor c = mDB.query("Lectures",
                new String[] { "_id" },
                "_id=? and lesson_id=? and lecture_type=? and title=?",
                new String[] { String.valueOf(inLectureDetail.mID),
                        String.valueOf(inLectureDetail.mContainingTopicId),
                        String.valueOf(inLectureDetail.mType.getValue()),
                        inLectureDetail.mTitle
                },
                null, null, "_id");

        boolean bChanged = false;

        if (c.getCount() > 0)
        {
            c.close();
            //Lecture data have to Match at least. Now check supported files
            bChanged = hasSupportedFilesChanged(inLectureDetail.mSupportedFiles);
        }
        else
        {
            //Lecture data itself has changed
            bChanged = true;
            c.close();
        }

        return bChanged;

    }

    /**
     * Loads the files of one lecture in id order. File ids are read as text, filesize as an int,
     * and mLectureID is set from the argument.
     */
    private ArrayList<SupportedFile> getSupportedFiles(int inLectureID)
    {
        ArrayList<SupportedFile> ret = new ArrayList<SupportedFile>();

        Cursor c = mDB.query("SupportedFiles",
                            new String[]{"id", "path", "url", "filename", "filesize", "duration"},
                            "lectureid=?",
                            new String[]{String.valueOf(inLectureID)}, null, null, "id");

        c.moveToFirst();

        while (!c.isAfterLast())
        {

            SupportedFile sf = new SupportedFile();
            sf.mID = c.getString(0);
            sf.mPath = c.getString(1);
            sf.mURL = c.getString(2);
            sf.mFileName = c.getString(3);
            sf.mFileSize = c.getInt(4);
            sf.mDuration = c.getString(5);
            sf.mLectureID = inLectureID;
            ret.add(sf);
            c.moveToNext();
        }

        c.close();
        return ret;
    }

    /**
     * Builds each lecture of a lesson in index_id order and runs one extra SupportedFiles query
     * per lecture to fill mSupportedFiles. A download_status of 1 means downloaded; any other
     * value means not.
     */
    public ArrayList<LectureDetail> getAllLecturesDetail(int inTopicID)
    {
        ArrayList<LectureDetail> ret = new ArrayList<LectureDetail>();
        Cursor c = mDB.query("Lectures",
                    new String[]{"_id", "lecture_type", "title", "lectureUrl", "download_status", "index_id", "weburl"},
                    "lesson_id=?",
                    new String[]{String.valueOf(inTopicID)}, null, null, "index_id");

        c.moveToFirst();


        while (!c.isAfterLast())
        {
            LectureDetail lecture = new LectureDetail();
            lecture.mID =  c.getInt(0);
            lecture.mContainingTopicId = inTopicID;
            // The stored lecture_type integer is handed to LectureType.FromValue; the writers
            // store mType.getValue() in this column.
            lecture.mType = LectureType.FromValue(c.getInt(1));
            lecture.mTitle = c.getString(2);
            lecture.mSupportedFiles = getSupportedFiles(lecture.mID);
            lecture.mLectureUrl = c.getString(3);
            int download_status = c.getInt(4);
            // weburl is column 6 because it comes after index_id in the projection. Columns are
            // read by position, so the projection order and these indexes must change together.
            lecture.webUrl = c.getString(6);
            if (download_status == 1)
            {
                lecture.mIsLectureDownloaded = true;
            }
            else
            {
                lecture.mIsLectureDownloaded = false;
            }
            lecture.mIndex = c.getInt(5);
            ret.add(lecture);
            c.moveToNext();
        }

        c.close();

        return ret;

    }

    /**
     * Returns a list even though it looks up a single _id, so callers test its size; no row gives
     * an empty list. index_id and weburl are not selected, so mIndex and webUrl keep the values a
     * new LectureDetail starts with.
     */
    public ArrayList<LectureDetail> getLectureDetailByID(int inLectureID)
    {
        ArrayList<LectureDetail> ret = new ArrayList<LectureDetail>();

        Cursor c = mDB.query("Lectures",
                        new String[]{"lesson_id", "lecture_type", "title", "lectureUrl", "download_status"},
                        "_id=?",
                        new String[]{String.valueOf(inLectureID)}, null, null, "_id");

        c.moveToFirst();

        while (!c.isAfterLast())
        {
            LectureDetail lecture = new LectureDetail();
            lecture.mContainingTopicId = c.getInt(0);
            lecture.mID = inLectureID;
            lecture.mType = LectureType.FromValue(c.getInt(1));
            lecture.mTitle = c.getString(2);
            lecture.mSupportedFiles = getSupportedFiles(lecture.mID);
            lecture.mLectureUrl = c.getString(3);
            if (c.getInt(4) == 1)
            {
                lecture.mIsLectureDownloaded = true;
            }
            else
            {
                lecture.mIsLectureDownloaded = false;
            }
            ret.add(lecture);
            c.moveToNext();
        }

        c.close();
        return ret;
    }

    public boolean doesLectureExist(int inLectureID)
    {
        Cursor c = mDB.rawQuery("select _id from Lectures where _id=" + inLectureID, null);
        boolean doesLectureExist = true;

        if (c.getCount() > 0)
        {
            doesLectureExist = true;
            c.close();
        }
        else
        {
            doesLectureExist = false;
            c.close();
        }

        return doesLectureExist;

    }

    /**
     * Inserts one SupportedFiles row per file, taking lectureid from each file's own mLectureID.
     * It opens no transaction itself and runs inside the one opened by setLectureDetails. A null
     * list inserts nothing.
     */
    private void setSupportedFiles(ArrayList<SupportedFile> inSupportedFiles)
    {
        if(inSupportedFiles != null)
        {
            for (int i = 0; i < inSupportedFiles.size(); i++)
            {
                SupportedFile sf = inSupportedFiles.get(i);

                ContentValues cv = new ContentValues();
                cv.put("id"             , sf.mID);
                cv.put("lectureid"      , sf.mLectureID);
                cv.put("path"           , sf.mPath);
                cv.put("filesize"       , sf.mFileSize);
                cv.put("url"            , sf.mURL);
                cv.put("filename"       , sf.mFileName);
                cv.put("duration"       , sf.mDuration);

                mDB.insert("SupportedFiles", null, cv);
            }
        }
    }

    /**
     * Updates existing SupportedFiles rows matched by file id. A file with no stored row is not
     * inserted, and the id column itself is never rewritten.
     */
    private void updateSupportedFiles(ArrayList<SupportedFile> inSupportedFiles)
    {
        if(inSupportedFiles != null)
        {
            for (int i = 0; i < inSupportedFiles.size(); i++)
            {
                SupportedFile sf = inSupportedFiles.get(i);

                ContentValues cv = new ContentValues();
                cv.put("lectureid"      , sf.mLectureID);
                cv.put("path"           , sf.mPath);
                cv.put("filesize"       , sf.mFileSize);
                cv.put("url"            , sf.mURL);
                cv.put("filename"       , sf.mFileName);
                // The duration is measured when the video is downloaded (updateVideoLength); a
                // lecture read before that must not write it back empty.

                mDB.update("SupportedFiles", cv, "id" + " = ?", new String[]{ sf.mID});
            }
        }
    }

    /**
     * Inserts the lecture row and then its supported files inside one transaction.
     */
    public void setLectureDetails(LectureDetail inLectureDetail)
    {

        ContentValues cv = new ContentValues();
        cv.put("_id", inLectureDetail.mID);
        cv.put("lesson_id", inLectureDetail.mContainingTopicId);
        cv.put("lecture_type", inLectureDetail.mType.getValue());
        cv.put("title", inLectureDetail.mTitle);
        cv.put("lectureUrl", inLectureDetail.mLectureUrl);
        cv.put("weburl", inLectureDetail.webUrl);

        if (inLectureDetail.mIsLectureDownloaded)
        {
            cv.put("download_status", 1);
        }
        else
        {
            cv.put("download_status", 0);
        }
        cv.put("index_id", inLectureDetail.mIndex);

        mDB.beginTransaction();
        mDB.insert("Lectures", null, cv);
        setSupportedFiles(inLectureDetail.mSupportedFiles);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Updates the Lectures row by _id and then the matching SupportedFiles rows in the same
     * transaction. _id is left out of the values because it is the key being matched.
     */
    public void updateLectureDetails(LectureDetail inLatestLectureDetail)
    {

        ContentValues cv = new ContentValues();
        cv.put("lesson_id"      , inLatestLectureDetail.mContainingTopicId);
        cv.put("lecture_type"   , inLatestLectureDetail.mType.getValue());
        cv.put("title"          , inLatestLectureDetail.mTitle);
        cv.put("lectureUrl"     , inLatestLectureDetail.mLectureUrl);
        cv.put("weburl", inLatestLectureDetail.webUrl);
        if (inLatestLectureDetail.mIsLectureDownloaded)
        {
            cv.put("download_status"      , 1);
        }
        else
        {
            cv.put("download_status"      , 0);
        }
        cv.put("index_id"       , inLatestLectureDetail.mIndex);

        mDB.beginTransaction();
        mDB.update("Lectures", cv, "_id" + " = ?", new String[]{ String.valueOf(inLatestLectureDetail.mID) } );
        updateSupportedFiles(inLatestLectureDetail.mSupportedFiles);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * For each lecture, deletes its row and then every SupportedFiles row whose lectureid equals
     * its id, so no file rows are left pointing at a removed lecture.
     */
    public void deleteLectureDetails(ArrayList<LectureDetail> inLectureDetails)
    {
        mDB.beginTransaction();

        for (int i = 0; i < inLectureDetails.size(); i++)
        {
            mDB.delete("Lectures",
                    "_id" + "=?",
                    new String[]{ String.valueOf(inLectureDetails.get(i).mID) });

            mDB.delete("SupportedFiles",
                    "lectureid" + "=?",
                    new String[]{ String.valueOf(inLectureDetails.get(i).mID) });
        }
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Runs the single migration whenever the target version is 5, whatever oldVersion is. An
     * install already at version 5 never gets onUpgrade, so the ALTER is not repeated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (newVersion == 5)
        {
            db.execSQL("ALTER TABLE Lectures ADD COLUMN weburl CHAR(100)");
        }
    }

    /**
     * Reverses getStringFromIntArray: "3,7,12" gives {3,7,12}, and "" gives {}. Every piece must
     * be a plain integer. A space or an empty piece makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int[] getIntArrayFromString(String inString)
    {
        // The empty case must be handled before split, because splitting "" yields one empty piece
        // that Integer.parseInt would reject.
        if(inString.isEmpty())
        {
            return new int[0];
        }
        String[] strArray = inString.split(",");
        int[] intArray = new int[strArray.length];

        for(int i=0; i < strArray.length; i++)
        {
            intArray[i] = Integer.parseInt(strArray[i]);
        }

        return intArray;
    }

    /**
     * Joins the numbers with commas and no spaces: {3,7,12} becomes "3,7,12" and an empty array
     * becomes "". getQuestionDataChanges compares these strings directly, so the format must stay
     * the same for writing and comparing.
     */
    public String getStringFromIntArray(int[] inArray)
    {
        String retVal = "";

        for (int i = 0; i < inArray.length; i++)
        {
            retVal += String.valueOf(inArray[i]);

            // A comma goes after every element except the last, so no trailing comma is produced.
            if(i != inArray.length - 1)
            {
                retVal += ",";
            }
        }

        return retVal;
    }

    /**
     * Pairs IDs and weights by position: ids {4,9} and weights {1,2} give answers (4,1) and (9,2).
     * The loop runs over the ID array, so a shorter weight array throws
     * ArrayIndexOutOfBoundsException and extra weights are ignored.
     */
    public ArrayList<CorrectAnswer> performMerge(int[] inCorrectAnswerIDs, int[] inCorrectAnswerWeights)
    {
        ArrayList<CorrectAnswer> correctAnswers = new ArrayList<CorrectAnswer>();

        for(int i=0; i < inCorrectAnswerIDs.length; i++)
        {
            CorrectAnswer correctAnswer = new CorrectAnswer();
            correctAnswer.mAnswerID = inCorrectAnswerIDs[i];
            correctAnswer.mWeight = inCorrectAnswerWeights[i];
            correctAnswers.add(correctAnswer);
        }

        return correctAnswers;
    }

    /**
     * Loads the questions of a course in _id order, parsing the two comma lists and merging them
     * back into CorrectAnswer pairs. Both columns must hold text: a null value would make
     * getIntArrayFromString call isEmpty on null and throw NullPointerException.
     */
    public ArrayList<QuestionDetail> getQuestionDetailsForCourseId(int inCourseID)
    {
        ArrayList<QuestionDetail> ret = new ArrayList<QuestionDetail>();

        Cursor c = mDB.query("QuestionDetails",
                new String[]{"_id","correct_answer_ids", "correct_answer_weights", "question_text",  "question_type"},
                "course_id=?",
                new String[]{String.valueOf(inCourseID)}, null, null, "_id");

        c.moveToFirst();

        while (!c.isAfterLast())
        {
            QuestionDetail questionDetail = new QuestionDetail();
            questionDetail.mID = c.getInt(0);
            questionDetail.mCourseID = inCourseID;

            int[] correctAnswerChoiceIDs = getIntArrayFromString(c.getString(1));
            int[] correctAnswerWeights = getIntArrayFromString(c.getString(2));

            questionDetail.mCorrectAnswers = performMerge(correctAnswerChoiceIDs, correctAnswerWeights);

            questionDetail.mQuestionText = c.getString(3);
            // The stored question_type integer is handed to QuestionType.FromValue; the writers
            // store mQuestionType.getValue().
            questionDetail.mQuestionType = QuestionType.FromValue(c.getInt(4));

            ret.add(questionDetail);
            c.moveToNext();
        }

        c.close();

        return ret;
    }

    /**
     * Loads the choices of one question in _id order, copying the question id from the argument
     * and the image path as stored.
     */
    public ArrayList<AnswerChoiceDetail> getAnswerChoiceDetails(int inQuestionID)
    {
        ArrayList<AnswerChoiceDetail> ret = new ArrayList<AnswerChoiceDetail>();

        Cursor c = mDB.query("AnswerChoiceDetails",
                new String[]{"_id","answer_choice_text", "answer_choice_image", "answer_choice_column"},
                "question_id=?",
                new String[]{String.valueOf(inQuestionID)}, null, null, "_id");

        c.moveToFirst();

        while (!c.isAfterLast())
        {
            AnswerChoiceDetail answerChoiceDetail = new AnswerChoiceDetail();
            answerChoiceDetail.mID = c.getInt(0);
            answerChoiceDetail.mQuestionID = inQuestionID;
            answerChoiceDetail.mAnswerChoiceText = c.getString(1);
            answerChoiceDetail.mAnswerChoiceImagePath = c.getString(2);
            answerChoiceDetail.mAnswerColumn = c.getInt(3);

            ret.add(answerChoiceDetail);
            c.moveToNext();
        }

        c.close();

        return ret;
    }

    /**
     * Counts every QuestionDetails row across all courses by fetching all columns and reading the
     * cursor's row count.
     */
    public int getNoOfQuestions()
    {
        Cursor c = mDB.query("QuestionDetails",null,null,null,null,null,null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Flattens mCorrectAnswers into two parallel comma lists before inserting: answers (4,1) and
     * (9,2) store correct_answer_ids "4,9" and correct_answer_weights "1,2". An empty answer list
     * stores two empty strings, which getIntArrayFromString reads back as empty arrays.
     */
    public void setQuestionDetails(QuestionDetail inQuestionDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("course_id",inQuestionDetail.mCourseID);
        cv.put("_id", inQuestionDetail.mID);

        int[] correctAnswerChoiceIDs = new int[inQuestionDetail.mCorrectAnswers.size()];
        int[] correctAnswerWeights = new int[inQuestionDetail.mCorrectAnswers.size()];

        for(int i=0; i < inQuestionDetail.mCorrectAnswers.size(); i++)
        {
            correctAnswerChoiceIDs[i] = inQuestionDetail.mCorrectAnswers.get(i).mAnswerID;
            correctAnswerWeights[i] = inQuestionDetail.mCorrectAnswers.get(i).mWeight;
        }

        cv.put("correct_answer_ids", getStringFromIntArray(correctAnswerChoiceIDs));
        cv.put("correct_answer_weights", getStringFromIntArray(correctAnswerWeights));
        cv.put("question_text", inQuestionDetail.mQuestionText);
        cv.put("question_type",inQuestionDetail.mQuestionType.getValue());

        mDB.beginTransaction();
        mDB.insert("QuestionDetails", null, cv);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Uses the same flattening as setQuestionDetails and rewrites the whole row with this _id; a
     * missing id updates nothing.
     */
    public void updateQuestionDetails(QuestionDetail inNewQuestionDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("course_id",inNewQuestionDetail.mCourseID);
        cv.put("_id", inNewQuestionDetail.mID);

        int[] correctAnswerChoiceIDs = new int[inNewQuestionDetail.mCorrectAnswers.size()];
        int[] correctAnswerWeights = new int[inNewQuestionDetail.mCorrectAnswers.size()];

        for(int i=0; i < inNewQuestionDetail.mCorrectAnswers.size(); i++)
        {
            correctAnswerChoiceIDs[i] = inNewQuestionDetail.mCorrectAnswers.get(i).mAnswerID;
            correctAnswerWeights[i] = inNewQuestionDetail.mCorrectAnswers.get(i).mWeight;
        }

        cv.put("correct_answer_ids", getStringFromIntArray(correctAnswerChoiceIDs));
        cv.put("correct_answer_weights", getStringFromIntArray(correctAnswerWeights));
        cv.put("question_text", inNewQuestionDetail.mQuestionText);
        cv.put("question_type", inNewQuestionDetail.mQuestionType.getValue());

        mDB.beginTransaction();
        mDB.update("QuestionDetails", cv, "_id" + " = ?", new String[]{ String.valueOf(inNewQuestionDetail.mID)});
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    public boolean doesQuestionDetailExist(int inQuizID)
    {
        Cursor c = mDB.rawQuery("select _id from QuestionDetails where _id=" + inQuizID, null);
        boolean doesLectureExist = true;

        if (c.getCount() > 0)
        {
            doesLectureExist = true;
            c.close();
        }
        else
        {
            doesLectureExist = false;
            c.close();
        }

        return doesLectureExist;
    }

    /**
     * Rebuilds the same comma lists as setQuestionDetails so the stored text can be compared as
     * strings, then returns true when a row matches all six columns and false when none does.
     * Answer order matters: (9,2),(4,1) gives "9,4", which does not equal a stored "4,9".
     */
    public boolean getQuestionDataChanges(QuestionDetail inNewQuestionDetail)
    {
        int[] correctAnswerChoiceIDs = new int[inNewQuestionDetail.mCorrectAnswers.size()];
        int[] correctAnswerWeights = new int[inNewQuestionDetail.mCorrectAnswers.size()];

        for(int i=0; i < inNewQuestionDetail.mCorrectAnswers.size(); i++)
        {
            correctAnswerChoiceIDs[i] = inNewQuestionDetail.mCorrectAnswers.get(i).mAnswerID;
            correctAnswerWeights[i] = inNewQuestionDetail.mCorrectAnswers.get(i).mWeight;
        }

        Cursor c = mDB.query("QuestionDetails",
                new String[] { "_id" },
                "_id=? and course_id=? and correct_answer_ids=? and correct_answer_weights=? and question_text=? and question_type=?",
                new String[] { String.valueOf(inNewQuestionDetail.mID),
                        String.valueOf(inNewQuestionDetail.mCourseID),
                        getStringFromIntArray(correctAnswerChoiceIDs),
                        getStringFromIntArray(correctAnswerWeights),
                        inNewQuestionDetail.mQuestionText,
                        String.valueOf(inNewQuestionDetail.mQuestionType.getValue())
                },
                null, null, "_id");

        boolean bDatChanged = false;

        if (c.getCount() > 0)
        {
            bDatChanged = true;
            c.close();

        } else
        {
            bDatChanged = false;
            c.close();
        }

        return bDatChanged;
    }

    /**
     * Inserts one choice with its question id, text, image path and column number, using the
     * caller's _id.
     */
    public void setAnswerChoiceDetails(AnswerChoiceDetail inAnswerChoiceDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("_id", inAnswerChoiceDetail.mID);
        cv.put("question_id", inAnswerChoiceDetail.mQuestionID);
        cv.put("answer_choice_text", inAnswerChoiceDetail.mAnswerChoiceText);
        cv.put("answer_choice_image", inAnswerChoiceDetail.mAnswerChoiceImagePath);
        cv.put("answer_choice_column", inAnswerChoiceDetail.mAnswerColumn);

        mDB.beginTransaction();
        mDB.insert("AnswerChoiceDetails", null, cv);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    public void updateAnswerChoiceDetails(AnswerChoiceDetail inAnswerChoiceDetail)
    {
        ContentValues cv = new ContentValues();
        cv.put("_id", inAnswerChoiceDetail.mID);
        cv.put("question_id", inAnswerChoiceDetail.mQuestionID);
        cv.put("answer_choice_text", inAnswerChoiceDetail.mAnswerChoiceText);
        cv.put("answer_choice_image", inAnswerChoiceDetail.mAnswerChoiceImagePath);
        cv.put("answer_choice_column", inAnswerChoiceDetail.mAnswerColumn);

        mDB.beginTransaction();
        mDB.update("AnswerChoiceDetails", cv, "_id" + " = ?", new String[]{ String.valueOf(inAnswerChoiceDetail.mID)});
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Returns true when a stored choice matches all five columns and false otherwise. Text and
     * image path are bind arguments, so neither may be null.
     */
    public boolean getAnswerChoiceDetailsDataChanges(AnswerChoiceDetail inAnswerChoiceDetail)
    {

        Cursor c = mDB.query("AnswerChoiceDetails",
                new String[] { "_id" },
                "_id=? and question_id=? and answer_choice_text=? and answer_choice_image=? and answer_choice_column=?",
                new String[] { String.valueOf(inAnswerChoiceDetail.mID),
                        String.valueOf(inAnswerChoiceDetail.mQuestionID),
                        inAnswerChoiceDetail.mAnswerChoiceText,
                        inAnswerChoiceDetail.mAnswerChoiceImagePath,
                        String.valueOf(inAnswerChoiceDetail.mAnswerColumn)
                },
                null, null, "_id");

        boolean bDatChanged = false;

        if (c.getCount() > 0)
        {
            bDatChanged = true;
            c.close();

        } else
        {
            bDatChanged = false;
            c.close();
        }

        return bDatChanged;
    }

    public boolean getAnswerChoiceDetailsExist(int inAnswerChoiceID)
    {
        Cursor c = mDB.rawQuery("select _id from AnswerChoiceDetails where _id=" + inAnswerChoiceID, null);
        boolean doesLectureExist = true;

        if (c.getCount() > 0)
        {
            doesLectureExist = true;
            c.close();
        }
        else
        {
            doesLectureExist = false;
            c.close();
        }

        return doesLectureExist;
    }

    /**
     * Sets duration on every SupportedFiles row with this file name and stores the value with one
     * space in front, so "120" is saved as " 120".
     */
    public void updateVideoLength(String video_length,String filename)
    {
        mDB.beginTransaction();
        Cursor c = mDB.rawQuery("UPDATE SupportedFiles SET duration = ? WHERE filename = ?",
                new String[]{" " + video_length, String.valueOf(filename)});
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
        System.out.println(c.getCount());
        c.close();
    }
    /**
     * Returns the duration from the last row read with this file name, or null when no row has the
     * name. The text comes back as stored, so a value written by updateVideoLength keeps its
     * leading space.
     */
    public String getVideoLength(String filename)
    {
        Cursor c = mDB.query("SupportedFiles",
                new String[]{"duration"},
                "filename=?",
                new String[]{String.valueOf(filename)}, null, null, null);

        c.moveToFirst();

        String duration = null;
        while (!c.isAfterLast())
        {
           duration = c.getString(0);
            c.moveToNext();
        }
        c.close();
        return duration;
    }
    /**
     * Stores the key on every row with this file name, prefixed by one space in the same way as
     * updateVideoLength.
     */
    public void updateVideoENcryption(String key,String filename)
    {
        mDB.beginTransaction();
        Cursor c = mDB.rawQuery("UPDATE SupportedFiles SET secret_key = ? WHERE filename = ?",
                new String[]{" " + key, String.valueOf(filename)});
        mDB.setTransactionSuccessful();
        mDB.endTransaction();

        System.out.println(c.getCount());
        c.close();
    }
    /**
     * Takes the first non-null secret_key among rows with this filename and Base64-decodes it with
     * the DEFAULT flags. Returns null if no row has a key.
     */
    public byte[] getKey(String inFileName)
    {
        byte[] data2 = null;
        Cursor c = mDB.query("SupportedFiles",
                new String[]{"secret_key"},
                "filename=?",
                new String[]{String.valueOf(inFileName)}, null, null, null);

        c.moveToFirst();

        String key = null;
        while (!c.isAfterLast())
        {
           key = c.getString(0);
            if(key != null)
            {
                break;
            }
            c.moveToNext();
        }
        c.close();

        if(key != null)
        {
            data2= Base64.decode(key, Base64.DEFAULT);
        }
        return data2;
    }

    /**
     * Maps each file name in a lesson's lectures to its URL with "&token=" and the token appended,
     * so url "u?a=1" with token "t" gives "u?a=1&token=t". When two files share a name, the one
     * read later, by lecture index_id and then by file id, replaces the earlier entry.
     */
    public HashMap<String,String> getFileURL(int lesson_id,String adminToken)
    {
        HashMap<String,String> lecture = new HashMap<String,String>();

        ArrayList<LectureDetail> lectureDetails = getAllLecturesDetail(lesson_id);
        for(int i=0;i<lectureDetails.size();i++)
        {

            ArrayList<SupportedFile> supportedFiles = lectureDetails.get(i).mSupportedFiles;
            if(supportedFiles != null)
            {
                for(int j=0;j<supportedFiles.size();j++)
                {
                    SupportedFile supportedFile = supportedFiles.get(j);
                    lecture.put(supportedFile.mFileName, supportedFile.mURL+"&token="+adminToken);
                }
            }

        }
        return lecture;
    }

    /**
     * The same name-to-URL mapping, limited to the files of the one lecture found by
     * getLectureDetailByID.
     */
    public HashMap<String,String> getCurrentFileURL(int lecture_id,String adminToken)
    {
        HashMap<String,String> lecture = new HashMap<String,String>();

        ArrayList<LectureDetail> lectureDetails = getLectureDetailByID(lecture_id);
        for(int i=0;i<lectureDetails.size();i++)
        {

            ArrayList<SupportedFile> supportedFiles = lectureDetails.get(i).mSupportedFiles;
            if(supportedFiles != null)
            {
                for(int j=0;j<supportedFiles.size();j++)
                {
                    SupportedFile supportedFile = supportedFiles.get(j);
                    if(supportedFile.mLectureID == lecture_id)
                    {
                        lecture.put(supportedFile.mFileName, supportedFile.mURL + "&token=" + adminToken);
                    }
                }
            }

        }
        return lecture;
    }

    /**
     * Splits a comma list and trims each piece: "3, 7,12" gives {"3","7","12"}. An empty piece
     * between two commas is kept, a trailing comma adds nothing because String.split drops
     * trailing empty pieces, and "" gives one empty piece.
     */
    private static String[] splitIdList(String inIdList)
    {
        String[] ids = inIdList.split(",");
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    /**
     * Builds one ? per id for an IN list: 3 gives "?,?,?" and 0 gives "".
     */
    private static String makePlaceholders(int inCount)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inCount; i++)
        {
            if (i > 0)
            {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Deletes every question whose _id is in the comma list, binding each trimmed id as an
     * argument rather than splicing it into the SQL. An input of "" still builds IN(?) with one
     * empty-string argument. Answer choices of these questions are not deleted here.
     */
    public void deleteQuestionDetailsFromDB(String Question_ID)
    {
        String[] ids = splitIdList(Question_ID);
        mDB.beginTransaction();
        mDB.execSQL("DELETE FROM QuestionDetails WHERE _id IN(" + makePlaceholders(ids.length) + ")", ids);

        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }
    /**
     * Same as deleteQuestionDetailsFromDB, applied to AnswerChoiceDetails rows by their _id.
     */
    public void deleteAnswerChoiceDetailsFromDB(String AnswerChoice_ID)
    {
        mDB.beginTransaction();
        String[] ids = splitIdList(AnswerChoice_ID);
        mDB.execSQL("DELETE FROM AnswerChoiceDetails WHERE _id IN(" + makePlaceholders(ids.length) + ")", ids);

        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }

    /**
     * Lists every Module row as ModuleData, looking up id, name and description by column name,
     * with the id read as a string and the category always set to an empty string.
     */
    public List<ModuleData> composeCourseSQL()
    {
        List<ModuleData> moduleData = new ArrayList<>();

        String selectQuery = "SELECT * FROM Module";

        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    ModuleData moduleData1 = new ModuleData();
                    moduleData1.setCourseid(cursor.getString(cursor.getColumnIndex("_id")));
                    moduleData1.setName(cursor.getString(cursor.getColumnIndex("name")));
                    moduleData1.setCategory("");
                    moduleData1.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    moduleData.add(moduleData1);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return moduleData ;
    }

    /**
     * Joins each lecture to its lesson and keeps only the rows whose lesson belongs to the given
     * module, so the list has one CourseModule per lecture. lecture_type is read with getString,
     * so the stored integer arrives as its decimal text.
     */
    public List<CourseModule> composeCourseModule(int CourseId)
    {
        List<CourseModule> courseModules=new ArrayList<>();

        String selectQuery = "SELECT * FROM "+"Lesson"+" INNER JOIN "+"Lectures"+" ON "+"Lesson"+"."+"_id"+" = "+"Lectures"+"."+"lesson_id"+" WHERE "
                + "module_id"+"=?";

        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(CourseId)});
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    CourseModule courseModule=new CourseModule();
                    courseModule.setCoursemoduleid(cursor.getString(cursor.getColumnIndex("_id")));
                    courseModule.setLecturetype(cursor.getString(cursor.getColumnIndex("lecture_type")));
                    courseModule.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    courseModule.setCourseid(cursor.getString(cursor.getColumnIndex("module_id")));
                    courseModules.add(courseModule);
                }while(cursor.moveToNext());
            }
        }

        cursor.close();

        return courseModules;
    }
}
