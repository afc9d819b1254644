/*
 * Static helpers that lay out downloaded course files under the app's external files directory,
 * delete them while clearing the stored key for each deleted video, and read download and read
 * state from CommonInfo's content and user databases and from shared preferences. Course status is
 * built up in layers: topic download checks and topic read checks feed
 * getDownloadedCourseCompletedStatus, and isPostQuiz feeds isPreQuizAttempted. The class also
 * holds the staging flag and server address override that BEWebServices reads, the entity reader
 * it delegates to, and the splitting of "::"-joined file URLs.
 */
package com.obbedor.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.obbedor.database.LectureDetail;
import com.obbedor.database.SupportedFile;
import com.obbedor.database.TopicDetail;
import com.obbedor.utility.CommonInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;

public class BEUtils {
	
	/**
	 * Read by BEWebServices on each address lookup, so changing it affects the next request
	 * address.
	 */
	public static boolean isStaging = false;

	/**
	 * With the system property obbedor.server set (for example http://127.0.0.1:8080), a server
	 * address keeps its path but goes to that host; without it the address stays as it is.
	 */
	public static String serverAddress(String inAddress) {
		String server = System.getProperty("obbedor.server");
		if (server == null) {
			return inAddress;
		}
		return server + inAddress.replaceFirst("^[a-z]+://[^/]+", "");
	}
	
	/**
	 * Both cases are listed because contains() matches exactly; "Mp4" matches none of the entries.
	 */
	private static ArrayList<String> supportedVideoTypeExtensions = new ArrayList<String>(Arrays.asList("mp4", "MP4", "3gp", "3GP", "mpg", "MPG", "mpeg", "MPEG", "avi", "AVI", "flv", "FLV", "wmv", "WMV", "mkv", "MKV"));
	private static ArrayList<String> supportedWebURLTypeExtensions = new ArrayList<String>(Arrays.asList("html", "HTML", "htm", "HTM"));
	private static ArrayList<String> supportedEBookTypeExtensions = new ArrayList<String>(Arrays.asList("pdf", "PDF"));
	
	// Get the basepath for the app to store files
	public static String getBasePath(Context inContext) {
		
		// Ends with "/", so callers appending "/Module_3" get ".../asha//Module_3".
		// getExternalFilesDir returns null when external storage is unavailable, and the call then
		// throws a NullPointerException.
		return inContext.getExternalFilesDir(null).getAbsolutePath() + "/asha/";
	}
	
	// Get the path for storing images
	public static String getImagePath(Context inContext) {
		
		return inContext.getExternalFilesDir(null).getAbsolutePath() + "/asha/images";
	}
	
	/**
	 * The three getters return the shared lists themselves, so a caller's change to one affects
	 * every later lookup.
	 */
	public static ArrayList<String> getSupportedVideoTypesArrayList() {
		
		return supportedVideoTypeExtensions;
	}

	public static ArrayList<String> getSupportedWebURLTypesArrayList() {

		return supportedWebURLTypeExtensions;
	}

	public static ArrayList<String> getSupportedEBookTypesArrayList() {

		return supportedEBookTypeExtensions;
	}

