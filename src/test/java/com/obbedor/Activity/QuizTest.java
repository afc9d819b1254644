/*
 * Takes the course 2 quizzes as local user asha and checks scoring, saving, reporting, navigation,
 * the limits on choices, the timer and auto-submit. quiz prepares the admin's content and users,
 * signs asha in and builds AttemptQuizActivity with course, topic and lecture ids. Since the four
 * questions come in random order, answer recognises each by words in its text and goTo steps
 * through the navigation positions until a question matches. Each question is worth 10, so a fully
 * right quiz scores 40. Dialogs are read only after the main looper is idled, so pending work on
 * it has run first.
 */
package com.obbedor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbedor.AppTest;
import com.obbedor.R;
import com.obbedor.utility.CommonInfo;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: taking a quiz. The quiz shows the course's four questions in a random order. */
@Config(qualifiers = "h2000dp")
public class QuizTest extends AppTest {

    /** As asha, after the admin got the course's content and installed its users, opens that quiz. */
    private static ActivityController<AttemptQuizActivity> quiz(int inTopicID, int inLectureID) throws Exception {
        // The admin must first fetch the course content and install its users, so asha exists
        // locally along with the quiz data.
        maternalHealthLessons();
        installUsers(adminCourseList(), MATERNAL_HEALTH_ROW);
        waitForStart(signIn("asha", "Asha@123"), CourseListActivity.class);
        // Returns the controller rather than the activity, so a test can still pause it to trigger
        // the auto-submit.
        return Robolectric.buildActivity(AttemptQuizActivity.class, new Intent(app(), AttemptQuizActivity.class)
                .putExtra("courseID", 2).putExtra("topicID", inTopicID).putExtra("lectureID", inLectureID)).setup();
    }

    private static String question(AttemptQuizActivity inQuiz) {
        return ((TextView) inQuiz.findViewById(R.id.question_text_view)).getText().toString();
    }

