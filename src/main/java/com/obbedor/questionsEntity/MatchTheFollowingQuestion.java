/*
 * Shows a match-the-following question as rows, each pairing a left-column choice text with a
 * spinner of right-column choices, and scores the attempt. startAttemptingQuestion loads the
 * choices from the content database, builds one spinner adapter from the column-2 choices,
 * inflates a row for each column-1 choice and restores earlier picks from the attempt list.
 * onItemSelected stops two rows from holding the same pick, and mListenToCheckedChangeEvent mutes
 * it while the code itself changes a selection. endAttemptingQuestion rewrites the attempt list as
 * alternating (left ID, selected ID) entries, scores them with getScore and builds the
 * correct-answer text. startAttemptingQuestion must run first, because it sets mQuestionView and
 * mAnswerChoiceDetail.
 */
package com.obbedor.questionsEntity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbedor.R;
import com.obbedor.database.AnswerChoiceDetail;
import com.obbedor.database.CorrectAnswer;
import com.obbedor.database.QuestionDetail;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;
import java.util.List;

public class MatchTheFollowingQuestion extends BaseQuestion implements AdapterView.OnItemSelectedListener {
	/**
	 * Set in startAttemptingQuestion to the number of correct-answer entries, which is two per
	 * pair.
	 */
	private int mMaxAnswerOptionsThatCanBeSelected = 1;
	/**
	 * The choices loaded for the current question; endAttemptingQuestion maps each spinner's text
	 * back to a choice ID through this list.
	 */
	ArrayList<AnswerChoiceDetail> mAnswerChoiceDetail;
	
	public void onNothingSelected(AdapterView<?> parent) {
	}
		