	public static boolean isInternetConnectionAvailable(Context inContext) {
		
		ConnectivityManager connectivity = (ConnectivityManager)inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any listed network reports CONNECTED, and false if there is no
        // service, no list or no connected entry.
        if (connectivity != null) 
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) 
                for (int i = 0; i < info.length; i++) 
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) 
                    {
                        return true;
                    }
        }
        return false;
	}
	
	/**
	 * Reads the whole entity in 4096-byte chunks until read() returns -1, closes it and decodes
	 * the bytes as UTF-8.
	 */
	public static String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException 
	{

		InputStream in = entity.getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 1;
        // The loop ends on any read result of zero or less, which for this 4096-byte buffer means
        // end of stream.
        while (n>0) {
            byte[] b = new byte[4096];
            n =  in.read(b);
            if (n>0) out.write(b, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
	
	public static boolean deleteDownloadedTopicWithAllLectures(Context inContext, int inModuleID, int inTopicID) {
		
		// Removing the whole lesson directory also goes through deleteFile's per-child key reset
		// for video files.
		File internalPath = new File(getBasePath(inContext) + "/Module_" + inModuleID + "/Lesson_" + inTopicID);
		return deleteFile(internalPath);
	}
	
	/**
	 * Deletes the files of one lecture from its lesson directory, which keeps the other lectures'
	 * files.
	 */
	public static boolean deleteDownloadedSingleLecture(Context inContext, int inModuleID, int inTopicID, int inLectureID) {
	
		File internalPath;
		boolean success = true;
		
		// Uses the first row returned for the lecture ID; an empty result throws
		// IndexOutOfBoundsException before anything is deleted.
		for (SupportedFile supportedFile : CommonInfo.getInstance().getContentDBHelper().getLectureDetailByID(inLectureID).get(0).mSupportedFiles) {
			internalPath = new File(getBasePath(inContext) + "/Module_" + inModuleID + "/Lesson_" + inTopicID + "/" + supportedFile.mFileName);
			// Needed here because deleteFile only resets keys for the children of a directory, not
			// for a file passed to it directly.
			if(internalPath.getPath().endsWith(".mp4") == true) {
			
				// A removed video's key is dropped, as when its folder is deleted.
				CommonInfo.getInstance().getContentDBHelper().updateVideoENcryption("empty", supportedFile.mFileName);
			}
			
			// deleteFile comes first so it still runs after an earlier failure; with success
			// first, && would skip the remaining deletions.
			success = deleteFile(internalPath) && success;
		}
		return success;
	}

	public static boolean deleteFile(File file) {
		
		boolean success = false;
		try {
			
			if (file.isDirectory()) {
				// listFiles returns null for an unreadable directory, and the loop then throws;
				// the catch turns that into a false result.
				File[] child = file.listFiles();
				
				for (File currentFile : child) 
				{
					String currentFilePath = currentFile.getName();
					// Takes everything after the first dot, e.g. "lesson1.mp4" gives "mp4" and
					// matches, but "a.b.mp4" gives "b.mp4" and does not.
					String fileExtension = currentFilePath.substring(currentFilePath.indexOf(".") + 1, currentFilePath.length());
					
					if(getSupportedVideoTypesArrayList().contains(fileExtension))
					{
						CommonInfo.getInstance().getContentDBHelper().updateVideoENcryption("empty", currentFile.getName());
					}
					
					deleteFile(currentFile);
				}
				// Runs after the loop because a directory can only be removed once it is empty.
				file.delete();
			} else {
				file.delete();
			}
			
			// Set whenever no exception was thrown; the results of File.delete() are not checked.
			success = true;
		} catch (Exception e) {
			
		}

		return success;
	}
	
	public static void deleteInternalFile(int inModuleID, int inLessonID, Context inContext) {
	
		// Works on the app's internal "decrypted" tree, separate from the external base path, and
		// ignores deleteFile's result.
		File internalPath = new File(inContext.getFilesDir().getAbsolutePath() + File.separator + "decrypted" + File.separator + "Module_" + inModuleID + File.separator + "Lesson_" + inLessonID );
		
		deleteFile(internalPath);				
	}
	
	// QuestionBank utility functions
	public static boolean isQuestionBankForCourseDownloaded(Activity inActivity, int inModuleID) {
		
		// Returns true if the question bank is downloaded for the course
    	SharedPreferences mcqPreferences = inActivity.getSharedPreferences("question_bank_details", 0);
    	@SuppressWarnings("unused")
		SharedPreferences.Editor edit = mcqPreferences.edit();
    	
    	// Reads the key that setQuestionBankForCourseDownloaded writes; a course never marked
    	// reads as false.
    	return mcqPreferences.getBoolean("question_bank_downloaded_" + inModuleID, false);
	}
	
	public static void setQuestionBankForCourseDownloaded(Activity inActivity, int inModuleID) {
		
		// Mark the question bank for the course as downloaded
		SharedPreferences mcqPreferences = inActivity.getSharedPreferences("question_bank_details", 0);
    	SharedPreferences.Editor edit = mcqPreferences.edit();
    	
    	edit.putBoolean("question_bank_downloaded_" + inModuleID, true);
    	// commit() writes synchronously, so an isQuestionBankForCourseDownloaded call right after
    	// it sees true.
    	edit.commit();  
	}
	
	public static boolean isAllLecturesInTopicDownloaded(Activity inActivity, int inModuleID, int inTopicID) {
		
		boolean success = false;
		
		// Quiz-only topics have no files of their own, so they count as downloaded once the
		// course's question bank is.
		if(CommonInfo.getInstance().getContentDBHelper().doesTopicHasQuizTypeContentOnly(inTopicID) == true) {
		
			success = isQuestionBankForCourseDownloaded(inActivity, inModuleID);
		} else {

			HashMap<String, String>lecture_urls = CommonInfo.getInstance().getContentDBHelper().getFileURL(inTopicID, CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);
			
			File internalPath = new File(getBasePath(inActivity) + "/Module_" + inModuleID + "/Lesson_" + inTopicID);
			if(internalPath.exists() == true) {
			
				// Compares counts only, e.g. 3 URLs and 3 directory entries gives true, while 3
				// URLs and 2 entries gives false; the names themselves are not matched.
				if(lecture_urls.size() == internalPath.listFiles().length) {
				
					success = true;
				} else {
				
					if(internalPath.listFiles().length == 0) {
					
					}
				}
			}
		}
		
		return success;
	}
	
	public static float dipToPixels(Context context, float dipValue) {
	    
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // Scales by screen density, e.g. 16 dp on a density-2.0 display gives 32 px.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	public static boolean isAllLecturesOFTopicRead(int inUserID, int inTopicID) {
		
		ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(inTopicID);
		ArrayList<Integer> readLectureIds = CommonInfo.getInstance().getUserDBHelper().getReadLectures(inUserID);
		boolean isCurrentLectureRead = false;
		
		// Returns false at the first lecture missing from the user's read list; a topic with no
		// lectures returns true.
		for(int i = 0; i < lectureDetails.size(); i++) {
			
			isCurrentLectureRead = false;
			for(int j = 0; j < readLectureIds.size(); j++) {
				
				if(lectureDetails.get(i).mID == readLectureIds.get(j)) {
					
					isCurrentLectureRead = true;
					break;
				}
			}
			
			if(isCurrentLectureRead == false) {
				
				return false;
			}
		}
		
		return true;
	}
	
	public static BEUserCourseCompletedStatus getDownloadedCourseCompletedStatus(Activity inActivity, int inUserID, int inCourseID) {
	
		ArrayList<TopicDetail> topicDetails = CommonInfo.getInstance().getContentDBHelper().getAllTopicsDetail(inCourseID);
		ArrayList<TopicDetail> downloadedTopicDetails = new ArrayList<TopicDetail>();
		int i;
		
		// The course ID is passed as the module ID, which matches the Module_ directory used by
		// the download check.
		for(i = 0; i < topicDetails.size(); i++) {
		
			if(BEUtils.isAllLecturesInTopicDownloaded(inActivity, inCourseID, topicDetails.get(i).mID) == true) {
			
				downloadedTopicDetails.add(topicDetails.get(i));
			}
		}
		
		// Counts downloaded topics, not lectures.
		int totalDownloadLectures = downloadedTopicDetails.size();
		int totalDownloadedLecturesRead = 0;
		
		for(i = 0; i < downloadedTopicDetails.size(); i++) {
			
			if(BEUtils.isAllLecturesOFTopicRead(inUserID, downloadedTopicDetails.get(i).mID) == true) {
			
				totalDownloadedLecturesRead++;
			}
		}
		
		// With no downloaded topics both counts are 0, giving NotStarted; e.g. 2 of 4 fully read
		// gives InProgress and 4 of 4 gives Completed.
		if(totalDownloadedLecturesRead == 0) {
		
			return BEUserCourseCompletedStatus.eBEUserCourseCompletedStatus_NotStarted;
		} else if(totalDownloadedLecturesRead < totalDownloadLectures) {
			
			return BEUserCourseCompletedStatus.eBEUserCourseCompletedStatus_InProgress;
		} else {
			
			return BEUserCourseCompletedStatus.eBEUserCourseCompletedStatus_Completed;
		}
	}
	
	public static boolean isPostQuiz (int inCourseID, int inTopicID, int inLectureID) {
		
		ArrayList<TopicDetail> topicDetails = CommonInfo.getInstance().getContentDBHelper().getAllTopicsDetail(inCourseID);
		if(topicDetails.size() > 0) {
		
			TopicDetail lastTopicDetail = topicDetails.get((topicDetails.size()) - 1);
			if(inTopicID == lastTopicDetail.mID) {
			
				int lastQuizID = -1;
				ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(lastTopicDetail.mID);
				
				// No break, so lastQuizID ends as the last quiz in the topic's list; with no quiz
				// it stays -1 and only a lecture ID of -1 matches.
				for(int i = 0; i < lectureDetails.size(); i++) {
					
					if(lectureDetails.get(i).mType == com.obbedor.database.LectureType.eLectureType_Quiz) {
					
						lastQuizID = lectureDetails.get(i).mID;
					}
				}
				
				if(lastQuizID == inLectureID) {
				
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static boolean isPreQuizAttempted (int inCourseID) {
		
		ArrayList<TopicDetail> topicDetails = CommonInfo.getInstance().getContentDBHelper().getAllTopicsDetail(inCourseID);
		if(topicDetails.size() > 0) {

			TopicDetail firstTopicDetail = topicDetails.get(0);
			
			int firstQuizID = -1;
			ArrayList<LectureDetail> lectureDetails = CommonInfo.getInstance().getContentDBHelper().getAllLecturesDetail(firstTopicDetail.mID);
			
			for(int i = 0; i < lectureDetails.size(); i++) {
				
				if(lectureDetails.get(i).mType == com.obbedor.database.LectureType.eLectureType_Quiz) {
				
					firstQuizID = lectureDetails.get(i).mID;
					break;
				}
			}
			
			// Happens when the first topic is also the last and its first quiz is the last quiz;
			// this includes a single-topic course whose only topic has no quiz, where both IDs are
			// -1.
			if(BEUtils.isPostQuiz(inCourseID, firstTopicDetail.mID, firstQuizID) == true) {
				
				// This is postQuiz, means there is no prequiz/precourse
				return true;
			}
			
			// The current user's read lectures decide it, whatever user the caller has in mind.
			ArrayList<Integer> readLectureIds = CommonInfo.getInstance().getUserDBHelper().getReadLectures(CommonInfo.getInstance().getCurrentUserDetails().mID);
			boolean isPreQuizAttempted = false;
			
			for(int k = 0; k < readLectureIds.size(); k++) {
			
				if(firstQuizID == readLectureIds.get(k)) {
					
					isPreQuizAttempted = true;
				}
			}
			
			return isPreQuizAttempted;
		}
		// A course with no topics counts as attempted.
		return true;
	}
	
	public static String getMp4Url(String fileUrl) {

		String[] parts = fileUrl.split("::");
		String mp4 = "https://" + parts[1];

		return mp4;
	}

	public static String getVimeoUrl(String fileUrl) {

		// Returns the part before "::", or the whole string when there is no separator.
		String[] parts = fileUrl.split("::");
		String mp4 = parts[0];

		return mp4;
	}
}