    /** The choice (or match row) that shows that text in the current question. */
    private static View choice(AttemptQuizActivity inQuiz, String inText) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the words, ignoring case, so the
        // next line keeps only exact matches; searching only the options scroll view keeps the
        // question text out.
        inQuiz.findViewById(R.id.mcq_options_layout_scroll_view).findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !inText.equals(((TextView) view).getText().toString()));
        // Throws if no view shows that exact text, failing the test at the missing choice.
        return found.get(0);
    }

    private static void match(AttemptQuizActivity inQuiz, String inLeft, String inRight) {
        // In a match row the left label and its spinner share a parent, with the spinner at index
        // 1.
        Spinner spinner = (Spinner) ((ViewGroup) choice(inQuiz, inLeft).getParent()).getChildAt(1);
        // There is no break: if two items equal the text the last one is selected, and if none
        // does the selection stays as it was.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (inRight.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
    }

    /** Answers the question shown: all right, or in part (a wrong single answer, half of the others). */
    private static void answer(AttemptQuizActivity inQuiz, boolean inAllRight) {
        String question = question(inQuiz);
        // Tells the questions apart by their wording: a single answer, a true/false, a multiple
        // answer, and otherwise the match. Answered in part, the multiple answer checks only
        // Bleeding and the match leaves Folic acid on Select choice, 5 each, while the other two
        // score 0, 10 in all.
        if (question.contains("antenatal")) {
            ((CompoundButton) choice(inQuiz, inAllRight ? "Four" : "Two")).setChecked(true);
        } else if (question.contains("Iron tablets")) {
            ((CompoundButton) choice(inQuiz, inAllRight ? "True" : "False")).setChecked(true);
        } else if (question.contains("danger signs")) {
            ((CompoundButton) choice(inQuiz, "Bleeding")).setChecked(true);
            ((CompoundButton) choice(inQuiz, "Severe headache")).setChecked(inAllRight);
        } else {
            // Iron is matched right in both cases, so only the Folic acid row differs between a
            // full and a part answer.
            match(inQuiz, "Iron", "Anaemia");
            match(inQuiz, "Folic acid", inAllRight ? "Neural tube defects" : "Select choice");
        }
    }

    private static void next(AttemptQuizActivity inQuiz) {
        inQuiz.findViewById(R.id.next_test_button).performClick();
    }

    private static void goTo(AttemptQuizActivity inQuiz, String inQuestionPart) {
        // Jumps to positions 0 to 3 in turn, stopping as soon as the question shown contains the
        // text; if none does, the quiz is left on the fourth.
        for (int i = 0; i < 4 && !question(inQuiz).contains(inQuestionPart); i++) {
            inQuiz.processOnNavigationButtonClick(i);
        }
    }

    private static AlertDialog dialog() {
        // Idling first lets a dialog still pending on the main looper show before the latest one
        // is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog inDialog) {
        return shadowOf(inDialog).getMessage().toString();
    }

    private static void click(AlertDialog inDialog, int inButton) {
        // The click's effects, such as the next dialog, only show once the looper is idled.
        inDialog.getButton(inButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers every question and submits from the last one; returns the score dialog's message. */
    private static String answerAllAndSubmit(AttemptQuizActivity inQuiz, boolean inAllRight) {
        // The fourth next, from the last question, asks to confirm the submit instead of moving
        // on.
        for (int i = 0; i < 4; i++) {
            answer(inQuiz, inAllRight);
            next(inQuiz);
        }
        AlertDialog confirm = dialog();
        assertEquals(inQuiz.getString(R.string.confirm_submit_quiz_desc), message(confirm));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // Confirming brings up the score dialog, whose message is returned.
        return message(dialog());
    }

    @Test
    public void aQuizTakenFromTheContentIsScoredSavedAndReported() throws Exception {
        ViewCourseContentActivity content = ashaViewsMaternalHealth();
        row(topics(content), 0).performClick();
        row((ListView) content.findViewById(R.id.lecture_view_list), 3).performClick();
        // The quiz is built from the intent the content screen started, so the test also covers
        // the extras that screen sends.
        ActivityController<AttemptQuizActivity> controller = Robolectric.buildActivity(AttemptQuizActivity.class, shadowOf(content).getNextStartedActivity()).setup();
        AttemptQuizActivity quiz = controller.get();

        // Four right answers at 10 each give 40.
        assertEquals("Total score for this quiz is : 40 ", answerAllAndSubmit(quiz, true));

        assertEquals(40, CommonInfo.getInstance().getUserDBHelper().getScore(101, 214));
        assertTrue(CommonInfo.getInstance().getUserDBHelper().getReadLectures(101).contains(214));
        AlertDialog scoreDialog = dialog();
        click(scoreDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());
        // The finishing screen's pause submits nothing more.
        controller.pause();
        // The latest dialog is still the score dialog and Scores holds one row, so the pause added
        // no second submit.
        assertEquals(scoreDialog, dialog());
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(CommonInfo.getInstance().getUserDBHelper().getReadableDatabase(), "Scores"));
        waitForReport("the score", () -> wasReported("createscore", "userid", "101", "coursemoduleid", "214", "score", "40"));
    }

    @Test
    public void partAnswersScoreByEachQuestionTypesRule() throws Exception {
        // A wrong single answer and true/false give 0; one of two multiple answers and one of two
        // matches give 5 each.
        assertEquals("Total score for this quiz is : 10 ", answerAllAndSubmit(quiz(21, 214).get(), false));
        // The same 10 is saved for user 101 and lecture 214.
        assertEquals(10, CommonInfo.getInstance().getUserDBHelper().getScore(101, 214));
    }

    /** Answers only the match question, then leaves the quiz; returns the auto-submit's score. */
    private static String matchOnlyAndLeave(ActivityController<AttemptQuizActivity> inQuiz, String inIron, String inFolicAcid) {
        goTo(inQuiz.get(), "Match");
        match(inQuiz.get(), "Iron", inIron);
        match(inQuiz.get(), "Folic acid", inFolicAcid);
        inQuiz.pause();
        // The greedy pattern keeps only the text after the last ": ", the score with its trailing
        // space, since an auto-submit message starts with different words.
        return message(dialog()).replaceAll(".*: ", "");
    }

    @Test
    public void partScoresAddUpBeforeTheTotalIsRounded() throws Exception {
        // Two of three danger signs score 10 * 2 / 3; with the other three right, 36.67 rounds to 37.
        editData(data -> {
            try {
                // Edits the third question of course 2 before the quiz is built, so the change
                // reaches asha's copy.
                course(data, 2).getJSONArray("questions").getJSONObject(2).put("answerid", new org.json.JSONArray("[5031, 34, 5033, 33, 5034, 33]"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("Total score for this quiz is : 37 ", answerAllAndSubmit(quiz(21, 214).get(), true));
    }

    @Test
    public void aMatchRowScoresOnlyWithItsOwnAnswer() throws Exception {
        ActivityController<AttemptQuizActivity> swapped = quiz(21, 214);
        // Swapped matches score nothing even though both answers are used.
        assertEquals("0 ", matchOnlyAndLeave(swapped, "Neural tube defects", "Anaemia"));
        // A new activity built from the first one's intent takes the same quiz again, since
        // pausing the first already submitted it; Iron right alone scores 5 of the question's 10.
        assertEquals("5 ", matchOnlyAndLeave(Robolectric.buildActivity(AttemptQuizActivity.class, swapped.getIntent()).setup(),
                "Anaemia", "Select choice"));
    }

    @Test
    public void theGridPreviousAndNextMoveBetweenQuestionsAndARevisitShowsFeedback() throws Exception {
        AttemptQuizActivity quiz = quiz(21, 214).get();
        String first = question(quiz);
        answer(quiz, false);
        next(quiz);
        // Questions carry their place in the text, as " 2. ", whatever the random order.
        assertTrue(question(quiz).startsWith(" 2. "));

        quiz.findViewById(R.id.previous_test_button).performClick();

        assertEquals(first, question(quiz));
        TextView feedback = (TextView) quiz.findViewById(R.id.answer_response);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        // The pattern allows singular or plural wording and the "completely" form, since the
        // wrongly answered question may be of any type.
        assertTrue(feedback.getText().toString().matches("Your answers? (is|are) not (completely )?correct ! .*"));
        assertEquals(quiz.getResources().getColor(R.color.red), feedback.getCurrentTextColor());
        // A revisited pre-quiz question is locked, with its options disabled.
        assertFalse(quiz.findViewById(R.id.mcq_options_layout_scroll_view).isEnabled());

        GridView grid = (GridView) quiz.findViewById(R.id.navigation_grid_view);
        // The grid lays out its buttons later, so the test waits for all four.
        waitFor("the grid", () -> grid.getChildCount() == 4);
        // A button recycled for another position takes that position's number.
        android.widget.Button recycled = (android.widget.Button) grid.getAdapter().getView(2, grid.getChildAt(0), grid).findViewById(R.id.navigation_grid_item_button);
        assertEquals("3", recycled.getText().toString());
        recycled.performClick();
        assertTrue(question(quiz).startsWith(" 3. "));
        grid.getChildAt(3).findViewById(R.id.navigation_grid_item_button).performClick();
        assertTrue(question(quiz).startsWith(" 4. "));
        // Answered question 1 is drawn green, while question 2, left unanswered, is drawn yellow.
        assertEquals(R.drawable.circular_green_button, shadowOf(grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.navigation_grid_item_button).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circular_yellow_button, shadowOf(grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.navigation_grid_item_button).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aPostQuizShowsNoFeedbackOnARevisit() throws Exception {
        // Topic 23's lecture 231 is the post-quiz.
        AttemptQuizActivity quiz = quiz(23, 231).get();
        answer(quiz, false);
        next(quiz);

        quiz.findViewById(R.id.previous_test_button).performClick();

        // Unlike the pre-quiz, the post-quiz hides feedback and leaves the options enabled.
        assertEquals(View.GONE, quiz.findViewById(R.id.answer_response).getVisibility());
        assertTrue(quiz.findViewById(R.id.mcq_options_layout_scroll_view).isEnabled());
    }

    @Test
    public void multipleAnswersAreLimitedAndAMatchChoiceIsUsedOnce() throws Exception {
        AttemptQuizActivity quiz = quiz(21, 214).get();

        goTo(quiz, "danger signs");
        ((CompoundButton) choice(quiz, "Bleeding")).setChecked(true);
        ((CompoundButton) choice(quiz, "Severe headache")).setChecked(true);
        ((CompoundButton) choice(quiz, "Hunger")).setChecked(true);
        // The third box is refused: it is unchecked again and a dialog with the max-selected title
        // is shown.
        assertFalse(((CheckBox) choice(quiz, "Hunger")).isChecked());
        assertEquals(quiz.getString(R.string.mcq_multi_ans_max_selected_title), shadowOf(dialog()).getTitle().toString());

        goTo(quiz, "Match");
        match(quiz, "Iron", "Anaemia");
        // Idles between the two selections so the first one's handling runs before the clash.
        shadowOf(Looper.getMainLooper()).idle();
        match(quiz, "Folic acid", "Anaemia");
        shadowOf(Looper.getMainLooper()).idle();
        Spinner folicAcid = (Spinner) ((ViewGroup) choice(quiz, "Folic acid").getParent()).getChildAt(1);
        // Choosing Anaemia again, already taken by Iron, resets the Folic acid spinner to position
        // 0.
        assertEquals(0, folicAcid.getSelectedItemPosition());
        assertEquals(quiz.getString(R.string.option_already_selected_title), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void theTimerWarnsThenSubmitsWhenTimeIsUp() throws Exception {
        AttemptQuizActivity quiz = quiz(21, 214).get();
        answer(quiz, true);

        // 541 seconds is one second past nine minutes, when the warning toast has appeared; 60
        // more reach 601 seconds, past ten minutes, and the quiz submits itself with the one right
        // answer's 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9 * 60 + 1));
        assertEquals(quiz.getString(R.string.quiz_time_getting_over), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Your time is up ! Total score for this quiz is : 10 ", message(dialog()));
        assertEquals(10, CommonInfo.getInstance().getUserDBHelper().getScore(101, 214));
    }

    @Test
    public void submittingWithUnansweredQuestionsAsksAndNoKeepsTheQuizGoing() throws Exception {
        AttemptQuizActivity quiz = quiz(21, 214).get();
        // Jumps straight to the fourth question, so three stay unanswered when next is clicked
        // there.
        quiz.processOnNavigationButtonClick(3);
        answer(quiz, true);

        next(quiz);
        AlertDialog confirm = dialog();
        assertEquals(quiz.getString(R.string.all_question_not_attempted), message(confirm));
        // Answering no keeps the quiz open on question 4 and marks nothing read.
        click(confirm, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("You clicked on NO", ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.isFinishing());
        assertTrue(question(quiz).startsWith(" 4. "));
        assertTrue(CommonInfo.getInstance().getUserDBHelper().getReadLectures(101).isEmpty());
    }

    @Test
    public void leavingTheScreenSubmitsTheQuiz() throws Exception {
        ActivityController<AttemptQuizActivity> quiz = quiz(21, 214);
        answer(quiz.get(), true);

        // Pausing the screen submits the quiz: the one right answer scores 10 and lecture 214 is
        // marked read.
        quiz.pause();

        assertEquals("Since you navigated from app , the quiz was auto submitted ! Total score for this quiz is : 10 ", message(dialog()));
        assertEquals(10, CommonInfo.getInstance().getUserDBHelper().getScore(101, 214));
        assertTrue(CommonInfo.getInstance().getUserDBHelper().getReadLectures(101).contains(214));
    }
}
