/*
 * Measures uploading through the app's request helper: when the returned TaskEntity runs, it fills
 * a URL template from params, writes a generated text file under DIR, uploads it and reports the
 * result into a NetCheckChild. Progress callbacks feed a bounded list of speed strings that is
 * appended to the final detail text. Success or failure sets the child's status and publishes it
 * via updateTask.
 */
package com.xh.assist.bean;

import android.text.TextUtils;

import com.xh.assist.constant.Constant;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.net.RequestHelper;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zaze.utils.FileUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;
import java.util.LinkedList;

public class UploadTask extends AbstractTask {


    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Working directory for the generated upload file; the same file path is reused on every run.
     */
    private static final String DIR = FileUtil.getSDCardRoot() + "/zalnerex/assist";


    @Override
    public TaskEntity createTask(int parentId, final HashMap<String, Object> params) {

        NetCheckChild netCheckChild = buildNetCheckChild(parentId, getName(), getName(), CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity entity) {
                String requestUrl = url;
                if (params != null) {

                    String schema = (String) params.get(Constant.TAG_SCHEMA);
                    String host = (String) params.get(Constant.TAG_HOST);
                    String port = (String) params.get(Constant.TAG_PORT);
                    String dir = (String) params.get(Constant.TAG_DIR_LOCATION);
                    if (TextUtils.isEmpty(dir)) {
                        dir = "";
                    } else {
                        dir = "/" + dir;
                    }

                    requestUrl = url.replace(Constant.TAG_SCHEMA, schema).replace(Constant.TAG_HOST, host)
                            .replace(Constant.TAG_PORT, port).replace(Constant.TAG_DIR_LOCATION, dir);

                }


                // Holds formatted speed readings, capped by collectionSpeed; it is captured by the
                // upload callback and rendered by speedsToString in both outcomes.
                final LinkedList<String> speedList = new LinkedList<>();

                String filePath = DIR + "/testUpload_ali.txt";
                StringBuilder builder = new StringBuilder();
                // Builds the payload in memory: 20000 iterations of three timestamped segments
                // each; fileSize is taken as the character count of this text.
                for (int i = 0; i < 20000; i++) {
                    builder.append(i).append("=").append(System.currentTimeMillis()).append("测试1上传~~上传~上~传##@@");
                    builder.append(i).append("=").append(System.currentTimeMillis()).append("测试2上传~~上传~上~传##@@");
                    builder.append(i).append("=").append(System.currentTimeMillis()).append("测试3上传~~上传~上~传##@@");
                }

                FileUtil.reCreateFile(filePath);
                FileUtil.writeToFile(filePath, builder.toString(), 4194304L);
                final long fileSize = builder.length();
                final long startTimeMillis = System.currentTimeMillis();
                final String finalRequestUrl = requestUrl;

                RequestHelper.upload(requestUrl, filePath, new XHRequestCallBack.XHUploadCallBack() {
                    @Override
                    public void onProgress(int progress, double current, double total, String id) {
                        super.onProgress(progress, current, total, id);
                        // Speed is the full file size in KB divided by the seconds since the
                        // upload began; e.g. 600000 characters after 2 s gives about 292.97 before
                        // rounding.
                        float speed = fileSize * 1f / 1024;
                        speed = speed / ((System.currentTimeMillis() - startTimeMillis) / 1000f);
                        speed = Math.round(speed * 100) / 100;

                        collectionSpeed("上传速度 : " + speed + "kb/s", speedList);
                    }

                    @Override
                    public void success(int httpCode, String response) {
                        netCheckChild.setDescription("[学海框架]上传文件正常");
                        netCheckChild.setDetail("[学海框架]上传文件正常\nurl:" + finalRequestUrl + "\n" + response + "\n\n" + speedsToString(speedList));
                        netCheckChild.setStatus(CheckStatus.SUCCESS);
                        updateTask(netCheckChild);
                    }

                    @Override
                    public void failed(int httpCode, String response) {
                        netCheckChild.setDescription("[学海框架]文件上传失败");
                        String detail = ZStringUtil.format("url:%s\n%s(%s)", finalRequestUrl, response, httpCode);
                        netCheckChild.setDetail("[学海框架]文件上传失败\n" + detail + "\n\n" + speedsToString(speedList));
                        netCheckChild.setStatus(CheckStatus.ERROR);

                        updateTask(netCheckChild);
                    }
                });
            }
        };
    }

    private String speedsToString(LinkedList<String> linkedList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < linkedList.size(); i++) {
            sb.append(linkedList.get(i));
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Drops the oldest reading once the list holds more than 30, then appends, so the list never
     * exceeds 31 entries.
     */
    private void collectionSpeed(String speed, LinkedList<String> linkedList) {
        if (linkedList.size() > 30) {
            linkedList.removeFirst();
        }
        linkedList.add(speed);
    }
}
