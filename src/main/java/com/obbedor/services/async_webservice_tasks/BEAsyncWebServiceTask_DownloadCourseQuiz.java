/*
 * Fetches a course's quiz question bank through an admin web-service GET request and stores each
 * question, its correct answers and its numbered answer choices in the content database.
 * onPreExecute shows a progress dialog and keeps the screen on. doInBackground parses the JSON and
 * writes the rows, then marks the bank downloaded. onPostExecute dismisses the dialog, shows a
 * toast if installation failed, and in every case starts BEAsyncWebServiceTask_GetTopicsInACourse
 * for the same module ID. mIsSuccessfullyInstalled becomes true only after every question has been
 * stored.
 */
package com.obbedor.services.async_webservice_tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbedor.Activity.DownloadLessonsInCourseActivity;
import com.obbedor.R;
import com.obbedor.database.AnswerChoiceDetail;
import com.obbedor.database.ContentDBSQLiteOpenHelper;
import com.obbedor.database.CorrectAnswer;
import com.obbedor.database.QuestionDetail;
import com.obbedor.database.QuestionType;
import com.obbedor.services.BEUtils;
import com.obbedor.services.BEWebServices;
import com.obbedor.services.BEWebServicesErrorCode;
import com.obbedor.services.BEWebServicesResult;
import com.obbedor.services.GenericProgressDialog;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This file is to perform download request of quiz json
 */
