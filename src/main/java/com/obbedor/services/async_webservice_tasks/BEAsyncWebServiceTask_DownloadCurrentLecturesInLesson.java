/*
 * Downloads each lecture in a map of file name to URL into a directory and reports progress
 * through a caller-supplied ProgressDialog. doInBackground picks the download URL for each entry:
 * a "::" value goes through BEUtils, an amazonaws.com value gets a signed share URL on a helper
 * thread, and anything else is used as given. It then streams the file to disk. A file whose
 * extension is a supported video type has its duration written to the content database, and is
 * then replaced by an AES-encrypted copy whose key is also stored there. The fields mFileName,
 * mIsVideo, flag and mHasErrorOccured carry state from the background loop to onProgressUpdate and
 * onPostExecute, which tells the response interface whether the download succeeded.
 */
package com.obbedor.services.async_webservice_tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbedor.AWS.AWSKeys;
import com.obbedor.AWS.S3Utils;
import com.obbedor.Adapter.TopicDownloadListAdapter_ResponseInterface;
import com.obbedor.R;
import com.obbedor.database.ContentDBSQLiteOpenHelper;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads currently running lesson's lectures
 */
public class BEAsyncWebServiceTask_DownloadCurrentLecturesInLesson extends AsyncTask<String, String, String>
{
	private Activity 									mCurrentActivity = null;
	/**
	 * Keys are the file names saved under mDir; values are their download URLs.
	 */
	private HashMap<String, String>                     mLectureUrls = null;
	private String                                      flag;
	private File 										mDir = null;
	private ProgressDialog 								mProgressDialog = null;
	private String										mFileName = null;
	private String										mTopicName = null;
	private TopicDownloadListAdapter_ResponseInterface  mTopicDownloadListAdapter_ResponseInterface = null;
	/**
	 * Set to 1 while the current file is a supported video type; onProgressUpdate reads it to pick
	 * the encrypting or the downloading message.
	 */
	private int											mIsVideo = 0;
	private int										    mTopicID = -1;
	private int											mLectureID = -1;
	/**
	 * Set by the S3 helper thread, by a failed rename or by any exception, and never reset here,
	 * so onPostExecute treats any of these as failure.
	 */
	private boolean                                     mHasErrorOccured = false;
    String                                              mProgressDialogPrefixMessage = null;
    /**
     * Kept as a field rather than a local so the S3 helper thread's Runnable can read and replace
     * it.
     */
    String                                              fileURL = null;

	/*
	 * Constructor
	 */
	public BEAsyncWebServiceTask_DownloadCurrentLecturesInLesson(Activity inActivity,
															      HashMap<String, String> inLectureUrls,
                                                                   File inDir, String inTopicName,
                                                                   ProgressDialog inProgressDialog,
                                                                   String inProgressDialogPrefixMessage,
																   TopicDownloadListAdapter_ResponseInterface inResponseInterface,
																   int inTopicID,int inLectureID)
	{
		mCurrentActivity = inActivity;
		mLectureUrls  = inLectureUrls;
		mDir = inDir;
		mTopicName = inTopicName;
		mProgressDialog = inProgressDialog;
		mTopicDownloadListAdapter_ResponseInterface = inResponseInterface;
		mTopicID = inTopicID;
		mLectureID = inLectureID;
        mProgressDialogPrefixMessage = inProgressDialogPrefixMessage;
		
		return;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Keeps the screen on while the download runs; this class does not clear the flag itself.
		mCurrentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mProgressDialog.setMessage(mProgressDialogPrefixMessage+mCurrentActivity.getResources().getString(R.string.initiating_installation_of_topic) + mTopicName);
		return;
	}

