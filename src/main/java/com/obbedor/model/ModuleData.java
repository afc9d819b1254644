/*
 * Holds one course's ID, name, category and description as strings, which Gson writes to JSON
 * under the SerializedName keys. Only setters exist, so the values are read through the fields
 * during serialization.
 */
package com.obbedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One course as it is sent to the reporting server.
 */
public class ModuleData {
    @SerializedName("courseid")
    @Expose
    private String courseid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * @param courseid
     */
    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
