/*
 * Exercises the database helpers from AppTest's content() and app(): deleting questions and
 * choices by comma-separated ID strings, reading one quiz's score back for a report, and an open
 * helper whose bundled database is missing.
 */
package com.obbedor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbedor.AppTest;
import com.obbedor.utility.CommonInfo;

import java.util.ArrayList;

import org.junit.Test;

/** The database helpers' rules that the quiz, the scores' report and the first start rest on. */
public class DatabaseTest extends AppTest {

    /**
     * Builds a course-9 single-answer question with one weight-1 correct answer per given ID, or
     * an empty list when none is given.
     */
    private static QuestionDetail question(int inID, int... inCorrectAnswerIDs) {
        QuestionDetail question = new QuestionDetail();
        question.mID = inID;
        question.mCourseID = 9;
        question.mQuestionText = "Q" + inID;
        question.mQuestionType = QuestionType.eQuestionType_MCQ_SingleAnswer;
        question.mCorrectAnswers = new ArrayList<>();
        for (int id : inCorrectAnswerIDs) {
            CorrectAnswer answer = new CorrectAnswer();
            answer.mAnswerID = id;
            answer.mWeight = 1;
            question.mCorrectAnswers.add(answer);
        }
        return question;
    }

    private static AnswerChoiceDetail choice(int inID, int inQuestionID) {
        AnswerChoiceDetail choice = new AnswerChoiceDetail();
        choice.mID = inID;
        choice.mQuestionID = inQuestionID;
        choice.mAnswerChoiceText = "C" + inID;
        return choice;
    }

    @Test
    public void questionsAndChoicesAreDeletedByAnIdListAndNoCorrectAnswerReadsBack() {
        // Questions 901 to 903 each get correct answer id*10 and choices id*10 and id*10+1, so 902
        // has 9020 and 9021, while 904 has no correct answer.
        for (int id = 901; id <= 903; id++) {
            content().setQuestionDetails(question(id, id * 10));
            content().setAnswerChoiceDetails(choice(id * 10, id));
            content().setAnswerChoiceDetails(choice(id * 10 + 1, id));
        }
        content().setQuestionDetails(question(904));

        // One list has a space after its comma and the other none, so both forms must be parsed.
        content().deleteQuestionDetailsFromDB("901, 903");
        content().deleteAnswerChoiceDetailsFromDB("9010,9011");

        // Only 902 and 904 should remain, read back in that order, with 904's correct answers
        // empty.
        ArrayList<QuestionDetail> left = content().getQuestionDetailsForCourseId(9);
        assertEquals(2, left.size());
        assertEquals(902, left.get(0).mID);
        assertTrue(left.get(1).mCorrectAnswers.isEmpty());
        assertTrue(content().getAnswerChoiceDetails(901).isEmpty());
        // Only 901's choices were deleted, so 903's two remain after its question is gone and
        // nothing cascades.
        assertEquals(2, content().getAnswerChoiceDetails(903).size());
    }

    @Test
    public void aQuizReportCarriesThatQuizsScore() {
        UserDBSQLiteOpenHelper users = CommonInfo.getInstance().getUserDBHelper();
        // Two quizzes, 214 scored 40 and 224 scored 10, for the same ID 101, so the report for 214
        // must not pick up 224's score.
        users.setEnrolledCourses(101, 2);
        users.saveScore(101, 214, 40);
        users.setReadLecture(214, 101);
        users.saveScore(101, 224, 10);
        users.setReadLecture(224, 101);

        assertEquals(40, users.composeScoreUserSQLite(2, 214, 101).getScore());
        // The module ID comes back as the string "214".
        assertEquals("214", users.composeScoreUserSQLite(2, 214, 101).getCoursemoduleid());
    }

    @Test
    public void aDatabaseWhoseAssetIsMissingIsNotLeftInPlace() {
        try {
            new BaseSQLiteOpenHelper(app(), "missing.db", 1);
            // AssertionError is not an IllegalStateException, so it skips the catch and fails the
            // test.
            throw new AssertionError("no failure");
        } catch (IllegalStateException expected) {
            assertFalse(app().getDatabasePath("missing.db").exists());
        }
    }
}
