/*
 * Checks one server's health endpoint. createTask resolves the url template from params and builds
 * a LOADING NetCheckChild named by appendParentTaskName. onExecute then sends the request through
 * XHRequestOkHttpProxy. The success callback parses the body into ServerHealth and sets SUCCESS or
 * ERROR from isHealth, the failed callback sets ERROR with the code and message, and each outcome
 * ends in updateTask.
 */
package com.xh.assist.bean;

import android.text.TextUtils;
import android.util.Log;

import com.xh.assist.netcheck.NetCheckChild;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.zaze.utils.JsonUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;

/**
 * 健康检测
 */
public class HealthCheckTask extends AbstractTask {
    private static final String TAG = "HealthCheckTask";

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public TaskEntity createTask(int parentId, HashMap<String, Object> params) {
        String url = this.url;
        if (params != null) {
            String schema = (String) params.get("${schema}");
            String host = (String) params.get("${host}");
            String port = (String) params.get("${port}");
            String dir = (String) params.get("${dir}");
            // A null or empty dir drops out entirely instead of leaving a stray slash.
            dir = TextUtils.isEmpty(dir) ? "" : "/" + dir;
            url = this.url.replace("${schema}", schema).replace("${host}", host).replace("${port}", port).replace("${dir}", dir);
        }
        String key = appendParentTaskName(params);
        NetCheckChild netCheckChild = buildNetCheckChild(parentId, key, key, CheckStatus.LOADING);
        // An effectively final copy is needed for capture by the anonymous classes below, because
        // the reassigned local url cannot be captured.
        final String finalRequestUrl = url;
        return new TaskEntity(getTaskId()) {

            @Override
            public void onExecute(TaskEntity taskEntity) {
                Log.d(TAG, "desc:" + ZStringUtil.format("%s\n%s", key, finalRequestUrl));
                XHRequestOkHttpProxy proxy = XHRequestOkHttpProxy.createOkHttp();
                proxy.setUrl(finalRequestUrl);
                proxy.setCallback(new XHRequestCallBack.HttpCallBack<String>() {
                    @Override
                    public void success(String result) {
                        ServerHealth serverHealth = JsonUtil.parseJson(result, ServerHealth.class);
                        if (serverHealth != null) {
                            String desc = key + (serverHealth.isHealth() ? " 检测成功" : " 检测失败");
                            String detail = ZStringUtil.format("%s\n%s\n%s", desc, finalRequestUrl, JsonUtil.objToJson(serverHealth));
                            netCheckChild.setDescription(desc);
                            netCheckChild.setDetail(detail);
                            // A parsed body still counts as failed (ERROR) when isHealth is
                            // false.
                            netCheckChild.setStatus(serverHealth.isHealth() ? CheckStatus.SUCCESS : CheckStatus.ERROR);
                            updateTask(netCheckChild);
                        } else {
                            String detail = ZStringUtil.format(key + " 检测失败\n%s\n%s", finalRequestUrl, result);
                            netCheckChild.setDescription(key + " 检测失败");
                            netCheckChild.setDetail(detail);
                            netCheckChild.setStatus(CheckStatus.ERROR);
                            updateTask(netCheckChild);
                        }
                    }

                    @Override
                    public void failed(int code, String msg) {
                        String desc = ZStringUtil.format("%s 检测失败\n%s", key, finalRequestUrl);
                        // msg and code are joined with no separator, e.g. msg "timeout" and code
                        // 504 give "timeout504".
                        String detail = ZStringUtil.format("%s\n%s%s", desc, msg, code);
                        netCheckChild.setDescription(desc);
                        netCheckChild.setDetail(detail);
                        netCheckChild.setStatus(CheckStatus.ERROR);
                        updateTask(netCheckChild);
                    }
                });
                proxy.request();
            }
        };
    }
}
