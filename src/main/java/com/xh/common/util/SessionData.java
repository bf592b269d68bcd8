/*
 * Serves the current user's session values: cached static fields for id, name, type, school and
 * token, and fresh reads for everything else. Cached getters consult the CPVDUserData store
 * through reloadAccountInfo only while their field is unset (≤ 0 or empty). Setting a field or
 * calling clearCache therefore decides whether the next read comes from memory or the store.
 * Account name, password, host, login status, device id and the environment-based URL are read
 * from the store on every call. A newly constructed CPVDUser stands in when nothing is stored.
 */
package com.xh.common.util;

import android.text.TextUtils;

import com.xh.common.base.XhApplication;
import com.xh.xhcore.common.util.XHDeviceUtil;
import com.xh.xhcore.common.util.XHStringUtil;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;

public class SessionData {

    private static long userId;
    private static String username;
    private static int userType;
    private static long schoolId;
    private static String accessToken;



    private static String schoolName;

    public static void clearCache() {
        // -1 and null are exactly the values the getters treat as unset, so each field is reloaded
        // from the store on its next read.
        userId = -1;
        username = null;
        userType = -1;
        schoolId = -1;
        accessToken = null;
        schoolName = null;
    }


    public static String getHttpUrl() {
        String result = "http://portal.homework-cloud.example";
        // Environment 2 and 3 pick other bases; any other value keeps the portal address. The
        // store is read on each call.
        switch (reloadAccountInfo().getEnvironment()) {
            case 2: // 测试
                result = "http://test.homework-cloud.example";
                break;

            case 3: // 开发：专用于调试
                result = "http://192.168.5.29:8083";
                break;
        }
        return result;
    }

    public static String getAccountName() {
        return reloadAccountInfo().getAccountName();
    }

    public static String getPassword() {
        return reloadAccountInfo().getPassword();
    }

    public static long getUserId() {
        // A stored id of 0 or less is never cached, so the store is queried again on every call.
        if(userId <= 0){
            userId = reloadAccountInfo().getUserId();
        }
        return userId;
    }

    /**
     * The value set here is returned until clearCache runs or a value ≤ 0 is set.
     */
    public static void setUserId(long userId){
        SessionData.userId = userId;
    }

    public static long getSchoolId() {
        if (schoolId <= 0) {
            schoolId = reloadAccountInfo().getSchoolId();
        }
        return schoolId;
    }

    public static String getSchoolName() {
        if (XHStringUtil.isEmpty(schoolName)) {
            schoolName = reloadAccountInfo().getSchoolName();
        }
        return schoolName;
    }

    public static String getAccessToken() {
        if (XHStringUtil.isEmpty(accessToken)) {
            accessToken = reloadAccountInfo().getAccessToken();
        }
        return accessToken;
    }

    public static void setAccessToken(String accessToken){
        SessionData.accessToken = accessToken;
    }

    public static int getUserType() {
        // Same rule as the id: only positive types are kept.
        if (userType <= 0) {
            userType = reloadAccountInfo().getUserType();
        }
        return userType;
    }

    public static String getUsername() {
        if (XHStringUtil.isEmpty(username)) {
            username = reloadAccountInfo().getUsername();
        }
        return username;
    }

    public static String getDeviceId() {
        String deviceNum = reloadAccountInfo().getDeviceNum();
        // Falls back to the device UUID when no device number is stored, and the result always
        // passes through null2Length0.
        return XHStringUtil.null2Length0(TextUtils.isEmpty(deviceNum) ? XHDeviceUtil.getUUID(XhApplication.mContext) : deviceNum);
    }

    /**
     * Any status other than 2 counts as logged in.
     */
    public static boolean isLogin(){
        // 2 表示已登出
        return 2 != reloadAccountInfo().getLoginStatus();
    }

    public static String getHost() {
        return reloadAccountInfo().getHost();
    }

    public static String getSchoolUrl() {
        String schoolUrl = getHost();
        if (!TextUtils.isEmpty(schoolUrl) && !schoolUrl.startsWith("http")) {
            schoolUrl = "http://" + schoolUrl;
        }
        return schoolUrl;
    }

    private static CPVDUser reloadAccountInfo() {
        // Queries the store on each call; callers never receive null.
        CPVDUser user = CPVDUserData.getUser(XhApplication.mContext);
        return user == null ? new CPVDUser() : user;
    }

    public static String getAppId() {
        return "1500";
    }

    public static String getMicroServerUrl(){
        return "http://services.homework-cloud.example/XhServerMg/GetXsList";
    }
}
