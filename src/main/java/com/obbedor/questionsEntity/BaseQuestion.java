/*
 * Builds and grades a single-answer multiple-choice question. startAttemptingQuestion reads the
 * question's answer choices from the content database, turns each into a radio button whose view
 * id is the choice id, re-checks any ids the caller passes in, and keeps the group as the question
 * view. endAttemptingQuestion must come after it: it reads the checked id back into the caller's
 * list, scores it with getScore and, for a wrong answer, fills in the correct choice's text.
 * Subclasses reuse the shared fields and override these steps.
 */
package com.obbedor.questionsEntity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbedor.R;
import com.obbedor.database.AnswerChoiceDetail;
import com.obbedor.database.CorrectAnswer;
import com.obbedor.database.QuestionDetail;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

public class BaseQuestion {

    Activity mCurrentActivity;
    QuestionDetail mCurrentQuestionDetail;
    boolean mIsAttemptingQuestion = false;
    /**
     * The caller's list itself is stored: endAttemptingQuestion clears and refills it, so the
     * caller sees the final choice ids.
     */
    ArrayList<Integer> mAttemptedAnswerIDsForThisQuestion;
    View mQuestionView;
    RadioGroup mRadioGroupView;
    /**
     * Cleared while the code itself checks a button, so checked-change handlers can tell a
     * restored selection from a user tap.
     */
    boolean mListenToCheckedChangeEvent = true;


    public boolean getIsAttemptionQuestion() {
        return mIsAttemptingQuestion;
    }

    public View startAttemptingQuestion(Activity inCurrentActivity, QuestionDetail inCurrentQuestionDetail, ArrayList<Integer>  inAttemptedAnswerIDsForThisQuestion) {
        mCurrentActivity = inCurrentActivity;
        mCurrentQuestionDetail = inCurrentQuestionDetail;
        mAttemptedAnswerIDsForThisQuestion = inAttemptedAnswerIDsForThisQuestion;

        //Create the Top View
        mRadioGroupView = (RadioGroup) View.inflate(mCurrentActivity, R.layout.quiz_mcq_choices_single_ans_layout, null);

        //Get Answer Choices from SQLITE and add the radio buttons/Images for the choices
        ArrayList<AnswerChoiceDetail> answerChoiceDetailAL = CommonInfo.getInstance().getContentDBHelper().getAnswerChoiceDetails(mCurrentQuestionDetail.mID);
        // Each choice sets the group orientation, so the last choice decides it: vertical after a
        // text choice, horizontal after an image choice.
        for (AnswerChoiceDetail answerChoiceDetail:answerChoiceDetailAL)
        {
            if (answerChoiceDetail.mAnswerChoiceText != null)
            {
                mRadioGroupView.setOrientation(LinearLayout.VERTICAL);
                RadioButton radioButton = new RadioButton(mCurrentActivity);
                radioButton.setText(answerChoiceDetail.mAnswerChoiceText);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurrentActivity.getResources().getDimension(R.dimen.control_text_size_normal));
                radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Using the choice id as the view id lets getCheckedRadioButtonId and findViewById
                // map straight back to database choices.
                radioButton.setId(answerChoiceDetail.mID);
                mRadioGroupView.addView(radioButton);
            }
            else
            {
                try {
                    mRadioGroupView.setOrientation(LinearLayout.HORIZONTAL);
                    RadioButton radioButton = new RadioButton(mCurrentActivity);
                    radioButton.setPadding(30, 0, 20, 0);
                    radioButton.setId(answerChoiceDetail.mID);
                    // The choice is added first, so that it stays even when its image is missing.
                    mRadioGroupView.addView(radioButton);
                    Bitmap bitmap = BitmapFactory.decodeFile(BEUtils.getImagePath(mCurrentActivity) + answerChoiceDetail.mAnswerChoiceImagePath);
                    // Images are scaled to 110 by 110 pixels and shown to the right of the button.
                    Drawable d = new BitmapDrawable(mCurrentActivity.getResources(), Bitmap.createScaledBitmap(bitmap, 110, 110, true));
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d , null);
                } catch (Exception e) {
                }
            }
        }

        mRadioGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mListenToCheckedChangeEvent) {

                }
            }
        });

        if (mRadioGroupView != null) {
            mIsAttemptingQuestion = true;

            if (mAttemptedAnswerIDsForThisQuestion.size() > 0) {
                for (int i = 0; i < mAttemptedAnswerIDsForThisQuestion.size(); i++) {
                    // Saved ids are looked up among the buttons just built, so each must be a
                    // choice id of this question.
                    RadioButton radioButton = (RadioButton) mRadioGroupView.findViewById(mAttemptedAnswerIDsForThisQuestion.get(i));

                    mListenToCheckedChangeEvent = false;
                    radioButton.setChecked(true);
                    mListenToCheckedChangeEvent = true;
                }
            }

            mQuestionView = mRadioGroupView;
        }
        return mRadioGroupView;
    }

    /**
     * Single-answer questions add no hint text; the multi-answer subclass overrides this.
     */
    public String getAdditionalQuestionText() {
        String additionalText = "";
        return additionalText;
    }

    public QuestionResult endAttemptingQuestion() {
        RadioGroup radioGroupView = (RadioGroup) mQuestionView;
        // RadioGroup reports -1 when nothing is checked; the list then stays empty and scores 0.
        int id = radioGroupView.getCheckedRadioButtonId();
        mAttemptedAnswerIDsForThisQuestion.clear();
        if (id != -1) {
            mAttemptedAnswerIDsForThisQuestion.add(id);
        }

        QuestionResult qResult = new QuestionResult();
        qResult.mQuestionAttemptErrorCode = QuestionAttemptErrorCode.eQuestionAttemptErrorCode_None;
        qResult.mAttemptedAnswerIds = mAttemptedAnswerIDsForThisQuestion;

        // Get score for this question
        qResult.mScore = getScore();

        // Get correct answer text in case the question was attempted incorrectly
        if (mAttemptedAnswerIDsForThisQuestion.size() == 1 && qResult.mScore != 10.0f) {
            // Only the first correct answer is looked up, and only when one choice was picked; an
            // unanswered question gets no correct-answer text.
            RadioButton radioButton = (RadioButton) mRadioGroupView.findViewById(mCurrentQuestionDetail.mCorrectAnswers.get(0).mAnswerID);
            qResult.mCorrectAnswerText = radioButton.getText().toString();
        }

        mIsAttemptingQuestion = false;

        return qResult;
    }

    /**
     * Full marks are 10. Example: saved id 7 with a single correct answer 7 gives 10; choosing 5
     * instead, or a question with two correct answers, gives 0.
     */
    protected float getScore() {
        int scoreForThisQuestion = 0;
        ArrayList<CorrectAnswer> correctAnswers = mCurrentQuestionDetail.mCorrectAnswers;

        if (mAttemptedAnswerIDsForThisQuestion.size() == 1
                && correctAnswers.size() == 1
                && mAttemptedAnswerIDsForThisQuestion.get(0).intValue() == correctAnswers.get(0).mAnswerID) {
            scoreForThisQuestion = 10;
        }
        return scoreForThisQuestion;
    }
}
