/*
 * Gson-mapped record of one user's result for a course module: user, course and module ids, an
 * integer score, an integer read status and a completion date kept as a string. The same object is
 * sent as the body of both the createscore and checkstatus POST calls, and each call answers with
 * a list of these records. Setters store values as given, with no range or format checks.
 */
package com.obbedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScoreData {
    @SerializedName("userid")
    @Expose
    private String userid;
    /**
     * A primitive int, so a JSON reply without a score key leaves it at 0 rather than null.
     */
    @SerializedName("score")
    @Expose
    private int score;
    @SerializedName("readstatus")
    @Expose
    private int readstatus;
    @SerializedName("coursemoduleid")
    @Expose
    private String coursemoduleid;
    @SerializedName("courseid")
    @Expose
    private String courseid;
    /**
     * Held as a raw string; no date format is parsed or enforced here.
     */
    @SerializedName("completiondate")
    @Expose
    private String completiondate;

    /**
     * @return userId
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return score
     */
    public int getScore() {
        return score;
    }

    /**
     * @param score
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * @return readStatus
     */
    public int getReadstatus() {
        return readstatus;
    }

    /**
     * @param readstatus
     */
    public void setReadstatus(int readstatus) {
        this.readstatus = readstatus;
    }

    /**
     * @return courseModuleId
     */
    public String getCoursemoduleid() {
        return coursemoduleid;
    }

    /**
     * @param coursemoduleid
     */
    public void setCoursemoduleid(String coursemoduleid) {
        this.coursemoduleid = coursemoduleid;
    }

    /**
     * @return courseId
     */
    public String getCourseid() {
        return courseid;
    }

    /**
     * @param courseid
     */
    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    /**
     * @return completionDate
     */
    public String getCompletiondate() {
        return completiondate;
    }

    /**
     * @param completiondate
     */
    public void setCompletiondate(String completiondate) {
        this.completiondate = completiondate;
    }

}