	/**
	 * Position 0 is the "Select choice" placeholder, so only real picks are checked. Rows are told
	 * apart by spinner ID, which equals the row's left-choice ID. For example, if row A picks
	 * position 2 while row B already shows 2, a dialog appears and row A goes back to 0.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
		int spinnerID = parent.getId();
		if (position != 0) {
			parent.getItemAtPosition(position).toString();
			
			// Selections that the code sets itself arrive while the flag is false and are ignored
			// here.
			if (mListenToCheckedChangeEvent == false) return;
			boolean resetThisSpinner = false;
			for (int i = 0; i < ((LinearLayout)mQuestionView).getChildCount(); i++) {
				LinearLayout horizontalLL = (LinearLayout) ((LinearLayout)mQuestionView).getChildAt(i);
				Spinner currentSpinner = (Spinner) horizontalLL.getChildAt(1);
				// All spinners share one adapter, so the same position in two rows means the same
				// right-column choice.
				if (currentSpinner.getId() != spinnerID && currentSpinner.getSelectedItemPosition() == position) {
					resetThisSpinner = true;
					break;
				}
			}
			if (resetThisSpinner) {
				//Show a dialog
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mCurrentActivity);
				alertDialog.setTitle(mCurrentActivity.getResources().getString(R.string.option_already_selected_title));
				String message = mCurrentActivity.getResources().getString(R.string.option_already_selected_mssg);
				alertDialog.setMessage(message);
				// The button only closes the dialog; the reset below runs whatever the user does.
				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
					}
				});
				alertDialog.show();
				//reset this spinner
				for (int i = 0; i < ((LinearLayout)mQuestionView).getChildCount(); i++) {
					LinearLayout horizontalLL = (LinearLayout) ((LinearLayout)mQuestionView).getChildAt(i);
					Spinner currentSpinner = (Spinner) horizontalLL.getChildAt(1);
					if (currentSpinner.getId() == spinnerID) {
						// The flag is cleared so that resetting to the placeholder is not checked
						// again as a new pick.
						mListenToCheckedChangeEvent = false;
						currentSpinner.setSelection(0);
						mListenToCheckedChangeEvent = true;
					}
				}
			}
		}
	}
	
	/**
	 * Position 0 is the placeholder, followed by the texts of the column-2 choices in database
	 * order; choices with no text or in another column are skipped.
	 */
	private ArrayAdapter<String> getMTFSpinnerAdapter(ArrayList<AnswerChoiceDetail> inAnswerChoiceDetails) {
		List<String> temp = new ArrayList<String>();
		temp.add("Select choice");
		for (AnswerChoiceDetail answerChoiceDetail : inAnswerChoiceDetails) {
			if (answerChoiceDetail.mAnswerChoiceText == null || answerChoiceDetail.mAnswerColumn != 2) continue;
			temp.add(answerChoiceDetail.mAnswerChoiceText);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (mCurrentActivity, android.R.layout.simple_spinner_item, temp);
		return dataAdapter;

	}
	
	/**
	 * Maps the spinner's shown text to the ID of the first column-2 choice with that text. The
	 * placeholder, or text that matches no choice, gives 0.
	 */
	private int getSelectedAnswerID(Spinner inSpinner, ArrayList<AnswerChoiceDetail> inAnswerChoiceDetails) {
		int selectedIndex = 0;
		selectedIndex = inSpinner.getSelectedItemPosition();
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> dataAdapter = (ArrayAdapter<String>)inSpinner.getAdapter();
		String selectedText = dataAdapter.getItem(selectedIndex);
		for (AnswerChoiceDetail answerChoiceDetail : inAnswerChoiceDetails) {
			if (answerChoiceDetail.mAnswerChoiceText == null || answerChoiceDetail.mAnswerColumn != 2) continue;
			if (answerChoiceDetail.mAnswerChoiceText.equals(selectedText)) {
				return answerChoiceDetail.mID;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the adapter position of the text of the column-2 choice whose ID is inAnswerID. For
	 * example, ID 7 with text "Paris" at adapter index 3 gives 3; an ID that is not a column-2
	 * choice gives 0, the placeholder.
	 */
	private int getSelectedAnswerPosition(Spinner inSpinner, ArrayList<AnswerChoiceDetail> inAnswerChoiceDetails, int inAnswerID) {
		int currentAnswerID = 0;
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> dataAdapter = (ArrayAdapter<String>)inSpinner.getAdapter();
		for (int i = 0; i < dataAdapter.getCount(); i++) {
			for (AnswerChoiceDetail answerChoiceDetail : inAnswerChoiceDetails) {
				if (answerChoiceDetail.mAnswerChoiceText == null || answerChoiceDetail.mAnswerColumn != 2) continue;
				if (answerChoiceDetail.mID == inAnswerID) {
					if (answerChoiceDetail.mAnswerChoiceText.equals(dataAdapter.getItem(i))) {
						return i;
					}
				}
			}
		}
		return currentAnswerID;
	}
	
	/**
	 * Walks the adapter in order and returns the ID of the column-2 choice whose text matches the
	 * earliest entry, or 0 if none matches.
	 */
	private int getID(Spinner inSpinner, ArrayList<AnswerChoiceDetail> inAnswerChoiceDetails) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> dataAdapter = (ArrayAdapter<String>)inSpinner.getAdapter();
		for (int i = 0; i < dataAdapter.getCount(); i++) {
			for (AnswerChoiceDetail answerChoiceDetail : inAnswerChoiceDetails) {
				if (answerChoiceDetail.mAnswerChoiceText == null || answerChoiceDetail.mAnswerColumn != 2) continue;
				if (answerChoiceDetail.mAnswerChoiceText.equals(dataAdapter.getItem(i))) {
					return answerChoiceDetail.mID;
				}
			}
		}
		return 0;
	}
	

	@Override
	public View startAttemptingQuestion(Activity inCurrentActivity, QuestionDetail inCurrentQuestionDetail, ArrayList<Integer> inAttemptedAnswerIDsForThisQuestion) {
		mCurrentActivity = inCurrentActivity;
		mCurrentQuestionDetail = inCurrentQuestionDetail;
		mAttemptedAnswerIDsForThisQuestion = inAttemptedAnswerIDsForThisQuestion;
		// The correct answers are stored as alternating left and right IDs, so two pairs give 4.
		mMaxAnswerOptionsThatCanBeSelected = mCurrentQuestionDetail.mCorrectAnswers.size();
		LinearLayout linearLayoutTopView = null;
		//Dynamically add widgets
		linearLayoutTopView = (LinearLayout) View.inflate(mCurrentActivity, R.layout.quiz_mtf_choices_layout, null);
		//Build your questions
		ArrayList<AnswerChoiceDetail> answerChoiceDetailAL = CommonInfo.getInstance().getContentDBHelper().getAnswerChoiceDetails(mCurrentQuestionDetail.mID);
		mAnswerChoiceDetail = answerChoiceDetailAL;
		ArrayAdapter<String> spinnerAdapter = getMTFSpinnerAdapter(answerChoiceDetailAL);
		int index = 0;
		// Only column-1 choices with text become rows, in database order. That order gives each
		// row the index i used to restore and record its pick.
		for (int i = 0; i < answerChoiceDetailAL.size(); i++) {
			AnswerChoiceDetail answerChoiceDetail = answerChoiceDetailAL.get(i);
			if (answerChoiceDetail.mAnswerChoiceText == null || answerChoiceDetail.mAnswerColumn != 1) continue;
			LinearLayout currentMTFOption = (LinearLayout) View.inflate(mCurrentActivity, R.layout.quiz_mtf_choice_layout, null);
			TextView currentTextView = (TextView) currentMTFOption.getChildAt(0);
			currentTextView.setText(answerChoiceDetail.mAnswerChoiceText);
			currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurrentActivity.getResources().getDimension(R.dimen.control_text_size_normal));
			currentTextView.setTextColor(mCurrentActivity.getResources().getColor(R.color.black));
			currentMTFOption.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The TextView and the spinner both take the left choice's ID: endAttemptingQuestion
			// reads it from the TextView, and onItemSelected tells rows apart by the spinner's ID.
			currentTextView.setId(answerChoiceDetail.mID);
			Spinner currentSpinner = (Spinner) currentMTFOption.getChildAt(1);
			// One adapter instance is shared by every row.
			currentSpinner.setAdapter(spinnerAdapter);
			currentSpinner.setSelection(0);
			currentSpinner.setId(answerChoiceDetail.mID);
			currentSpinner.setOnItemSelectedListener(this);
			linearLayoutTopView.addView(currentMTFOption);
			index++;
		}
			
		
		if (linearLayoutTopView != null) {
			mIsAttemptingQuestion = true;
			mQuestionView = linearLayoutTopView;
			
			// See if any answers have already ben attempted in this session
			for (int i = 0; i < ((LinearLayout)mQuestionView).getChildCount(); i++) {
				LinearLayout horizontalLL = (LinearLayout) ((LinearLayout)mQuestionView).getChildAt(i);
				Spinner currentSpinner = (Spinner) horizontalLL.getChildAt(1);
				mListenToCheckedChangeEvent = false;
				int positionToBeSelected = 0;
				// The attempt list alternates left ID and selected ID, so row i's pick sits at
				// index 1+2i; row 2 reads index 5. A row with no stored entry stays at the
				// placeholder.
				if (mAttemptedAnswerIDsForThisQuestion.size() > (1 + (i * 2))) {
					positionToBeSelected = getSelectedAnswerPosition(currentSpinner, answerChoiceDetailAL, mAttemptedAnswerIDsForThisQuestion.get(1 + (i * 2)));
				}
				currentSpinner.setSelection(positionToBeSelected);
				mListenToCheckedChangeEvent = true;
			}
		}
		return linearLayoutTopView;
	}

	@Override
	public String getAdditionalQuestionText() {
		return "";
	}

	@Override
	public QuestionResult endAttemptingQuestion() {
		// The list is cleared and refilled in place, so the caller's list given to
		// startAttemptingQuestion receives the new pairs.
		mAttemptedAnswerIDsForThisQuestion.clear();
		
		for (int i = 0; i < ((LinearLayout)mQuestionView).getChildCount(); i++) {
			LinearLayout horizontalLL = (LinearLayout) ((LinearLayout)mQuestionView).getChildAt(i);
			TextView currentTextView = (TextView) horizontalLL.getChildAt(0);
			Spinner currentSpinner = (Spinner) horizontalLL.getChildAt(1);
			// A row still on the placeholder records 0 as its selected ID.
			int answerIDSelected = 0;
			answerIDSelected = getSelectedAnswerID(currentSpinner, mAnswerChoiceDetail);
			mAttemptedAnswerIDsForThisQuestion.add(currentTextView.getId());
			mAttemptedAnswerIDsForThisQuestion.add(answerIDSelected);
		}
		
		QuestionResult qResult = new QuestionResult();
		qResult.mQuestionAttemptErrorCode = QuestionAttemptErrorCode.eQuestionAttemptErrorCode_None;
		boolean isAtleastOneOptionSelected = false;
		// Only the odd indices hold selections; any positive ID counts as a pick.
		for (int p=1; p < mAttemptedAnswerIDsForThisQuestion.size(); p+=2) {
			if (mAttemptedAnswerIDsForThisQuestion.get(p) > 0) {
				isAtleastOneOptionSelected = true;
				break;
			}
		}
		qResult.mScore = getScore();
		if (isAtleastOneOptionSelected) {
			qResult.mAttemptedAnswerIds = mAttemptedAnswerIDsForThisQuestion;
			// Full marks are 10: with every pair matched, getScore gives 20*n/(2n). The
			// correct-answer text is built only for attempts that scored less.
			if (mAttemptedAnswerIDsForThisQuestion.size() > 0 && qResult.mScore != 10.0f) {
				qResult.mCorrectAnswerText = "";
				ArrayList<CorrectAnswer> correctAnswers = mCurrentQuestionDetail.mCorrectAnswers;
				ArrayList<AnswerChoiceDetail> answerChoiceDetailAL = CommonInfo.getInstance().getContentDBHelper().getAnswerChoiceDetails(mCurrentQuestionDetail.mID);
				// k steps through the correct answers one pair at a time and appends each pair as
				// "left - right , ", for example "A - 1 , B - 2 , ".
				for (int k = 0; k < correctAnswers.size(); k+=2) {
					for (int i = 0; i < answerChoiceDetailAL.size(); i++) {
						if (correctAnswers.get(k).mAnswerID == answerChoiceDetailAL.get(i).mID) {
							qResult.mCorrectAnswerText += answerChoiceDetailAL.get(i).mAnswerChoiceText + " - ";
						}
					}
					for (int i = 0; i < answerChoiceDetailAL.size(); i++) {
						if (correctAnswers.get(k+1).mAnswerID == answerChoiceDetailAL.get(i).mID && k < (correctAnswers.size() -1)) {
							qResult.mCorrectAnswerText += answerChoiceDetailAL.get(i).mAnswerChoiceText + " , ";
						}
					}
				}
			} 
		}else {
			// With nothing chosen the attempt list is empty; the score was computed above.
			qResult.mAttemptedAnswerIds = new ArrayList<Integer>();
		}
		// Marks the attempt as finished once the result is built.
		mIsAttemptingQuestion = false;
		return qResult;
	}

	@Override
	protected float getScore() {
		int scoreForThisQuestion = 0;
		ArrayList<CorrectAnswer> correctAnswers = mCurrentQuestionDetail.mCorrectAnswers;
		// Counts a row when its (left, selected) pair is one of the correct (left, right) pairs. With
		// 2 pairs (4 entries), both matched gives 2*20/4 = 10 and one gives 20/4 = 5, using
		// integer division.
		for (int p=1; p < mAttemptedAnswerIDsForThisQuestion.size(); p+=2) {
			for (int k = 1; k < correctAnswers.size(); k+=2) {
				if (mAttemptedAnswerIDsForThisQuestion.get(p - 1) == correctAnswers.get(k - 1).mAnswerID
						&& mAttemptedAnswerIDsForThisQuestion.get(p) == correctAnswers.get(k).mAnswerID) {
					scoreForThisQuestion++;
				}
			}
		}
		return ((scoreForThisQuestion * 20)/correctAnswers.size()); 
	}
}
