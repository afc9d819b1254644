/*
 * Runs a timed quiz of up to fifteen questions, picked at random from the questions stored for the
 * course, and shows one question at a time. The question on screen is built by a question object
 * chosen by its stored type. endCurrentQuestion collects that object's result into per-question
 * arrays indexed by mCurrentQuestionNumber, and it must succeed before the index changes. The next
 * and previous buttons, taps on a scrolling grid of question cells, and the back key all move
 * through endCurrentQuestion and showCurrentQuestion. Submission goes through submitQuiz, which
 * either asks for confirmation or, on pause or timer expiry, goes straight to finalizeScores,
 * which scores once, shows a dialog and on OK uploads the score.
 */
package com.obbedor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.Adapter.NavigationGridAdapter;
import com.obbedor.Adapter.NavigationGridAdapterItem;
import com.obbedor.Adapter.NavigationGridAdapter_ResponseInterface;
import com.obbedor.R;
import com.obbedor.database.QuestionDetail;
import com.obbedor.database.QuestionType;
import com.obbedor.database.UserDetails;
import com.obbedor.model.ScoreData;
import com.obbedor.networksCalls.RetrofitCalls;
import com.obbedor.networksCalls.ScoreParams;
import com.obbedor.questionsEntity.BaseQuestion;
import com.obbedor.questionsEntity.MCQ_MultiAnswerQuestion;
import com.obbedor.questionsEntity.MCQ_SingleAnswerQuestion;
import com.obbedor.questionsEntity.MatchTheFollowingQuestion;
import com.obbedor.questionsEntity.QuestionAttemptErrorCode;
import com.obbedor.questionsEntity.QuestionResult;
import com.obbedor.questionsEntity.TrueFalseQuestion;
import com.obbedor.services.BELoginType;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.CommonInfo;
import com.obbedor.utility.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as the click listener for the next and previous controls and receives grid cell taps
 * through NavigationGridAdapter_ResponseInterface, so every navigation path ends in the same
 * end-then-show sequence.
 */
public class AttemptQuizActivity extends BaseActivity implements View.OnClickListener, NavigationGridAdapter_ResponseInterface {
    /**
     * Upper bound on questions per quiz; fewer are used when the course has fewer stored
     * questions.
     */
    private static final int MAX_QUESTIONS = 15;
    /**
     * 1000 * 60 * 10 = 600000 ms for the whole quiz, not per question.
     */
    private static final long MAX_TIME_TO_ATTEMPT_QUESTIONS = 1000 * 60 * 10; //10 minutes
    private static final long WARNING_TIME_TO_ATTEMPT_QUESTIONS = 1000 * 60; //1 minute
    /**
     * Stays -1 when the intent carries no extras, and -1 is then passed on to the question query
     * and the post-quiz check.
     */
    private int mCourseID = -1;
    private int mTopicID = -1;
    private int mLectureID = -1;
    /**
     * The questions chosen for this run; its size fixes mNumQuestions and the length of every
     * per-question array below.
     */
    private ArrayList<QuestionDetail> mAllQuestionsDetail = null;
    private int mNumQuestions = 0;
    private int mCurrentQuestionNumber = 0;
    private TextView mQuestionTextView = null;
    private QuestionDetail mCurrentQuestionDetail = null;
    private ScrollView mMCQOptionsLayout = null;
    private Button mNextButton = null;
    private Button mPreviousButton = null;
    private TextView mNextTextView = null;
    private TextView mPreviousTextView = null;
    /**
     * One list per question; an empty list means the question counts as unattempted for the grid
     * and for isAllQuestionsAttempted.
     */
    private ArrayList<ArrayList<Integer>> mAttemptedAnswerIDs = null;
    /**
     * Score per question as reported by the question object, summed in finalizeScores.
     */
    private float[] mScore = null;
    private String[] mCorrectAnswersText = null;   //Additional info to store correct answers.
    private NavigationGridAdapter mNavigationGridAdapter = null;
    private GridView mNavigationGrid = null;
    private HorizontalScrollView mNavigationHorizontalScrollView = null;
    private Button mNavigationNextButton = null;
    private Button mNavigationPreviousButton = null;
    private boolean mIsTimerWarningShown = false;
    // Set by the first finalizeScores, so that the onPause of the finishing screen does not
    // submit again.
    private boolean mIsQuizSubmitted = false;
    /**
     * The question object now on screen; endCurrentQuestion sets it to null, and the next
     * showCurrentQuestion builds a fresh one.
     */
    private BaseQuestion mCurrentQuestionAttempting = null;
    private CountDownTimer mCountDownTimer = null;
    /**
     * True unless BEUtils reports a post quiz for these IDs; when true, already answered questions
     * show their result and are locked.
     */
    private boolean mShowAttemptedAnswerFeedback = false;
    private TextView mAttemptedAnswerFeedbackTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        changeLeftButtonState(LeftButtonState.eLeftButtonState_Back);

