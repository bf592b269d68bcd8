/*
 * Checks downloads from a box's file service. createTask fills placeholders from the caller's
 * params and returns a task that, when executed, asks the service whether it is enabled and then
 * downloads a URL to a fixed local path. Progress callbacks add speed samples to a list held by
 * the closure, and success or failure writes those samples into the row's detail before the update
 * is sent. If the service is not enabled, no row is reported.
 */
package com.xh.assist.bean;

import android.text.TextUtils;
import android.util.Log;

import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.util.MyFileService;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.zalnerex.service.ServiceStatus;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;
import com.zaze.utils.FileUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试盒子下载
 */
public class BoxDownloadTask extends AbstractTask {

    private static final String TAG = "BoxDownloadTask";

    /**
     * Local folder for the downloaded test file, under the storage root reported by FileUtil.
     */
    private static final String DIR = FileUtil.getSDCardRoot() + "/zalnerex/assist";

    private String host;
    private String port;
    private String url;

    public BoxDownloadTask() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public TaskEntity createTask(int parentId, HashMap<String, Object> param) {
        // Host is replaced only while it still equals "${host}", but port is read from param on
        // every call with a non-null param, and it becomes null if the key is absent. Each call
        // that passes a desc appends it to the name again.
        if (param != null) {
            if ("${host}".equals(host)) {
                host = (String) param.get("${host}");
            }
            port = (String) param.get("${port}");
            String desc = (String) param.get("desc");
            if (!TextUtils.isEmpty(desc)) {
                setName(getName() + desc);
            }
        }

        // A separate list for each created task, shared by the progress, success and failure
        // callbacks below.
        final LinkedList<String> speedList = new LinkedList<>();

        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                MyFileService fileService = new MyFileService();
                fileService.setIp(host);
                fileService.setPort(port);
                // The status is synced before it is read, and a null status counts as not enabled.
                fileService.syncCheckStatus();
                ServiceStatus currentStatus = fileService.getCheckStatus();
                boolean enable = currentStatus != null && currentStatus.isEnable();
                if (!enable) {
                    Log.e(TAG, "盒子不在线,跳过下载检测");
                    return;
                }
                // The LOADING row is built and reported only after the box is known to be enabled.
                final NetCheckChild boxDownloadChild = buildNetCheckChild(parentId, getName(), getName(), CheckStatus.LOADING);
                final String taskName = getName();
                String path = DIR + "/test_download_zalnerex_box";
                // A file left by an earlier run at the same path is deleted before the download.
                FileUtil.deleteFile(path);
                FileServiceStatus.DownRequest request = new FileServiceStatus.DownRequest(url, path);
                request.setAutoRetry(false);
                final String downPath = path;
                fileService.download(request, new FileServiceCallback.Download() {
                    @Override
                    public void beforeStart(boolean firstTime, XHDownloadOkHttpProxy proxy) {
                        proxy.setIsAsync(false);
                    }

                    @Override
                    public void success(String filePath) {
                        String desc = String.format("%s%s下载完成\nurl=%s;", taskName, downPath, url);
                        boxDownloadChild.setDescription(desc);
                        boxDownloadChild.setDetail(desc + "\n\n" + speedsToString(speedList));
                        boxDownloadChild.setStatus(CheckStatus.SUCCESS);
                        updateTask(boxDownloadChild);
                    }

                    @Override
                    public void onProgress(int progress, double totalSize, double completedSize, String speedText) {
                        super.onProgress(progress, totalSize, completedSize, speedText);
                        // Example: 200 of 1000 bytes gives 20, which is sampled. Values of 10 and
                        // below are never sampled, and the same percent may be sampled on several
                        // callbacks.
                        int percent = (int) (completedSize * 100 / totalSize);
                        if (percent > 10 && percent % 10 == 0) {
                            String realSpeedText;
                            try {
                                // speedText is read as JSON with a "speed" field, and the raw text
                                // is used if it does not parse.
                                realSpeedText = "下载速度 : " + new JSONObject(speedText).getString("speed");
                            } catch (JSONException e) {
                                realSpeedText = "下载速度 : " + speedText;
                            }
                            collectionSpeed(realSpeedText, speedList);
                        }
                    }

                    @Override
                    public void failed(int errorCode, String errorInfo) {
                        String desc = ZStringUtil.format("%s%s下载失败(%s:%s)\nurl=%s;", taskName, downPath, errorCode, errorInfo, url);
                        boxDownloadChild.setDescription(desc);
                        boxDownloadChild.setDetail(desc + "\n\n" + speedsToString(speedList));
                        boxDownloadChild.setStatus(CheckStatus.ERROR);
                        updateTask(boxDownloadChild);
                    }
                });
            }
        };
    }

    /**
     * Joins the samples oldest first, one per line, each followed by a newline. An empty list
     * gives an empty string.
     */
    private String speedsToString(LinkedList<String> speedList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < speedList.size(); i++) {
            sb.append(speedList.get(i));
            sb.append("\n");
        }
        return sb.toString();
    }

    private void collectionSpeed(String speed, LinkedList<String> speedList) {
        // The size check comes before the add, so the list holds at most 31 entries: when it holds
        // 31, the oldest is dropped and the new sample is added.
        if (speedList.size() > 30) {
            speedList.removeFirst();
        }
        speedList.add(speed);
    }

}
