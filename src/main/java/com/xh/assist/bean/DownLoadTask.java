/*
 * Downloads a configured url directly with OkHttpUtil to a fixed file and records the result in a
 * NetCheckChild that starts as LOADING. The progress callback keeps the latest speed readings once
 * more than 10% has arrived. The success or error callback writes the outcome, the url and those
 * readings into the child, then passes it to updateTask.
 */
package com.xh.assist.bean;

import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.util.OkHttpUtil;
import com.xh.xhcore.common.util.XHLog;
import com.zaze.utils.DescriptionUtil;
import com.zaze.utils.FileUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;
import java.util.LinkedList;

public class DownLoadTask extends AbstractTask {
    private static final String DIR = FileUtil.getSDCardRoot() + "/zalnerex/assist";
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public TaskEntity createTask(int parentId, HashMap<String, Object> params) {
        // Captured when the task is created, so a later setUrl does not change a task that is
        // already built.
        String url = this.url;
        NetCheckChild downloadCheckChild = buildNetCheckChild(parentId, "测试下载文件(OkHttp)", "测试下载文件(OkHttp)", CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                checkDownloadByHttp(downloadCheckChild, url);
            }
        };
    }

    private void checkDownloadByHttp(NetCheckChild netCheckChild, String url) {
        String distFilePath = DIR + "/test_download_http";
        // Clears whatever an earlier run left at this fixed path, which all instances share.
        FileUtil.deleteFile(distFilePath);
        final LinkedList<String> speeds = new LinkedList<>();
        OkHttpUtil.download(url, distFilePath, new OkHttpUtil.DownloadCallback() {
            @Override
            public void startDownload(double maxLength) {

            }

            @Override
            public void onProgress(double maxLength, double currentLength, double speed) {
                // A maxLength of 0 makes this division Infinity or NaN; the cast then yields
                // Integer.MAX_VALUE or 0.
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
                // Speed lines follow a blank line, one per line; if the download never passes 10%,
                // nothing follows.
                detail += "\n\n" + speedsToString(speeds);
                netCheckChild.setDetail(detail);
                netCheckChild.setStatus(CheckStatus.SUCCESS);
                updateTask(netCheckChild);
            }

            @Override
            public void onError(String error) {
                // A null error shows as empty parentheses before the url.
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

    private String speedsToString(LinkedList<String> speeds) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < speeds.size(); i++) {
            builder.append(speeds.get(i));
            builder.append("\n");
        }
        return builder.toString();
    }

    private void collectionSpeed(String desc, LinkedList<String> speeds) {
        // Because the size check runs before add, the list caps at 31 entries and drops the oldest
        // first.
        if (speeds.size() > 30) {
            speeds.removeFirst();
        }
        speeds.add(desc);
    }

}
