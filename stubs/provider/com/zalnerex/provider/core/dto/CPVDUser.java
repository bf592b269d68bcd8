/** Stand-in for the launcher app's account provider CPVDUser (a host app, not a library any registry serves): the signed-in user's data, read by Gson. */
package com.zalnerex.provider.core.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson field names are the getter names without "get", e.g. {"environment":2,"schoolId":1}.
 * {@code new CPVDUser()} is the empty user: zeros, null texts, no class ids.
 */
public class CPVDUser {

    private int environment;
    private long schoolId;
    private long userId;
    private int userType;
    private String accountName;
    private String password;
    private String username;
    private String schoolName;
    private String accessToken;
    private String deviceNum;
    private String host;
    private int loginStatus;
    private List<Integer> classIds = new ArrayList<>();

    public CPVDUser() {
    }

    public int getEnvironment() {
        return environment;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public String getHost() {
        return host;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public List<Integer> getClassIds() {
        return classIds;
    }
}
