/*
 * Gson-mapped record of one course module: four string fields, each read from and written to the
 * JSON key named in its SerializedName, with plain getters and setters and no checks. Instances
 * travel as a list through the coursemodules POST call declared in CourseModuleParams.
 */
package com.obbedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CourseModule {
    /**
     * Id of this module; ScoreData uses the same JSON key and the same string type for its module
     * id.
     */
    @SerializedName("coursemoduleid")
    @Expose
    private String coursemoduleid;
    @SerializedName("courseid")
    @Expose
    private String courseid;
    /**
     * Kept as free text; nothing here limits which values it may hold.
     */
    @SerializedName("lecturetype")
    @Expose
    private String lecturetype;
    @SerializedName("title")
    @Expose
    private String title;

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
     * @return lecturetype
     */
    public String getLecturetype() {
        return lecturetype;
    }

    /**
     * @param lecturetype
     */
    public void setLecturetype(String lecturetype) {
        this.lecturetype = lecturetype;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