public class BEAsyncWebServiceTask_DownloadCourseQuiz extends
		AsyncTask<String, String, String> {
	private int mModuleID;
	private boolean mIsSuccessfullyInstalled = false;
	private String mCourseName;
	private GenericProgressDialog mProgressDialog;
	private Activity activity;

	public BEAsyncWebServiceTask_DownloadCourseQuiz(Activity mActivity,
			String inCourseName, int inModuleID) {
		super();
		this.activity = mActivity;
		this.mModuleID = inModuleID;
		this.mCourseName = inCourseName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Screen on
		mProgressDialog = GenericProgressDialog
				.createProgressDialog(
						activity,
						activity.getApplicationContext().getResources()
								.getString(R.string.quiz_downloading));
		mProgressDialog.show();
		mProgressDialog.setMessage("\nInitiating installation of Quiz for "
				+ mCourseName + " course");

	}

	/**
	 * Splits on commas, e.g. "12,3,15" gives [12, 3, 15]. An empty or non-numeric part throws
	 * NumberFormatException, which the generic catch in doInBackground absorbs.
	 */
	public int[] covertToArrayFromString(String inString) {
		String[] strArray = inString.split(",");
		int[] intArray = new int[strArray.length];
		for (int i = 0; i < strArray.length; i++) {
			intArray[i] = Integer.parseInt(strArray[i]);
		}
		return intArray;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			this.mIsSuccessfullyInstalled = false;

			// The module ID is sent as the courseid parameter.
			String mcqDownloadURLSuffix = "&wsfunction=bodhiappws_get_questions_by_courseid&courseid="
					+ mModuleID + "&moodlewsrestformat=json";

			BEWebServicesResult result = BEWebServices
					.performAdminWebServicesGetRequest(
							activity,
							mcqDownloadURLSuffix,
							CommonInfo.getInstance().getCurrentUserDetails().mAccessTokenIfApplicable);

			// On a web-service error it returns early, leaving mIsSuccessfullyInstalled false so
			// onPostExecute shows the failure toast.
			if (result.mBEWebServicesErrorCode != BEWebServicesErrorCode.eBEWebServicesErrorCode_None) {
				return "";

			}

			final ContentDBSQLiteOpenHelper contentObj = CommonInfo
					.getInstance().getContentDBHelper();

			Object json = new JSONTokener(result.mResponseString).nextValue();
			JSONObject jObj = (JSONObject) json;
			// getString returns the array's JSON text, which is parsed again below.
			String questions = jObj.getString("questions");

			JSONArray jsonQuestionArray = new JSONArray(questions);
			for (int questionIndex = 0; questionIndex < jsonQuestionArray
					.length(); questionIndex++) {

				JSONObject jsonTopicObject = jsonQuestionArray
						.getJSONObject(questionIndex);

				QuestionDetail questionDetail = new QuestionDetail();
				questionDetail.mID = jsonTopicObject.getInt("id");
				questionDetail.mCourseID = mModuleID;
				questionDetail.mQuestionText = jsonTopicObject.getString("name");
				questionDetail.mQuestionType = QuestionType
						.getQuestionTypeFromString(jsonTopicObject
								.getString("qtype"));

				// filling correct answers
				int[] answerIDResponseArray = covertToArrayFromString(jsonTopicObject
						.getString("answerid"));
				ArrayList<CorrectAnswer> correctAnswers = new ArrayList<CorrectAnswer>();
				// For multiple-answer questions the pairs are ID then weight, e.g. "7,50,9,50"
				// gives answer 7 with weight 50 and answer 9 with weight 50. An odd count indexes
				// past the end and aborts the whole download.
				if (questionDetail.mQuestionType == QuestionType.eQuestionType_MCQ_MultipleAnswer) {
					// answer sequence will be ansID, weight, ansID, weight, ...
					for (int i = 0; i < answerIDResponseArray.length; i += 2) {
						CorrectAnswer correctAnswer = new CorrectAnswer();
						correctAnswer.mAnswerID = answerIDResponseArray[i];
						correctAnswer.mWeight = answerIDResponseArray[i + 1];
						correctAnswers.add(correctAnswer);
					}
				} else {
					// For other types each number is a correct answer ID and no weight is set.
					for (int i = 0; i < answerIDResponseArray.length; i++) {
						CorrectAnswer correctAnswer = new CorrectAnswer();
						correctAnswer.mAnswerID = answerIDResponseArray[i];
						correctAnswers.add(correctAnswer);
					}
				}

				questionDetail.mCorrectAnswers = correctAnswers;
				// updating question details
				contentObj.setQuestionDetails(questionDetail);

				// Options are read as option1, option2, and so on until the first missing key, so
				// a gap in the numbering ends the scan. Each option also needs "_url" and "_id"
				// keys, while a missing "_column" defaults to 0.
				int optionCount = 1;

				while (true) {
					AnswerChoiceDetail answerChoiceDetail = new AnswerChoiceDetail();
					String option = "option" + String.valueOf(optionCount);

					if (jsonTopicObject.has(option)) {
						answerChoiceDetail.mAnswerChoiceText = jsonTopicObject
								.getString(option);
						answerChoiceDetail.mAnswerChoiceImagePath = jsonTopicObject
								.getString(option + "_url");
						answerChoiceDetail.mID = jsonTopicObject
								.getInt(option + "_id");
						answerChoiceDetail.mQuestionID = questionDetail.mID;
						if (jsonTopicObject.has(option + "_column")) {
							answerChoiceDetail.mAnswerColumn = jsonTopicObject
									.getInt(option + "_column");
						} else {
							answerChoiceDetail.mAnswerColumn = 0;
						}
						optionCount++;

						contentObj.setAnswerChoiceDetails(answerChoiceDetail);

					} else {

						break;
					}
				}

			}

			// Recorded only after every question is stored; an exception earlier leaves the rows
			// already written but no downloaded mark.
			BEUtils.setQuestionBankForCourseDownloaded(activity, mModuleID);
			mIsSuccessfullyInstalled = true;

		} catch (JSONException jsonException) {

		} catch (Exception e) {
			System.out.println(e.getMessage());

		}
		return null;

	}

	protected void onProgressUpdate(String... progress) {
		// setting progress
		mProgressDialog.setMessage("\nInstalling Quiz for " + mCourseName
				+ " course");

	}

	@Override
	public void onPostExecute(String result) {
		// Clears the keep-screen-on flag set in onPreExecute.
		mProgressDialog.dismiss();
		mProgressDialog.cancel();
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (!mIsSuccessfullyInstalled) {
			Toast.makeText(activity, R.string.quiz_installation_failed, Toast.LENGTH_LONG).show();
		}

		// get all topics in the module
		Intent newIntentToBeLaunched = new Intent(activity,
				DownloadLessonsInCourseActivity.class);
		// The topic list for the course is fetched whether or not the quiz installed.
		new BEAsyncWebServiceTask_GetTopicsInACourse(activity,
				newIntentToBeLaunched, mModuleID).execute();
	}

}
