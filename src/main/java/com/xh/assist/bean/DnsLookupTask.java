/*
 * Resolves a configured host to addresses and then runs the tasks listed in "foreach" against the
 * first resolved IP. createTask builds and reports a LOADING row at once, before execution.
 * onExecute times the lookup, fills in the row, and runs each subtask synchronously with "${ip}"
 * and this task's key as params. Only after that does it report this row's final status. Subtask
 * rows reach this task's own callback through the forwarding callback set in createSubTask.
 */
package com.xh.assist.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.xhcore.common.util.DNSLookUpUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * dns解析
 */
public class DnsLookupTask extends AbstractTask {

    private List<JsonObject> foreach;

    private String host;

    public List<JsonObject> getForeach() {
        return foreach;
    }

    public void setForeach(List<JsonObject> foreach) {
        this.foreach = foreach;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public TaskEntity createTask(final int parentId,
                                 final HashMap<String, Object> param) {
        if (param != null) {
            // Host is replaced only while it still equals the placeholder, so later calls keep the
            // first value.
            if ("${host}".equals(host)) {
                host = (String) param.get("${host}");
            }
        }
        // Example: taskName "A" and name "DNS" give the key "A - DNS", which labels the row and
        // becomes the subtasks' taskName.
        final String key = appendParentTaskName(param);
        final String url = convertHost();
        Log.d("domainToIp", "key=" + key + " url:" + url);
        final NetCheckChild netCheckChild = buildNetCheckChild(parentId, key, url, CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                long start = System.currentTimeMillis();
                // Starts as ERROR, and only a non-empty address list switches it to SUCCESS.
                int checkStatus = CheckStatus.ERROR;
                List<InetAddress> inetAddressList = DNSLookUpUtil.loadLocalDNS(url, 10L);
                long time = System.currentTimeMillis() - start;
                String msg;
                if (!inetAddressList.isEmpty()) {
                    msg = Arrays.toString(inetAddressList.toArray(new InetAddress[0]));
                    checkStatus = CheckStatus.SUCCESS;
                } else {
                    msg = "未解析到ip地址";
                }
                String detail = msg + " \n耗时：" + time + "毫秒";

                String desc = ZStringUtil.format("%s:%s\n%s", key, url, detail);
                Log.e("domainToIp", "key=" + key + " url:" + url);
                netCheckChild.setDescription(desc);
                netCheckChild.setDetail(desc);
                if (checkStatus == CheckStatus.SUCCESS) {
                    // 遍历
                    InetAddress inetAddress = inetAddressList.get(0);
                    String ip = inetAddress == null ? "" : inetAddress.getHostAddress();
                    int i = 0;
                    List<JsonObject> foreach = getForeach();
                    while (foreach != null && i < foreach.size()) {
                        JsonObject jo = foreach.get(i);
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("${ip}", ip);
                        param.put("taskName", key);
                        // Subtasks receive the parentId this task was given, not this task's own
                        // id.
                        createSubTask(param, jo, parentId);
                        i++;
                    }
                }
                netCheckChild.setStatus(checkStatus);
                updateTask(netCheckChild);
            }
        };
    }

    private void createSubTask(HashMap<String, Object> param, JsonObject jo, int parentId) {
        AbstractTask task = TaskReader.readTask(jo);
        if (task == null) {
            return;
        }
        task.setCheckItemId(getCheckItemId());
        // Subtasks are one level deeper and belong to the same check item.
        task.setLevel(getLevel() + 1);
        task.setTaskCallBack(new TaskCallBack() {
            @Override
            public void onUpdateTask(NetCheckChild netCheckChild) {
                updateTask(netCheckChild);
            }
        });
        TaskEntity te = task.createTask(parentId, param);
        // 执行
        try {
            // Runs inline on this thread inside the try, so an exception from one subtask's
            // execution is printed and the loop goes on to the next subtask.
            te.onExecute(te);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String convertHost() {
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        String[] arrays = host.split("://");
        if (arrays.length > 1) {
            return arrays[1];
        }
        return host;
    }

}
