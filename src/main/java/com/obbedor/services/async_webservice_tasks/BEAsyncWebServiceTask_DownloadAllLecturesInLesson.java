/*
 * Downloads every lecture file named in a file-name-to-URL map into one folder on the background
 * thread, and reports percentage progress to a shared dialog. Each URL is first rewritten: ones
 * containing "::" go through BEUtils.getMp4Url, and ones on amazonaws.com are trimmed and swapped
 * for a signed link fetched on a helper thread. Files with a supported video extension get their
 * duration and a freshly generated AES key saved in the content database. The plain file is then
 * replaced on disk by an encrypted copy. The fields flag and mHasErrorOccured carry the outcome to
 * onPostExecute, which reports it to the response interface under the topic ID.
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
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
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
 * AsyncTask, to download all lectures, in a lesson
 */
public class BEAsyncWebServiceTask_DownloadAllLecturesInLesson extends
		AsyncTask<String, String, String> {
	private Activity mCurrentActivity;
	private HashMap<String, String> mLectureUrls;
	private ProgressDialog mProgressDialog;
	private String flag, mFileName;
	private File mDir;
	private String mTopicName;
	/**
	 * Receives exactly one processOnLecturesForOneTopicDownloadEnded call per run, from
	 * onPostExecute.
	 */
	private TopicDownloadListAdapter_ResponseInterface mTopicDownloadListAdapter_ResponseInterface; // response
																									// interface
																									// will
																									// be
																									// the
																									// adapater
	private int mTopicID;
	/**
	 * Set to 1 once the current file is known to be a video; onProgressUpdate reads it to choose
	 * the encrypting or downloading text.
	 */
	private int mIsVideo = 0;
	private boolean mHasErrorOccured = false;
    String mProgressDialogPrefixMessage=null;

	public BEAsyncWebServiceTask_DownloadAllLecturesInLesson(
			Activity activity, HashMap<String, String> urls, File f,
			String name, ProgressDialog pd,String inProgressDialogPrefixMessage,
			TopicDownloadListAdapter_ResponseInterface inResponseInterface,
			int inTopicID) {
		super();
		this.mCurrentActivity = activity;

		this.mLectureUrls = urls;
		this.mDir = f;
		this.mTopicName = name;
		this.mProgressDialog = pd;
		this.mTopicDownloadListAdapter_ResponseInterface = inResponseInterface;
		this.mTopicID = inTopicID;
        this.mProgressDialogPrefixMessage=inProgressDialogPrefixMessage;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Keeps the screen on while lectures download and encrypt.
		mCurrentActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mProgressDialog.setMessage(mProgressDialogPrefixMessage+mCurrentActivity.getResources()
				.getString(R.string.initiating_installation_of_topic)
				+ mTopicName);
	}

	/**
	 * A field rather than a local, so the anonymous Runnable below can reassign it.
	 */
	String fileURL = null;

	@Override
	protected String doInBackground(String... params) {
		try {

			HttpGet request = null;
			MediaMetadataRetriever retriever = null;
			// One client serves every lecture and is shut down only after the whole loop finishes
			// without an exception.
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			if (!(mLectureUrls.isEmpty())) {

				for (Iterator<Map.Entry<String, String>> it = mLectureUrls
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> pairs = (Map.Entry<String, String>) it
							.next();
					mIsVideo = 0;
					mFileName = pairs.getKey();
					// Text after the last dot, e.g. "intro.mp4" gives "mp4"; a name with no dot
					// yields the whole name, because lastIndexOf returns -1.
					String mExtension = mFileName.substring(
							mFileName.lastIndexOf(".") + 1, mFileName.length());

					fileURL = pairs.getValue();

					if (fileURL.contains("::")) {
						fileURL = BEUtils.getMp4Url(fileURL);
						Log.d("afterspliting@@", fileURL);
					} else {
						if (fileURL.contains("amazonaws.com")){
							Log.d("inside@@@@", "insideAWS");
							// Drops everything from "&forcedownload" on, e.g.
							// ".../a.mp4&forcedownload=1" becomes ".../a.mp4". Without that
							// marker, substring throws and the outer catch ends the run as an
							// error.
							fileURL = fileURL.substring(0,
									fileURL.lastIndexOf("&forcedownload"));
							// Stored in the static AWSKeys.BUCKET_NAME before the signed link is
							// requested.
							AWSKeys.BUCKET_NAME = fileURL
									.substring(
											fileURL.lastIndexOf("bodhilms/"),
											fileURL.lastIndexOf("/"));
						// join() blocks until the helper thread finishes, so the fileURL it
						// assigned is visible here. A failure sets mHasErrorOccured, and the
						// IOException below then stops all remaining lectures.
						Thread threadToGetSharedUrl = new Thread(
								new Runnable() {
									@Override
									public void run() {
										try {
											fileURL = S3Utils
													.generates3ShareUrl(
															mCurrentActivity,
															fileURL);
											Log.d("urlfromS3@@@", fileURL);

										} catch (Exception e) {
											e.printStackTrace();
											mHasErrorOccured = true;
										}
									}
								});
						threadToGetSharedUrl.start();
						threadToGetSharedUrl.join();
						if (mHasErrorOccured)
							throw new IOException("No signed link for " + mFileName);

						Log.d("afterspliting@@", fileURL);
					} else {
						fileURL = pairs.getValue();
					}
					}

					Log.d("downloadingurl######", fileURL);
					// resolveInDownloadDir throws if the name would land outside mDir.
					File file = resolveInDownloadDir(mFileName);
					request = new HttpGet(fileURL);
					HttpResponse mResponse = mHttpClient.execute(request);
					// Any status other than 200 aborts the whole loop through the outer catch.
					if (mResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new IOException("HTTP " + mResponse.getStatusLine().getStatusCode() + " for " + mFileName);
					HttpEntity mEntity = mResponse.getEntity();
					InputStream mContent = mEntity.getContent();
					OutputStream mOutputStream = new FileOutputStream(file);
					// getContentLength is -1 when the length is unknown; the check below then
					// skips progress updates entirely.
					int lenghtOfFile = (int) mEntity.getContentLength();
					byte data[] = new byte[1024];
					long total = 0, count;

					while ((count = mContent.read(data)) != -1) {
						total += count;
						// fetching progress
						if (lenghtOfFile > 0)
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						mOutputStream.write(data, 0, (int) count);
					}
					mOutputStream.flush();
					mOutputStream.close();
					mContent.close();
					System.out.println("update file status " + mFileName);
					final ContentDBSQLiteOpenHelper mContentDBSQLiteOpenHelper = CommonInfo
							.getInstance().getContentDBHelper();
					// Videos are recognised only by extension; other files are left as downloaded.
					if (BEUtils.getSupportedVideoTypesArrayList().contains(
							mExtension)) {
						mIsVideo = 1;
						try {
							retriever = new MediaMetadataRetriever();
							if ((Build.VERSION.SDK_INT) >= 14) {
								File videoFile = new File(file.toString());
								Uri videoFileUri = Uri.fromFile(videoFile);
								retriever.setDataSource(videoFileUri
										.getPath().toString(),
										(Map<String, String>) new HashMap<String, String>());
							} else {
								retriever.setDataSource(file.getPath());
							}

							String time = retriever
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

							// Milliseconds to whole seconds, e.g. "3725000" gives 3725 s, so 1
							// hour, 2 minutes and 5 seconds, stored as "02:05". Hours are not part
							// of the stored string.
							long timeInmillisec = Long.parseLong(time) / 1000;
							long hours = timeInmillisec / 3600;
							long minutes = (timeInmillisec - hours * 3600) / 60;
							long seconds = timeInmillisec
									- (hours * 3600 + minutes * 60);
							String mins = "" + minutes;
							String secs = "" + seconds;
							if (minutes < 10)
								mins = "0" + minutes;
							if (seconds < 10)
								secs = "0" + seconds;

							String video_duration = mins + ":" + secs;

							mContentDBSQLiteOpenHelper.updateVideoLength(
									video_duration, mFileName);

						} catch (Exception ex) {
							// A failed duration read is only printed; encryption of the same file
							// still follows.
							System.out.println(ex.getMessage());

						} finally {
							retriever.release();

						}
						FileInputStream fileInputStream = null; // object of
																// fileInputStream
																// class
						fileInputStream = new FileInputStream(new File(
								file.toString()));

						// The encrypted copy is written beside the original under an "enc_"
						// prefix.
						File outfile = resolveInDownloadDir("enc_"
								+ mFileName);// to create new file of
												// encrypted video
						if (!outfile.exists()) {
							outfile.createNewFile();
						}

						OutputStream outstream = null; // object of
														// outputStream
														// class
						outstream = new FileOutputStream(outfile);

						Cipher encipher = Cipher
								.getInstance("AES");
						KeyGenerator keyGen = KeyGenerator
								.getInstance("AES");
						// A new random key is made per video and stored Base64-encoded against the
						// file name, so the file can only be decrypted with that database row.
						SecretKey skey = keyGen.generateKey();
						byte[] key = skey.getEncoded();
						String encoded_key = Base64.encodeToString(key,
								Base64.DEFAULT);
						encipher.init(Cipher.ENCRYPT_MODE, skey);
						CipherInputStream cis = new CipherInputStream(
								fileInputStream, encipher); // read
															// encrypted
															// and stored in
															// this
															// variable

						mContentDBSQLiteOpenHelper.updateVideoENcryption(
								encoded_key, mFileName);

						byte[] buffer = new byte[1024];
						int len = 0;
						// CipherInputStream encrypts while it reads the plain file, so the output
						// holds only ciphertext.
						while ((len = cis.read(buffer)) != -1) {

							outstream.write(buffer, 0, len);

						}
						outstream.flush();
						outstream.close();
						cis.close();
						// The plain file is deleted and the encrypted copy renamed to the original
						// name, so only ciphertext stays under that name.
						deleteFile(file);
						boolean success = false;
						File oldfile = resolveInDownloadDir("enc_"
								+ mFileName);
						File newfile = resolveInDownloadDir(mFileName);
						boolean flag = oldfile.renameTo(newfile);
						if (flag) {
							success = true;
						}
						if (success) {
							this.flag = "download completed";

						} else {
							// A failed rename marks the run as failed but lets the loop go on to
							// the next lecture.
							this.flag = "error";
							mHasErrorOccured = true;
						}

					}

				}
				// Reached after every lecture; whether the run succeeded then rests only on
				// mHasErrorOccured.
				this.flag = "download completed";

			} else {
				this.flag = mCurrentActivity.getResources().getString(
						R.string.no_data_to_download);
			}
			mHttpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			// Stops at the lecture that failed; files already written remain in mDir.
			mHasErrorOccured = true;
			flag = "error";
		}

		return null;
	}

	/**
	 * Runs on the UI thread for each publishProgress call made during the byte-copy loop.
	 */
	protected void onProgressUpdate(String... progress) {
		// setting progress percentage

		if (mIsVideo == 1) {
			mProgressDialog.setMessage(mProgressDialogPrefixMessage+ "Encrypting..." + "\n\n"
					+ "Topic Name:"
					+ mTopicName
					+ "\n\n"
					+ "Lecture Name : " + mFileName);
		} else {
			mProgressDialog.setMessage(mProgressDialogPrefixMessage+ "Downloading..." + "\n\n"
					+ "Topic Name : " + mTopicName + "\n\n" + "Lecture Name : "
					+ mFileName + "\n\n" + "Progress" + " : " + progress[0]
					+ " %");
		}

	}

	/**
	 * Method which will be called after all the lectures in the lesson
	 * has been installed (or install has failed)
	 */
	protected void onPostExecute(String result) {

		// Both branches notify the response interface once with mTopicID. An empty map also
		// deletes the whole download folder.
		if (!(mLectureUrls.isEmpty())) {
			boolean isLecturesDownloaded = false;
			// Success needs both the completed flag and no error recorded anywhere in the run.
			if (flag.equalsIgnoreCase("download completed") && !(this.mHasErrorOccured)) { // if the
																		// download
																		// is
																		// successful
				mProgressDialog
						.setMessage(mProgressDialogPrefixMessage + "Progress: 0%"); // setting
																		// progress
																		// to
																		// 0
				isLecturesDownloaded = true;
			} else {
				if (this.mHasErrorOccured) { // download has erros, while
												// downloading
					mProgressDialog.setMessage(mProgressDialogPrefixMessage+ "Progress: 0%");
				}
			}
			this.mTopicDownloadListAdapter_ResponseInterface
					.processOnLecturesForOneTopicDownloadEnded(mTopicID, isLecturesDownloaded);

		} else {
			deleteFile(mDir);
			// when there are no lessons to be downloaded
			Toast
					.makeText(
							mCurrentActivity,
							mCurrentActivity.getResources().getString(
									R.string.no_data_to_download),
							Toast.LENGTH_LONG).show();
							this.mTopicDownloadListAdapter_ResponseInterface
							.processOnLecturesForOneTopicDownloadEnded(mTopicID, false);
		}

	}

	/**
	 * Builds the file for a lecture name inside the download folder
	 */
	private File resolveInDownloadDir(String name) throws IOException {
		// Canonical paths resolve "..", so a name like "../x.mp4" escapes mDir and is rejected.
		// Adding the trailing separator stops a sibling folder such as "lessons2" from matching
		// "lessons".
		File file = new File(mDir + "/" + name);
		String basePath = mDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid lecture file name: " + name);
		}
		return file;
	}

	/**
	 * function to delete file
	 * 
	 * @param path
	 */
	public void deleteFile(File path) {

		try {
			// Deletes folders depth-first, so each folder is empty when it is removed; any
			// exception, including a null listFiles result, is swallowed.
			if (path.isDirectory()) {
				File f[] = path.listFiles(); // start listing all the files
				for (File file1 : f) {
					deleteFile(file1); // delete all files recursively
				}

				path.delete(); // delete the folder at the end

			} else {
				path.delete(); // delete the file
			}
		} catch (Exception exception) {

		}
	}

}
