/*
 * Turns one JSON task description into a concrete AbstractTask: the string in its "class" field
 * picks a subclass from a fixed registry, and Gson then fills that subclass's fields from the same
 * object.
 */
package com.xh.assist.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xh.assist.constant.Constant;

import java.util.HashMap;

public class TaskReader {

    private static final String TAG = "TaskReader";

    /**
     * Registry from the "class" names defined in Constant to the task types Gson should build; it
     * is filled once in the static block and only read afterwards.
     */
    private static HashMap<String, Class> classHashMap = new HashMap<>();

    static {
        classHashMap.put(Constant.PING, PingTask.class);
        classHashMap.put(Constant.DNS_LOOKUP, DnsLookupTask.class);
        classHashMap.put(Constant.TRACE_ROUTE, TraceRouteTask.class);
        classHashMap.put(Constant.MS_CHECK, MicroServiceCheckTask.class);
        classHashMap.put(Constant.PLACE_HOLDER_TASK, PlaceHolderTask.class);
        classHashMap.put(Constant.UPLOAD_TEST, UploadTask.class);
        classHashMap.put(Constant.DOWNLOAD_TEST, DownLoadTask.class);
        classHashMap.put(Constant.DOWNLOAD_PROXY_TEST, DownLoadProxyTask.class);
        classHashMap.put(Constant.BOX_DOWNLOAD_TEST, BoxDownloadTask.class);
        classHashMap.put(Constant.BOX_UPLOAD_TEST, BoxUploadTask.class);
        classHashMap.put(Constant.PORT_CHECK, PortCheckTask.class);
        classHashMap.put(Constant.HEALTH_CHECK, HealthCheckTask.class);
        classHashMap.put(Constant.PBS_CHECK_TASK, PbsCheckTask.class);
    }

    /**
     * Returns null for null input, for a missing "class" member, or for a name not in the registry
     * (that case is logged); e.g. {"class":"Ping",...} yields a PingTask.
     */
    public static AbstractTask readTask(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        JsonElement taskName = jsonObject.get("class");
        if (taskName == null) {
            return null;
        }
        Gson gson = new Gson();

        String className = taskName.getAsString();
        Class targetClass = classHashMap.get(className);

        if (targetClass == null) {
            Log.d(TAG, "taskClass:" + className);
            return null;
        }

        return (AbstractTask) gson.fromJson(jsonObject.toString(), targetClass);
    }
}
