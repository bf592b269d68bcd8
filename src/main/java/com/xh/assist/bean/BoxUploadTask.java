/*
 * Checks uploads to a box's file service. createTask resolves host and port placeholders from the
 * caller's params and returns a task that, when executed, confirms the service is enabled, writes
 * a generated text file to local storage and uploads it. The row starts as LOADING, and each
 * upload callback rewrites its status, description and detail before reporting it. If the service
 * is not enabled, the task logs the fact and returns without reporting any row.
 */
package com.xh.assist.bean;

import android.text.TextUtils;
import android.util.Log;

import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.util.MyFileService;
import com.zalnerex.service.ServiceStatus;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;
import com.zaze.utils.FileUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;

/**
 * 测试盒子上传
 */
public class BoxUploadTask extends AbstractTask {
    
    private static final String TAG = "BoxUploadTask";
    
    private static final String DIR = FileUtil.getSDCardRoot() + "/zalnerex/assist";

    private String host;
    private String port;
    private String size;

    public BoxUploadTask() {
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public TaskEntity createTask(int parentId, HashMap<String, Object> param) {
        // Host and port are each replaced only while they still hold their placeholder text, and
        // with a null param both keep their current values. Each call that passes a desc appends
        // it to the name again.
        if (param != null) {
            if ("${host}".equals(host)) {
                host = (String) param.get("${host}");
            }
            if ("${port}".equals(port)) {
                port = (String) param.get("${port}");
            }
            String desc = (String) param.get("desc");
            if (!TextUtils.isEmpty(desc)) {
                setName(getName() + desc);
            }
        }

        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                MyFileService fileService = new MyFileService();
                fileService.setIp(host);
                fileService.setPort(port);
                fileService.syncCheckStatus();
                ServiceStatus currentStatus = fileService.getCheckStatus();
                boolean enable = currentStatus != null && currentStatus.isEnable();
                if (!enable) {
                    Log.e(TAG, "盒子不在线,跳过上传检测");
                    return;
                }
                // The LOADING row is reported through the callback before the file is built, so
                // the row is visible while the upload runs.
                final NetCheckChild netCheckChild = buildNetCheckChild(parentId, getName(), getName(), CheckStatus.LOADING);

                String fileName = "testUpload_box.txt";
                String fileFullName = DIR + "/" + fileName;
                // Each of the 20000 iterations appends three timestamped lines, so the content
                // differs from run to run.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 20000; i++) {
                    sb.append(i).append("=").append(System.currentTimeMillis()).append("测试1上传~~上传~上~传##@@");
                    sb.append(i).append("=").append(System.currentTimeMillis()).append("测试2上传~~上传~上~传##@@");
                    sb.append(i).append("=").append(System.currentTimeMillis()).append("测试3上传~~上传~上~传##@@");
                }
                // The file at the fixed path is recreated before every write, so each run uploads
                // from the same location.
                FileUtil.reCreateFile(fileFullName);
                FileUtil.writeToFile(fileFullName, sb.toString(), 4194304L);
                // The request pairs the literal "xhtest" with the local file path.
                FileServiceStatus.UploadRequest request = new FileServiceStatus.UploadRequest("xhtest", fileFullName);

                fileService.upload(request, new FileServiceCallback.Upload() {
                    @Override
                    public void failed(int errorCode, String errorInfo) {
                        // Both failure callbacks mark the row ERROR. The local failure puts the
                        // code and message in the detail, and the remote failure puts the
                        // response's toString there.
                        String desc = ZStringUtil.format("%s%s", getName(), "failed");
                        netCheckChild.setStatus(CheckStatus.ERROR);
                        netCheckChild.setDescription(desc);
                        String detail = ZStringUtil.format("%scode:%s msg:%s", getName(), errorCode, errorInfo);
                        netCheckChild.setDetail(detail);
                        updateTask(netCheckChild);
                    }

                    @Override
                    public void remoteFailed(FileServiceStatus.UploadResponse uploadResponse) {
                        String desc = ZStringUtil.format("%s%s", getName(), "remoteFailed");
                        netCheckChild.setStatus(CheckStatus.ERROR);
                        netCheckChild.setDescription(desc);
                        String detail = ZStringUtil.format("%s%s", getName(), uploadResponse.toString());
                        netCheckChild.setDetail(detail);
                        updateTask(netCheckChild);
                    }

                    @Override
                    public void success(FileServiceStatus.UploadResponse uploadResponse) {
                        // Success marks the row SUCCESS and puts the response's toString in the
                        // detail.
                        String desc = ZStringUtil.format("%s,%s", getName(), "成功");
                        netCheckChild.setStatus(CheckStatus.SUCCESS);
                        netCheckChild.setDescription(desc);
                        String detail = ZStringUtil.format("%s,%s", getName(), uploadResponse.toString());
                        netCheckChild.setDetail(detail);
                        updateTask(netCheckChild);
                    }
                });
            }
        };
    }
}
