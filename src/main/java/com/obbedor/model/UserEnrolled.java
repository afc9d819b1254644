package com.obbedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One enrolment of a local user in a course, as it is sent to the reporting server.
 */
public class UserEnrolled {
    @SerializedName("userid")
    @Expose
    private String userid;
    @SerializedName("courseid")
    @Expose
    private String courseid;
    @SerializedName("enrollmentdate")
    @Expose
    private String enrollmentdate;

    /**
     * @param userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @param courseid
     */
    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    /**
     * @param enrollmentdate
     */
    public void setEnrollmentdate(String enrollmentdate) {
        this.enrollmentdate = enrollmentdate;
    }
}
