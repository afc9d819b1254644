/*
 * Carries one user's ID, device ID, username, name and location as strings, which Gson writes
 * under the SerializedName keys. LoginActivity gets one from composeUserList and posts it through
 * UserParams.
 */
package com.obbedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One local user as it is sent to the reporting server.
 */
public class UserData {
    /**
     * The user ID is kept as a string; LoginActivity passes String.valueOf of the numeric ID into
     * composeUserList.
     */
    @SerializedName("userid")
    @Expose
    private String userid;
    @SerializedName("deviceid")
    @Expose
    private String deviceid;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("location")
    @Expose
    private String location;

    /**
     * @param userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @param deviceid
     */
    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * @param username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param location
     */
    public void setLocation(String location) {
        this.location = location;
    }
}