	@Override
	protected String doInBackground(String... topic_urls)
	{
	    //To-Do: why no separate thread for each lecture
		try
		{
			DefaultHttpClient httpClient=new DefaultHttpClient();
	        // An empty map skips the network entirely; onPostExecute then deletes mDir and shows
	        // the no-data toast.
	        if(mLectureUrls.isEmpty()) 
			{
				flag = mCurrentActivity.getResources().getString(R.string.no_data_to_download);
				return null;
			}
			else 
			{
				for (Map.Entry<String, String> entry : mLectureUrls.entrySet())
				{
					mIsVideo = 0;
					mFileName = entry.getKey();
					// The extension is the text after the last dot, so "intro.mp4" gives "mp4";
					// with no dot, lastIndexOf returns -1 and the whole name is used.
					String mFileExtension = mFileName.substring(mFileName.lastIndexOf(".")+1, mFileName.length());

					fileURL = entry.getValue();
					Log.d("befor@@@downloadurl",fileURL);
					if (fileURL.contains("::")) {
                        fileURL = BEUtils.getMp4Url(fileURL);
						Log.d("afterspliting@@",fileURL);
					} else if (fileURL.contains("amazonaws.com")) {
						Log.d("inside@@@@","insideAWS");
						// Cuts the URL at the last "&forcedownload"; if that marker is absent,
						// substring throws and the outer catch records an error.
						fileURL = fileURL.substring(0, fileURL.lastIndexOf("&forcedownload"));
						// BUCKET_NAME is a shared static, set here from the path between the
						// bucket prefix segment and the last slash, before S3Utils builds the
						// signed URL.
						AWSKeys.BUCKET_NAME = fileURL.substring(fileURL.lastIndexOf("bodhilms/"), fileURL.lastIndexOf("/"));
						// The signing call runs on its own thread, and join() blocks until it
						// ends, so fileURL holds the signed URL (or mHasErrorOccured is set)
						// before the request is built.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
                                try {
                                    fileURL = S3Utils.generates3ShareUrl(mCurrentActivity, fileURL);
                                    Log.d("urlfromS3@@@",fileURL);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHasErrorOccured = true;
                                }
                            }
						});
						thread.start();
						thread.join();
						if (mHasErrorOccured)
							throw new IOException("No signed link for " + mFileName);
						Log.d("afterspliting@@",fileURL);
                    }  else {
						fileURL = entry.getValue();
					}
					Log.d("downloadingurl######",fileURL);
					// The file is saved under mDir with the map key as its name, and an existing
					// file of that name is overwritten.
					File file = new File(mDir + "/" + mFileName); 
					HttpGet download_request = new HttpGet(fileURL);
					
					HttpResponse response = httpClient.execute(download_request);
					// Any status other than 200 aborts the whole loop; lectures saved earlier stay
					// on disk.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + mFileName);

					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fos = new FileOutputStream(file);
					// getContentLength returns -1 when the length is unknown, and the check below
					// then skips progress updates. For example, 51200 of 204800 bytes publishes
					// "25".
					int lenghtOfFile = (int) entity.getContentLength();
					byte[] buffer = new byte[1024];
					int len1 = 0;
					long total = 0;
					while ((len1 = is.read(buffer)) != -1) 
					{
						total += len1;
						if (lenghtOfFile > 0)
							publishProgress(""+(int)((total*100)/lenghtOfFile));
						fos.write(buffer, 0, len1);
					}
					fos.flush();
					fos.close();
					is.close();

					System.out.println("update file status " + mFileName);
					ContentDBSQLiteOpenHelper db = CommonInfo.getInstance().getContentDBHelper();
					if (BEUtils.getSupportedVideoTypesArrayList().contains(mFileExtension))
					{
						mIsVideo = 1;
						// read duration of downloaded video
						MediaMetadataRetriever retriever = null;
						try 
						{
							retriever = new MediaMetadataRetriever();
							// On API 14 and above the path is passed with an empty header map;
							// older versions use the plain path overload.
							if (Build.VERSION.SDK_INT >= 14)
								retriever.setDataSource(Uri.fromFile(new File(file.toString())).getPath().toString(), new HashMap<String, String>());
							else
								retriever.setDataSource(file.getPath());
							String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							long timeInmillisec = Long.parseLong( time );
							// For example, 3725000 ms gives 3725 s, then hours 1, minutes 2 and
							// seconds 5, stored as "02:05"; the hours are not included in the
							// string.
							long duration = timeInmillisec / 1000;
							long hours = duration / 3600;
							long minutes = ( duration - hours * 3600 ) / 60;
							long seconds = duration - ( hours * 3600 + minutes * 60 );
							String minutesString = "" + minutes;
							String secondsString = "" + seconds;
							if ( minutes < 10 )
								minutesString = "0" + minutes;
							if ( seconds < 10 )
								secondsString = "0" + seconds;
							String video_duration = "" + minutesString + ":" + secondsString;
							db.updateVideoLength(video_duration, mFileName);
						}
						catch (Exception ex) 
						{
							// A metadata failure only prints its message, and encryption still
							// goes ahead.
							System.out.println(ex.getMessage());
						}
						finally 
						{
							retriever.release();
						}
						// Encrypt file
						// create files
                        FileInputStream fis = new FileInputStream(new File(file.toString()));
						File infile =file; 
						File outfile =new File(mDir + "/enc_" + mFileName); 
						if(!outfile.exists())
							outfile.createNewFile();
						fos = new FileOutputStream(outfile);
						// create encrypt with cipher
						Cipher encipher =Cipher.getInstance("AES");
						KeyGenerator kgen = KeyGenerator.getInstance("AES");
						SecretKey skey=kgen.generateKey();
						byte[] key =skey.getEncoded();
						// store it in DB
						String encoded_key=Base64.encodeToString(key, Base64.DEFAULT);
						encipher.init(Cipher.ENCRYPT_MODE,skey);
						CipherInputStream cis =new CipherInputStream(fis,encipher);
						db.updateVideoENcryption(encoded_key, mFileName);
						buffer=new byte[1024];
						// Reading through the CipherInputStream encrypts the plain file chunk by
						// chunk into the enc_ copy.
						while ((len1 = cis.read(buffer))!=-1)
						{
							fos.write(buffer,0,len1);
						}
						fos.flush();
						fos.close();
						cis.close();
						// file encryption successfull, delete original
						deleteFile(infile);
						//rename filename
						File oldfile =new File(mDir + "/enc_" + mFileName); 
						File newfile =new File(mDir + "/" + mFileName); 
						if(oldfile.renameTo(newfile))
							flag = "download completed";
						else
						{
							flag = "error";
							mHasErrorOccured = true;
						}
					}
				}
				// flag is set here after every entry, so onPostExecute relies on mHasErrorOccured
				// to detect a failed rename.
				flag = "download completed";
				httpClient.getConnectionManager().shutdown();
		 }		
		return null;
		}
		catch(Exception e)
		{
			// Any exception stops the remaining lectures, and onPostExecute reports failure.
			mHasErrorOccured = true;
			flag = "error";
			return null;
		}
	}
	
	@Override
	protected void onProgressUpdate(String... progress)
	{
		if (mIsVideo == 1)
			mProgressDialog.setMessage(mProgressDialogPrefixMessage +"Encrypting...\nLecture Name : " + mFileName);
		else
			mProgressDialog.setMessage(mProgressDialogPrefixMessage +"Downloading...\nLecture Name : " + mFileName + "\nProgress : " + progress[0] +" %");
		return;
	}

	@Override
	protected void onPostExecute(String results)
	{
		boolean isLecturesDownloaded = false;
		// This branch matches the early return in doInBackground for an empty map.
		if(mLectureUrls.isEmpty())
		{
			deleteFile(mDir);
			Toast.makeText(mCurrentActivity, mCurrentActivity.getResources().getString(R.string.no_data_to_download), Toast.LENGTH_LONG).show();
		}
		else if(flag.equalsIgnoreCase("download completed") && mHasErrorOccured == false) 
		{
			mProgressDialog.setMessage(mProgressDialogPrefixMessage + "Progress: 0%");
			isLecturesDownloaded = true;
		}
		else if(mHasErrorOccured)
		{
			mProgressDialog.setMessage(mProgressDialogPrefixMessage + "Progress: 0%");
		}
		// The callback runs on every path with mLectureID, and it gets true only from the success
		// branch.
		mTopicDownloadListAdapter_ResponseInterface.processOnCurrentDownloadLectureEnded(mLectureID, isLecturesDownloaded);
		return;
	}

	/**
	 * Deletes a directory's children first and then the directory; any exception, such as a null
	 * listFiles result, is swallowed.
	 */
	public void deleteFile(File f)
	{
		try
		{
			if(f.isDirectory()) 
			{
				for(File child:f.listFiles())
					deleteFile(child);
				f.delete();
			}
			else
				f.delete();
		}
		catch(Exception e)
		{
			return;
		}
	}
}
