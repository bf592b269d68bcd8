/*
 * Runs a download check through a relay endpoint. The relay address template gets its placeholders
 * filled from params, the target url is appended as a query parameter, and the relay's response is
 * downloaded with OkHttpUtil to a fixed file. Progress callbacks feed a rolling list of speed
 * lines. The success or error callback writes the outcome, the url and those lines into one
 * NetCheckChild, which starts as LOADING, and passes it to updateTask.
 */
package com.xh.assist.bean;

import android.text.TextUtils;

import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.util.OkHttpUtil;
import com.xh.xhcore.common.util.XHLog;
import com.zaze.utils.DescriptionUtil;
import com.zaze.utils.FileUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 测试下载 - 学海框架转发
 */
public class DownLoadProxyTask extends AbstractTask {
    /**
     * Relay address template with ${schema}, ${host}, ${port} and ${dir} placeholders; onExecute
     * reads it when the task runs, not when the task is created.
     */
    private String streamUrl;
    private String url;
    /**
     * Every instance downloads into this one directory under the same file name, so each run
     * replaces the previous result.
     */
    private static final String DIR = FileUtil.getSDCardRoot() + "/zalnerex/assist";

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public TaskEntity createTask(int parentId, HashMap<String, Object> params) {
        NetCheckChild transCheckChild = buildNetCheckChild(parentId, "测试下载文件(学海框架转发)", "测试下载文件(学海框架转发)", CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                // Without params the template is used unresolved. With params, schema, host and
                // port must be present, since String.replace throws NullPointerException on a null
                // replacement.
                String streamUrlEnd = streamUrl;
                if (params != null) {
                    String schema = (String) params.get("${schema}");
                    String host = (String) params.get("${host}");
                    String port = (String) params.get("${port}");
                    String dir = (String) params.get("${dir}");
                    // A non-empty dir gains a leading slash and a null or empty one becomes "", so
                    // dir "api" turns "${port}${dir}" with port 8080 into "8080/api", while no dir
                    // leaves "8080".
                    dir = TextUtils.isEmpty(dir) ? "" : "/" + dir;
                    streamUrlEnd = streamUrl.replace("${schema}", schema).replace("${host}", host).replace("${port}", port).replace("${dir}", dir);
                }
                checkDownloadByTrans(transCheckChild, streamUrlEnd, url);
            }
        };
    }

    private void checkDownloadByHttp(String url, String distFilePath, NetCheckChild netCheckChild) {
        FileUtil.deleteFile(distFilePath);
        final LinkedList<String> speeds = new LinkedList<>();
        OkHttpUtil.download(url, distFilePath, new OkHttpUtil.DownloadCallback() {
            @Override
            public void startDownload(double maxLength) {
            }

            @Override
            public void onProgress(double maxLength, double currentLength, double speed) {
                // If maxLength is 0, the double division gives Infinity or NaN, which the int cast
                // turns into Integer.MAX_VALUE or 0.
                int nowProgress = (int) (currentLength * 100d / maxLength);
                if (nowProgress > 10) { // 超过10%统计
                    String desc = DescriptionUtil.toByteUnit((long) speed);
                    collectionSpeed("下载速度 : " + desc + "/s", speeds);
                }
            }

            @Override
            public void onSuccess(String data, double currentLength) {
                XHLog.i("[assist]", "下载完成 url=%s;", url);
                String detail = String.format("[OkHttp]下载完成 url=%s;", url);
                netCheckChild.setDescription("[OkHttp]下载成功");
                detail += "\n\n" + speedsToString(speeds);
                netCheckChild.setDetail(detail);
                netCheckChild.setStatus(CheckStatus.SUCCESS);
                updateTask(netCheckChild);
            }

            @Override
            public void onError(String error) {
                String detail = ZStringUtil.format("[OkHttp]下载失败(%s) url=%s;", error == null ? "" : error, url);
                XHLog.e("[assist]", detail);
                netCheckChild.setDescription("[OkHttp]下载失败");
                detail += "\n\n" + speedsToString(speeds);
                netCheckChild.setDetail(detail);
                netCheckChild.setStatus(CheckStatus.ERROR);
                updateTask(netCheckChild);
            }
        });
    }

    private void checkDownloadByTrans(NetCheckChild transCheckChild, String streamUrl, String url) {
        String transUrl = streamUrl + "?url=" + url;
        String distFilePath = DIR + "/test_download_zalnerex_trans";
        FileUtil.deleteFile(distFilePath);
        checkDownloadByHttp(transUrl, distFilePath, transCheckChild);
    }

    private String speedsToString(LinkedList<String> speeds) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < speeds.size(); i++) {
            builder.append(speeds.get(i));
            builder.append("\n");
        }
        return builder.toString();
    }

    private void collectionSpeed(String desc, LinkedList<String> speeds) {
        // Removal is checked before adding, so the list grows to 31 entries; from then on each new
        // entry drops the oldest and the count stays at 31.
        if (speeds.size() > 30) {
            speeds.removeFirst();
        }
        speeds.add(desc);
    }
}
