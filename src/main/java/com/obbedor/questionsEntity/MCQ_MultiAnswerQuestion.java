/*
 * Multiple-answer variant of the quiz question that uses check boxes instead of radio buttons. The
 * number of correct answers stored for the question caps how many boxes may be checked at once;
 * onCheckedChanged enforces the cap on each tick and warns with a dialog. startAttemptingQuestion
 * must run first, since it sets the cap, the activity and the question view that the other methods
 * read. Grading gives partial credit in proportion to the correct choices found.
 */
package com.obbedor.questionsEntity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obbedor.R;
import com.obbedor.database.AnswerChoiceDetail;
import com.obbedor.database.CorrectAnswer;
import com.obbedor.database.QuestionDetail;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

public class MCQ_MultiAnswerQuestion extends BaseQuestion implements CompoundButton.OnCheckedChangeListener {
    /**
     * Replaced by the correct-answer count in startAttemptingQuestion; with no correct answers it
     * becomes 0 and every tick is undone.
     */
    private int mMaxAnswerOptionsThatCanBeSelected = 1;

    /**
     * Runs only for ticks, not unticks, and counts all checked boxes in the question view, so each
     * child of that layout must be a CheckBox. Example: with two correct answers, ticking a third
     * box gives a count of 3, above the cap of 2, so that box is unticked and the dialog shown.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mListenToCheckedChangeEvent  && isChecked) {
            int numOptionsChecked = 0;
            for (int i = 0; i < ((LinearLayout)mQuestionView).getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) ((LinearLayout)mQuestionView).getChildAt(i);
                if (checkBox.isChecked()) {
                    numOptionsChecked++;
                }
            }
            if (numOptionsChecked > mMaxAnswerOptionsThatCanBeSelected) {
                // The flag is dropped around the programmatic untick so this handler ignores the
                // change it makes itself.
                mListenToCheckedChangeEvent = false;
                ((CheckBox)buttonView).setChecked(false);
                mListenToCheckedChangeEvent = true;

                //Show Alert Dialog Box
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mCurrentActivity);
                alertDialog.setTitle(mCurrentActivity.getResources().getString(R.string.mcq_multi_ans_max_selected_title));
                // The message places the cap between two string resources.
                String message = mCurrentActivity.getResources().getString(R.string.mcq_multi_ans_max_selected_message1) + "  "
                        + String.valueOf(mMaxAnswerOptionsThatCanBeSelected) + " "
                        + mCurrentActivity.getResources().getString(R.string.mcq_multi_ans_max_selected_message2);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
				alertDialog.show();
            }
        }
    }

    public View startAttemptingQuestion(Activity inCurrentActivity, QuestionDetail inCurrentQuestionDetail, ArrayList<Integer> inAttemptedAnswerIDsForThisQuestion) {
        mCurrentActivity = inCurrentActivity;
        mCurrentQuestionDetail = inCurrentQuestionDetail;
        mAttemptedAnswerIDsForThisQuestion = inAttemptedAnswerIDsForThisQuestion;

        // Set before the boxes are built, so the handler has the cap from the first tick.
        mMaxAnswerOptionsThatCanBeSelected = mCurrentQuestionDetail.mCorrectAnswers.size();

        LinearLayout linearLayoutTopView = (LinearLayout) View.inflate(mCurrentActivity, R.layout.quiz_mcq_choices_multiple_ans_layout, null);

        //Get Answer Choices from SQLITE and add the check boxes/Images for the choices
        ArrayList<AnswerChoiceDetail> answerChoiceDetailAL = CommonInfo.getInstance().getContentDBHelper().getAnswerChoiceDetails(mCurrentQuestionDetail.mID);
        for (AnswerChoiceDetail answerChoiceDetail:answerChoiceDetailAL)
        {
            if (answerChoiceDetail.mAnswerChoiceText != null)
            {
                linearLayoutTopView.setOrientation(LinearLayout.VERTICAL);
                CheckBox checkBox = new CheckBox(mCurrentActivity);
                checkBox.setText(answerChoiceDetail.mAnswerChoiceText);
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurrentActivity.getResources().getDimension(R.dimen.control_text_size_normal));
                checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Every box shares this object as its listener, so one handler guards the cap for
                // the whole question.
                checkBox.setOnCheckedChangeListener(this);
                checkBox.setId(answerChoiceDetail.mID);
                linearLayoutTopView.addView(checkBox);
            }
            else
            {
                try {
                    // As with radio buttons, the last choice decides the layout orientation.
                    linearLayoutTopView.setOrientation(LinearLayout.HORIZONTAL);
                    CheckBox checkBox = new CheckBox(mCurrentActivity);
                    checkBox.setPadding(30, 0, 20, 0);
                    checkBox.setOnCheckedChangeListener(this);
                    checkBox.setId(answerChoiceDetail.mID);
                    // The choice is added first, so that it stays even when its image is missing.
                    linearLayoutTopView.addView(checkBox);
                    Bitmap bitmap = BitmapFactory.decodeFile(BEUtils.getImagePath(mCurrentActivity) + answerChoiceDetail.mAnswerChoiceImagePath);
                    Drawable d = new BitmapDrawable(mCurrentActivity.getResources(), Bitmap.createScaledBitmap(bitmap, 110, 110, true));
                    checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, d , null);
                }
                catch (Exception e) {}
            }
        }

        if (linearLayoutTopView != null) {
            mIsAttemptingQuestion = true;

            if (mAttemptedAnswerIDsForThisQuestion.size() > 0) {
                for (int i = 0; i < mAttemptedAnswerIDsForThisQuestion.size(); i++) {
                    // Restored ids are re-ticked with the flag off, so restoring more boxes than
                    // the cap shows no dialog and undoes nothing.
                    CheckBox checkBox = (CheckBox) linearLayoutTopView.findViewById(mAttemptedAnswerIDsForThisQuestion.get(i));

                    mListenToCheckedChangeEvent = false;
                    checkBox.setChecked(true);
                    mListenToCheckedChangeEvent = true;
                }
            }

            mQuestionView = linearLayoutTopView;
        }
        return linearLayoutTopView;
    }

    /**
     * Reads resources through the activity, so it works only after startAttemptingQuestion has set
     * it.
     */
    public String getAdditionalQuestionText() {
        //Additional text which informs user how many options can be selected
        String additionalText =  mCurrentActivity.getResources().getString(R.string.mcq_multi_ans_max_selected_message1) + String.valueOf(mMaxAnswerOptionsThatCanBeSelected) + mCurrentActivity.getResources().getString(R.string.mcq_multi_ans_max_selected_message3);
        return additionalText;
    }
    public QuestionResult endAttemptingQuestion() {
        // Get the Attempted Answer IDs and add it to mAttemptedAnswerIDsForThisQuestion.
        mAttemptedAnswerIDsForThisQuestion.clear();
        // Checked ids are collected in layout order, which is the order the database returned the
        // choices.
        for (int i=0; i < ((LinearLayout)mQuestionView).getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) ((LinearLayout)mQuestionView).getChildAt(i);
            if (checkBox.isChecked()) {
                mAttemptedAnswerIDsForThisQuestion.add(checkBox.getId());
            }
        }