        //Keep the screen on while the quiz is active.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Get passed values if the activity has been called fresh.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            mCourseID = extras.getInt("courseID");
            mTopicID = extras.getInt("topicID");
            mLectureID = extras.getInt("lectureID");
        }

        mShowAttemptedAnswerFeedback = !BEUtils.isPostQuiz(mCourseID, mTopicID, mLectureID);

        mAttemptedAnswerFeedbackTextView = (TextView) findViewById(R.id.answer_response);
        mQuestionTextView = (TextView) findViewById(R.id.question_text_view);
        mNavigationHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.navigation_horizontal_scroll_view);
        mMCQOptionsLayout = (ScrollView) findViewById(R.id.mcq_options_layout_scroll_view);

        //Generate question in quiz from questions available for this course.
        ArrayList<QuestionDetail> allQuestionsDetail = CommonInfo.getInstance().getContentDBHelper().getQuestionDetailsForCourseId(mCourseID);
        // Each pick is removed from the source list, so no question repeats. With 20 stored
        // questions the loop takes 15 distinct ones; with 4 stored, it stops after 4.
        Random r = new Random();
        mAllQuestionsDetail = new ArrayList<QuestionDetail>();
        for(int i = 0 ; i < MAX_QUESTIONS && allQuestionsDetail.size() > 0 ; i++) {
            int n = r.nextInt(allQuestionsDetail.size());
            mAllQuestionsDetail.add(allQuestionsDetail.remove(n));
        }

        // All three per-question arrays share this length, so any index valid for
        // mAllQuestionsDetail is valid for them.
        mNumQuestions = mAllQuestionsDetail.size();
        mScore = new float[mNumQuestions];
        mCorrectAnswersText = new String[mNumQuestions];

        //Set array lists to 0 length arrays.
        mAttemptedAnswerIDs = new ArrayList<ArrayList<Integer>>();
        // Filled with empty lists rather than nulls so that later size and isEmpty checks work
        // before any answer is saved.
        for(int i = 0 ; i < mNumQuestions ; i++) {
            ArrayList<Integer> emptyArray = new ArrayList<Integer>();
            mAttemptedAnswerIDs.add(emptyArray);
        }

            /* Start from the first question */
        mCurrentQuestionNumber = 0;

        mNextButton = (Button) findViewById(R.id.next_test_button);
        mPreviousButton = (Button) findViewById(R.id.previous_test_button);
        mNextTextView = (TextView) findViewById(R.id.text_next);
        mPreviousTextView = (TextView) findViewById(R.id.text_previous);

        /* Set onClickListeners */
        mNextButton.setOnClickListener(this);
        // The text labels are null-checked because a layout may lack them, while the buttons are
        // used unchecked.
        if(mNextTextView != null )
        {
            mNextTextView.setOnClickListener(this);
        }
        mPreviousButton.setOnClickListener(this);
        if(mPreviousTextView != null )
        {
            mPreviousTextView.setOnClickListener(this);
        }
        // With no questions, showCurrentQuestion finishes the activity and returns false, so the
        // grid, scroll buttons and timer are never set up.
        if(showCurrentQuestion()) {
            mNavigationGrid = (GridView) findViewById(R.id.navigation_grid_view);
            mNavigationGridAdapter = new NavigationGridAdapter(getApplicationContext(), R.layout.navigation_grid_item, this);
            resetNavigationGrid();
            mNavigationGrid.setAdapter(mNavigationGridAdapter);
            // One column per question makes the grid a single row, which the horizontal scroll
            // view then pans.
            mNavigationGrid.setNumColumns(mNavigationGridAdapter.getCount());
            gridViewSetting(mNavigationGrid);

            //To scroll navigation grid
            mNavigationPreviousButton = (Button) findViewById(R.id.navigation_previous_button);
            mNavigationPreviousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollNavigationGridLeft();
                }
            });
            mNavigationNextButton = (Button) findViewById(R.id.navigation_next_button);
            mNavigationNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollNavigationGridRight();
                }
            });

            //Setup timer for this Quiz
            mCountDownTimer = new CountDownTimer(MAX_TIME_TO_ATTEMPT_QUESTIONS, 1000) {
                // Ticks come every second; the flag keeps the warning toast to one showing once
                // 60000 ms or less remain.
                public void onTick(long millisUntilFinished) {
                    if(millisUntilFinished <= WARNING_TIME_TO_ATTEMPT_QUESTIONS && !mIsTimerWarningShown)  {
                        mIsTimerWarningShown = true;
                        Toast.makeText(AttemptQuizActivity.this, getString(R.string.quiz_time_getting_over),Toast.LENGTH_LONG).show();
                    }
                }
                // Saves the on-screen answer first so it counts, then forces submission with the
                // time-up message.
                public void onFinish() {
                    endCurrentQuestion();
                    submitQuiz(true, true);
                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * Cell width in dip, 80 normally and 60 when the portrait_only resource is set; the grid
     * layout and all three scroll methods use it so their steps stay aligned with cells.
     */
    public int getNavigationItemWidth()
    {
        int width = 80;
        boolean isPortraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if(isPortraitOnly)
        {
            width = 60;
        }

        return width;
    }

    @Override
    protected void onPause() {
        // Leaving the screen auto-submits without confirmation; finalizeScores' submitted flag
        // stops a second submission when the finishing screen pauses.
        endCurrentQuestion();
        submitQuiz(true, false);
        super.onPause();
    }

    private void scrollNavigationGridLeft()
    {
        int itemWidth =  getNavigationItemWidth();
        // A negative amount scrolls one cell toward the start; the positive version below scrolls
        // one cell toward the end.
        int pixelsToScroll = -itemWidth;
        mNavigationHorizontalScrollView.scrollBy((int)BEUtils.dipToPixels(this, pixelsToScroll), 0);
    }

    private void scrollNavigationGridRight()
    {
        int itemWidth =  getNavigationItemWidth();
        mNavigationHorizontalScrollView.scrollBy((int)BEUtils.dipToPixels(this, itemWidth), 0);
    }

    private void scrollNavigationToCurrentQuestion()
    {
        int itemWidth =  getNavigationItemWidth();
        // Scrolls to the cell before the current one. If a cell converts to 120 pixels and the
        // index is 3, the view scrolls to x = 240, leaving the previous cell visible at the left
        // edge.
        mNavigationHorizontalScrollView.scrollTo((mCurrentQuestionNumber - 1) * (int)BEUtils.dipToPixels(this, itemWidth), 0);
    }

    /* This does workaround for mapping dip and pixels and viceversa for dynamically created grid view item.
     */
    private void gridViewSetting(GridView gridview) {

        // Sizes the grid in pixels from dip and screen density. With a width of 80, 15 cells and
        // density 2.0, the grid is 2400 pixels wide with 160-pixel columns.
        int size = mNavigationGridAdapter.getCount();
        int width = getNavigationItemWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        final int totalWidth = (int) (width * size * density);
        final int singleItemWidth = (int) (width * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        gridview.setLayoutParams(params);
        gridview.setColumnWidth(singleItemWidth);
        // Spacing is stretched rather than columns, so the computed column width stays fixed.
        gridview.setStretchMode(GridView.STRETCH_SPACING);
        gridview.setNumColumns(size);
    }

    /**
     * Valid taps save the current answer and switch questions only when endCurrentQuestion
     * succeeds. A tap past the last index, on the current question or at a negative index returns
     * early. With 15 questions and the current index at 2, a tap on 5 moves, while a tap on 15 is
     * ignored.
     */
    @Override
        public void processOnNavigationButtonClick(int inButtonIndex) {
        if (inButtonIndex > mCurrentQuestionNumber) {
            if (inButtonIndex > (mNumQuestions - 1)) {  //mNumQuestions is a count, not an index.
               return;
            } else {
                // A false result means the current answer is invalid, so the index stays where it
                // is.
                if (endCurrentQuestion()) {
                    mCurrentQuestionNumber = inButtonIndex;
                    showCurrentQuestion();
                }
            }
        } else if (inButtonIndex == mCurrentQuestionNumber) {
            return;
        } else if (inButtonIndex >= 0){
            if (endCurrentQuestion()) {
                mCurrentQuestionNumber = inButtonIndex;
                showCurrentQuestion();
            }
        } else {
            return;
        }

        //Refresh view.
        resetNavigationGrid();
        // Rebuilds the cells so their attempted state reflects the answer just saved.
        mNavigationGridAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces all cells rather than updating one, marking each as attempted when its answer list
     * is non-empty; callers still need notifyDataSetChanged.
     */
    public void resetNavigationGrid() {
        mNavigationGridAdapter.clear();
        ArrayList<NavigationGridAdapterItem> navigationGridAdapterItems = new ArrayList<NavigationGridAdapterItem>();
        for (int i = 0; i < mAllQuestionsDetail.size(); i++) {
            NavigationGridAdapterItem currentItem = new NavigationGridAdapterItem();
            currentItem.mQuizDetail = mAllQuestionsDetail.get(i);
            currentItem.mIndex = i;
            if (mAttemptedAnswerIDs.get(i).isEmpty()) {
                currentItem.mIsQuestionAttempted = false;
            } else {
                currentItem.mIsQuestionAttempted = true;
            }
            navigationGridAdapterItems.add(currentItem);
        }
        mNavigationGridAdapter.addAll(navigationGridAdapterItems);
    }

    @Override
    public void onClick(View v) {
        // Each button and its text label share one case, so tapping either behaves the same.
        switch(v.getId()) {
            case R.id.next_test_button: // Next Question Button.
            case R.id.text_next:

                // On the last index, for example 14 of 15, the next control submits with
                // confirmation instead of advancing.
                if(mCurrentQuestionNumber < mNumQuestions -1) {
                    if(endCurrentQuestion()) {
                        mCurrentQuestionNumber++;
                        showCurrentQuestion();
                    }
                } else {
                    //Last Question - Functionality is same as clicking Submit Button
                    if(endCurrentQuestion()) {
                        submitQuiz(false, false);
                    }
                }
                break;
            case R.id.previous_test_button:   // Previous Question Button.
            case R.id.text_previous:

                if(mCurrentQuestionNumber > 0) {
                    if(endCurrentQuestion()) {
                        mCurrentQuestionNumber--;
                        showCurrentQuestion();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true once a question is displayed. An empty quiz shows a toast, finishes the
     * activity and returns false.
     */
    private boolean showCurrentQuestion() {
        boolean result = false;
        if(mAllQuestionsDetail.size() == 0) {
            Toast.makeText(AttemptQuizActivity.this, getString(R.string.no_questions_present),Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Assumes mCurrentQuestionNumber is within range; every caller checks bounds before
            // changing it.
            QuestionDetail questionDetail = mAllQuestionsDetail.get(mCurrentQuestionNumber);
            mCurrentQuestionDetail = questionDetail;

            /* Clear UI from any previous state */
            mMCQOptionsLayout.removeAllViews();

            // Picks the question class that matches the stored question type; only these four
            // types are handled.
            if (mCurrentQuestionDetail.mQuestionType == QuestionType.eQuestionType_MCQ_SingleAnswer) {
                mCurrentQuestionAttempting = new MCQ_SingleAnswerQuestion();
            } else if (mCurrentQuestionDetail.mQuestionType == QuestionType.eQuestionType_TF) {
                mCurrentQuestionAttempting = new TrueFalseQuestion();
            } else if (mCurrentQuestionDetail.mQuestionType == QuestionType.eQuestionType_MCQ_MultipleAnswer) {
                mCurrentQuestionAttempting = new MCQ_MultiAnswerQuestion();
            }  else if (mCurrentQuestionDetail.mQuestionType == QuestionType.eQuestionType_MTF) {
                mCurrentQuestionAttempting = new MatchTheFollowingQuestion();
            }
            // The stored answer IDs for this index are passed to the question object along with
            // its details.
            View dynamicMCQView = mCurrentQuestionAttempting.startAttemptingQuestion(AttemptQuizActivity.this, mCurrentQuestionDetail, mAttemptedAnswerIDs.get(mCurrentQuestionNumber));
            dynamicMCQView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMCQOptionsLayout.addView(dynamicMCQView);

            //Set question number in the questiondetail text.
            String additionalQuestionText = mCurrentQuestionAttempting.getAdditionalQuestionText();
            // The question's extra text is shown in brackets after the numbered question text,
            // when there is any.
            if(additionalQuestionText.isEmpty())
            {
                mQuestionTextView.setText(" " + (mCurrentQuestionNumber + 1)+ ". " + questionDetail.mQuestionText);
            } else
            {
                mQuestionTextView.setText(" " + (mCurrentQuestionNumber + 1)+ ". " + questionDetail.mQuestionText + " (" + additionalQuestionText + ")");
            }

            //If this question was already attempted, display feedback for the previous answer.
            if(mShowAttemptedAnswerFeedback && mAttemptedAnswerIDs.get(mCurrentQuestionNumber).size() > 0)
            {
                mAttemptedAnswerFeedbackTextView.setVisibility(View.VISIBLE);

                // In feedback mode an answered question becomes read-only, so its shown result
                // stays consistent with the saved score.
                UIUtils.setViewAndChildrenEnabled(mQuestionTextView, false);
                UIUtils.setViewAndChildrenEnabled(mMCQOptionsLayout, false);

                //If this answer was previously answered correctly, use green else use red color.
                QuestionType questionType = mAllQuestionsDetail.get(mCurrentQuestionNumber).mQuestionType;
                // Only a score of exactly 10 counts as fully correct; part scores such as 5 get
                // the not-correct message with the correct answers.
                if(mScore[mCurrentQuestionNumber] == 10)
                {
                    String mssg = "Your answer is correct !";
                    if(questionType == QuestionType.eQuestionType_MTF || questionType == QuestionType.eQuestionType_MCQ_MultipleAnswer)
                    {
                        mssg = "Your answers are correct !";
                    }

                    mAttemptedAnswerFeedbackTextView.setText(mssg);
                    mAttemptedAnswerFeedbackTextView.setTextColor(getResources().getColor(R.color.darkgreen));
                }
                else
                {
                    String correctAnswersString = "";
                    // The correct-answer text may be null if the question object supplied none, so
                    // an empty string is used instead.
                    if(mCorrectAnswersText[mCurrentQuestionNumber] != null) {
                        correctAnswersString = mCorrectAnswersText[mCurrentQuestionNumber];
                    }
                    String mssg = "Your answer is not correct ! The correct answer is : ";
                    if(questionType == QuestionType.eQuestionType_MTF || questionType == QuestionType.eQuestionType_MCQ_MultipleAnswer)
                    {
                        mssg = "Your answers are not completely correct ! The correct answers are : ";
                    }
                    mAttemptedAnswerFeedbackTextView.setText(mssg + correctAnswersString);
                    mAttemptedAnswerFeedbackTextView.setTextColor(getResources().getColor(R.color.red));
                }
            }
            else
            {
                // Unanswered questions, or any question when feedback is off, are re-enabled and
                // the feedback line is hidden.
                UIUtils.setViewAndChildrenEnabled(mQuestionTextView, true);
                UIUtils.setViewAndChildrenEnabled(mMCQOptionsLayout, true);
                mAttemptedAnswerFeedbackTextView.setText("");
                mAttemptedAnswerFeedbackTextView.setVisibility(View.GONE);
            }

            // Keeps the grid scrolled so the cell for the shown question stays in view.
            scrollNavigationToCurrentQuestion();
            result = true;
        }
        return result;
    }

    /*
     * @desc: Returns true only if every question has at least one attempted answer.
     */
    boolean isAllQuestionsAttempted() {
        // With an empty answer list at any index this returns false; with zero questions the loop
        // never runs and it returns true.
        for (int i = 0; i < mAttemptedAnswerIDs.size(); i++) {
            if(mAttemptedAnswerIDs.get(i).size() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The timer is cancelled first so onFinish cannot submit a second time while the dialog is
     * open. A quiz is finalized once.
     */
    void finalizeScores(boolean inForce, boolean inIsTimeUp)
    {
        // The flag is set before any other work, so callers arriving later, such as the timer,
        // onPause or a second dialog, return at once.
        if(mIsQuizSubmitted) {
            return;
        }
        mIsQuizSubmitted = true;
        //Stop count down timer
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Sums every entry, so unattempted questions add their default of 0. For scores 10, 6.4
        // and 0 the sum 16.4 rounds to 16.
        float scoreSum = 0;
        /* Calculate the final score */
        for (int y = 0 ; y < mScore.length; y++) {
            scoreSum += mScore[y];
        }
        // Only the sum is rounded, so part scores such as 2.5 and 2.5 give 5.
        int totalScore = Math.round(scoreSum);
        // The score and read state are saved to the local database only for the user login type;
        // other login types still see the dialog.
        UserDetails userDetails = CommonInfo.getInstance().getCurrentUserDetails();
        if(userDetails.mLoginType == BELoginType.eBELoginType_User) {
            CommonInfo.getInstance().getUserDBHelper().saveScore(userDetails.mID, mLectureID, totalScore);
            CommonInfo.getInstance().getUserDBHelper().setReadLecture(mLectureID, CommonInfo.getInstance().getCurrentUserDetails().mID);
        }
        String finalscore = "Total score for this quiz is : " + String.valueOf(totalScore)+ " ";

        // Time-up wins over forced submission, because onFinish passes both flags as true.
        if(inIsTimeUp)
        {
            finalscore = "Your time is up ! Total score for this quiz is : " + String.valueOf(totalScore)+ " ";
        }
        else if(inForce)
        {
            finalscore = "Since you navigated from app , the quiz was auto submitted ! Total score for this quiz is : " + String.valueOf(totalScore)+ " ";
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttemptQuizActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle("Quiz submitted");
        // Setting Dialog Message
        alertDialog.setMessage(finalscore);
        // On pressing OK button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // The activity finishes before the upload is queued; the upload reads the score
                // back from the local database and runs asynchronously.
                AttemptQuizActivity.this.finish();
                scoreSynchService(mCourseID, mLectureID, userDetails.mID);

            }
        });
        alertDialog.show();
    }

    //Sends the stored score for this quiz to the server.
    public void scoreSynchService(int mCourseID, int mQuizID, int userID){

        // Builds the upload from the locally stored score for this course, quiz and user, so it
        // reflects what finalizeScores saved.
        ScoreData scoreData = CommonInfo.getInstance().getUserDBHelper().composeScoreUserSQLite(mCourseID, mQuizID, userID);
        Retrofit retrofit = RetrofitCalls.retrofit;
        ScoreParams scoreParams = retrofit.create(ScoreParams.class);
        // Runs asynchronously through the shared Retrofit instance; both callbacks only log, so a
        // failed upload is not retried here.
        scoreParams.repoScore(scoreData).enqueue(new retrofit2.Callback<List<ScoreData>>() {
            @Override
            public void onResponse(Call<List<ScoreData>> call, Response<List<ScoreData>> response) {
                Log.d("QuizActivity", "OnResponseMessage" + String.valueOf(scoreData));

            }

            @Override
            public void onFailure(Call<List<ScoreData>> call, Throwable t) {
                Log.e(getClass().getSimpleName(), String.valueOf(t.getMessage()));
            }
        });

    }

    /*
     * @desc : This function will be called from either forcibly or from the submit button.
     * In case of forcible submission, no confirmation is asked.
     * Add alert dialog for the submit.
     */
    void submitQuiz(boolean inForceSubmit, boolean inIsTimeUp) {
        // Unforced submission asks for confirmation, and the message warns when any question is
        // unattempted.
        if(!inForceSubmit) {
            // Building the alert dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttemptQuizActivity.this);
            alertDialog.setTitle(getResources().getString(R.string.confirm_submit_quiz_title));
            if (!isAllQuestionsAttempted()) {
                alertDialog.setMessage(getResources().getString(R.string.all_question_not_attempted));
            } else {
                alertDialog.setMessage(getResources().getString(R.string.confirm_submit_quiz_desc));
            }

            // On pressing the YES button.
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finalizeScores(inForceSubmit, inIsTimeUp);
                }
            });
            // On pressing NO button
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                // endCurrentQuestion has already set the question object to null, so the question
                // is rebuilt to let the user keep answering.
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    showCurrentQuestion();
                }
            });
            alertDialog.show();
        } else { //If inForceSubmit, finalize without confirmation.
            finalizeScores(inForceSubmit, inIsTimeUp);
        }
    }

    /**
     * Returns false only when the question reports an error code, and then nothing is saved and
     * the question object is kept. If the question object does not report itself as being
     * attempted, nothing is recorded, but the object is still cleared and true is returned.
     */
    boolean endCurrentQuestion() {
        //If there are no questions to attempt, no need to process here

        if(mCurrentQuestionAttempting != null) {
            if(mCurrentQuestionAttempting.getIsAttemptionQuestion())
            {
                QuestionResult questionResult = mCurrentQuestionAttempting.endAttemptingQuestion();

                //Set data only in case there is no error.
                if(questionResult.mQuestionAttemptErrorCode != QuestionAttemptErrorCode.eQuestionAttemptErrorCode_None) {
                    return false;
                }
                // Saves into the slot for the current index before any navigation changes it; this
                // is why callers change the index only after a true result.
                mAttemptedAnswerIDs.set(mCurrentQuestionNumber, questionResult.mAttemptedAnswerIds);
                mScore[mCurrentQuestionNumber] = questionResult.mScore;
                mCorrectAnswersText[mCurrentQuestionNumber] = questionResult.mCorrectAnswerText;

                resetNavigationGrid();
                mNavigationGridAdapter.notifyDataSetChanged();
            }

            // Cleared so a repeated call, such as onPause after onFinish, does not end the same
            // question twice.
            mCurrentQuestionAttempting = null;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it saves the answer and asks to submit, and on NO the quiz
        // continues.
        if(endCurrentQuestion()) {
            submitQuiz(false, false);
        }
    }
}
