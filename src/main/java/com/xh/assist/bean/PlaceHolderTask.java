/*
 * Builds one of three built-in diagnosis tasks, chosen by the configured type, and reports each on
 * a network-diagnosis node. The first is a summary of the device's network settings and proxies,
 * the second an online check of a file box at the parent's ${host`}, and the third a timed upload
 * of a generated test file. createTask dispatches on type, and any other type falls back to the
 * base createTask. Each returned TaskEntity does its work in onExecute and ends by setting the
 * node status and calling updateTask. The upload variant reports from the upload's success or
 * failed callback and keeps a rolling list of speed samples for the detail text.
 */
package com.xh.assist.bean;

import android.content.Context;
import android.net.DhcpInfo;
import android.text.TextUtils;

import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.base.XhApplication;
import com.xh.common.net.RequestHelper;
import com.xh.common.util.MyFileService;
import com.xh.common.util.NetUtil;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.service.ServiceStatus;
import com.zaze.utils.FileUtil;
import com.zaze.utils.ZNetUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PlaceHolderTask extends AbstractTask {
    /** 任务类型 */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public TaskEntity createTask(int parentId, final HashMap<String, Object> param) {
        // 根据任务类型创建最终执行任务
        switch (type) {
            case "NetworkInfo":
                // This report needs no parameters, so null is passed.
                return networkTask(parentId, null);
            case "FileBoxTest":
                return fileBoxTestTask(parentId, param);
            case "OssUploadTest":
                // Only parentId is used here, and the parameters are ignored.
                return checkUploadToAliYun(parentId);
            default:
                return super.createTask(parentId);
        }
    }

    /**
     * 没有收集的网络信息，这里统一展示
     */
    private TaskEntity networkTask(int parentId, final HashMap<String, Object> param) {
        String taskName = getName();
        final NetCheckChild netCheckChild = buildNetCheckChild(parentId, taskName, taskName, CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                XHLog.i("[assist]", " 网络相关信息 ");
                Context context = XhApplication.mContext;
                DhcpInfo dhcpInfo = ZNetUtil.getDhcpInfo(context);
                StringBuilder info = new StringBuilder();
                info.append("ip地址 : ").append(ZNetUtil.getIpAddress(context)).append("\n");
                info.append("子网掩码 : ").append(ZNetUtil.intToInetAddress(dhcpInfo.netmask)).append("\n");
                info.append("网关信息 : ").append(ZNetUtil.getGateway(context)).append("\n");
                info.append("dns : ").append(ZNetUtil.getDNS(context)).append("\n");
                info.append("ip地址 : ").append(ZNetUtil.getIpAddress(context)).append("\n");
                info.append("网络类型 :").append(NetUtil.getNetWorkType(context)).append("\n");
                info.append("SIM卡运营商 :").append(NetUtil.getMobileOperator(context)).append("\n");
                info.append("代理 :");
                ProxySelector mProxySelector = ProxySelector.getDefault();
                // The default selector is asked about an HTTPS URI, so the proxies listed are
                // those chosen for that scheme.
                List<Proxy> proxies = mProxySelector.select(URI.create("https://www.baidu.com"));
                StringBuilder proxiesBuilder = new StringBuilder();
                if (proxies != null && !proxies.isEmpty()) {
                    for (int i = 0; i < proxies.size(); i++) {
                        Proxy mProxy = proxies.get(i);
                        // DIRECT entries mean no proxy and are left out. If nothing else remains,
                        // 未设置 is shown.
                        if (mProxy.type() != Proxy.Type.DIRECT) {
                            proxiesBuilder.append(mProxy.toString()).append(" ");
                        }
                    }
                }
                info.append(proxiesBuilder.length() > 0 ? proxiesBuilder : "未设置");
                // 任务完成
                netCheckChild.setDescription(info.toString());
                netCheckChild.setDetail(info.toString());
                netCheckChild.setStatus(CheckStatus.SUCCESS);
                updateTask(netCheckChild);
            }
        };
    }

    /**
     * 文件盒子测试
     */
    private TaskEntity fileBoxTestTask(final int parentId, final HashMap<String, Object> param) {
        if (param != null) {
            Object desc = param.get("desc");
            if (!TextUtils.isEmpty((String) desc)) {
                // The name is changed on the task itself at creation, so the node built later in
                // onExecute carries the desc suffix.
                setName(getName() + desc);
            }
        }
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                // Without parameters the service gets an empty ip. A map lacking ${host} gives
                // null.
                String ip = "";
                if (param != null) {
                    ip = (String) param.get("${host}");
                }
                MyFileService service = new MyFileService();
                service.setIp(ip);
                // Unlike the other variants, this node is built only when the task runs.
                NetCheckChild netCheckChild = buildNetCheckChild(parentId, getName(), getName(), CheckStatus.LOADING);
                service.syncCheckStatus();
                ServiceStatus status = service.getCheckStatus();
                // A null status counts as the box being offline.
                boolean boxStatus = status != null && status.isEnable();
                String desc = boxStatus ? "盒子在线" : "盒子不在线";
                // For example, a name 文件盒子 and an online box give 文件盒子盒子在线.
                desc = ZStringUtil.format(getName() + "%s", desc);
                netCheckChild.setStatus(boxStatus ? CheckStatus.SUCCESS : CheckStatus.ERROR);
                netCheckChild.setDescription(desc);
                netCheckChild.setDetail(desc);
                updateTask(netCheckChild);
            }
        };
    }

    // 监测上传服务
    private static final String DIR = FileUtil.getSDCardRoot() + "/zalnerex/assist";

    /**
     * Writes a generated test file and uploads it, recording speed samples while the upload
     * progresses.
     */
    private TaskEntity checkUploadToAliYun(long parentId) {
        final String taskName = "测试[学海框架]上传文件到阿里云";
        final NetCheckChild netCheckChild = buildNetCheckChild(parentId, taskName, taskName, CheckStatus.LOADING);
        // Unlike the other variants, the TaskEntity id comes from the node's id rather than
        // getTaskId().
        return new TaskEntity(String.valueOf(netCheckChild.getId())) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                final LinkedList<String> speeds = new LinkedList<>();
                String path = DIR + "/testUpload_ali.txt";
                StringBuilder builder = new StringBuilder();
                // Each of the 2000 rounds appends three entries, which gives 6000 timestamped
                // entries, each ending in ##@@.
                for (int i = 0; i < 2000; i++) {
                    builder.append(i).append("=").append(System.currentTimeMillis()).append("测试1上传~~上传~上~传##@@");
                    builder.append(i).append("=").append(System.currentTimeMillis()).append("测试2上传~~上传~上~传##@@");
                    builder.append(i).append("=").append(System.currentTimeMillis()).append("测试3上传~~上传~上~传##@@");
                }
                // The file is recreated first, so each run uploads only freshly written content.
                FileUtil.reCreateFile(path);
                FileUtil.writeToFile(path, builder.toString(), 1024 * 1024 * 4);
                // start is taken after the file is written, so the measured speed covers only the
                // upload.
                final long start = System.currentTimeMillis();
                RequestHelper.upload(path, new XHRequestCallBack.XHUploadCallBack() {
                    @Override
                    public void onProgress(int progress, double current, double total, String id) {
                        super.onProgress(progress, current, total, id);
                        // The bytes sent so far over the elapsed time. For example, 60000 bytes
                        // after 2 s gives 60000 / 1024 / 2 ≈ 29.3 kb/s. Float division makes an
                        // elapsed time of 0 yield Infinity.
                        String secondTime = "上传速度 : " + (current / 1024 / ((System.currentTimeMillis() - start) / 1000f)) + "kb/s";
                        collectionSpeed(secondTime, speeds);
                    }

                    @Override
                    public void success(int httpCode, String result) {
                        netCheckChild.setDescription(getName() + "正常");
                        // The detail adds the server's response and the retained speed samples,
                        // oldest first.
                        netCheckChild.setDetail(getName() + "正常\n" + result + "\n\n" + speedsToString(speeds));
                        netCheckChild.setStatus(CheckStatus.SUCCESS);
                        updateTask(netCheckChild);
                    }

                    @Override
                    public void failed(int httpCode, String result) {
                        netCheckChild.setDescription(getName() + "失败");
                        // For example, result timeout with code 500 becomes timeout(500).
                        result = ZStringUtil.format("%s(%s)", result, httpCode);
                        netCheckChild.setDetail(getName() + "失败\n" + result + "\n\n" + speedsToString(speeds));
                        netCheckChild.setStatus(CheckStatus.ERROR);
                        updateTask(netCheckChild);
                    }
                });
            }
        };
    }

    /**
     * Joins the samples with a newline after each one. An empty list gives an empty string.
     */
    private String speedsToString(LinkedList<String> speeds) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < speeds.size(); i++) {
            builder.append(speeds.get(i)).append("\n");
        }
        return builder.toString();
    }

    private void collectionSpeed(String secondTime, LinkedList<String> speeds) {
        // The oldest sample is dropped once more than 30 are held, so the list holds at most 31
        // entries.
        if (speeds.size() > 30) {
            speeds.removeFirst();
        }
        speeds.add(secondTime);
    }
}