        QuestionResult qResult = new QuestionResult();
        qResult.mQuestionAttemptErrorCode = QuestionAttemptErrorCode.eQuestionAttemptErrorCode_None;
        qResult.mAttemptedAnswerIds = mAttemptedAnswerIDsForThisQuestion;

        // Get score for this question
        qResult.mScore = getScore();

        // Get correct answer text in case the question was attempted incorrectly
        if (mAttemptedAnswerIDsForThisQuestion.size() > 0 && qResult.mScore != 10.0f) {
            qResult.mCorrectAnswerText = "";
            ArrayList<CorrectAnswer> correctAnswers = mCurrentQuestionDetail.mCorrectAnswers;

            ArrayList<AnswerChoiceDetail> answerChoiceDetailAL = CommonInfo.getInstance().getContentDBHelper().getAnswerChoiceDetails(mCurrentQuestionDetail.mID);
            // Choices are walked in database order and each one matching a correct id is appended,
            // joined by " , ". Example: choices A (1), B (2), C (3) with correct ids 1 and 3 give
            // "A , C".
            for (int i = 0; i < answerChoiceDetailAL.size(); i++) {
                for (int k = 0; k < correctAnswers.size(); k++) {
                    if (answerChoiceDetailAL.get(i).mID == correctAnswers.get(k).mAnswerID) {
                        if (!qResult.mCorrectAnswerText.isEmpty()) {
                            qResult.mCorrectAnswerText = qResult.mCorrectAnswerText + " , ";
                        }
                        qResult.mCorrectAnswerText = qResult.mCorrectAnswerText + answerChoiceDetailAL.get(i).mAnswerChoiceText;
                    }
                }
            }
        }

        // Marks the attempt as over, so getIsAttemptionQuestion reports false until the next
        // start.
        mIsAttemptingQuestion = false;
        return qResult;
    }

    /**
     * Each ticked id that matches a correct id adds one, and wrong ticks cost nothing; the sum is
     * scaled to 10. Example: correct ids 1 and 3, ticked 1 and 2, give 1 match and 1 × 10 / 2 =
     * 5.0; ticking 1 and 3 gives 10.0.
     */
    protected float getScore() {
        int scoreForThisQuestion = 0;
        ArrayList<CorrectAnswer> correctAnswers = mCurrentQuestionDetail.mCorrectAnswers;
        for (int p = 0; p < mAttemptedAnswerIDsForThisQuestion.size(); p++)
        {
            for (int k = 0; k < correctAnswers.size(); k++)
            {
                if (mAttemptedAnswerIDsForThisQuestion.get(p).intValue() == correctAnswers.get(k).mAnswerID)
                    scoreForThisQuestion++;
            }
        }
        // Without this, 0 × 10 / 0 in float arithmetic would yield NaN instead of a score.
        if (correctAnswers.isEmpty()) {
            return 0;
        }
        return scoreForThisQuestion*10f / correctAnswers.size();
    }
}
