/*
 * Callbacks through which an adapter reports course list clicks to its owner.
 */
package com.obbedor.Adapter;

public interface CourseAdapter_ResponseInterface {

    void processOnClick(int inTransNo);
    void processOnClickCourseList(int courseid);

}
