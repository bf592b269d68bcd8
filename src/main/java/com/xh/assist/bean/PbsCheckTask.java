/*
 * Asks a configured host over HTTP for the PBS server address of the current user's school,
 * reports the answer on a network-diagnosis node, and then runs the child tasks configured in
 * foreach against that address. createTask builds the node in LOADING state and returns a
 * TaskEntity whose onExecute sends the request. The success callback splits the returned ip:port,
 * and checkSubTask turns each foreach entry into a task through TaskReader, passing host, ip and
 * port as ${...} substitution parameters. Child tasks report through this task's updateTask, and
 * their nodes are built under the same parentId as this one.
 */
package com.xh.assist.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.net.RequestHelper;
import com.xh.xhcore.common.data.XmData;
import com.zalnerex.provider.core.dto.CPVDUser;
import com.zaze.utils.JsonUtil;
import com.zaze.utils.ZCallback;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

public class PbsCheckTask extends AbstractTask {
    /**
     * 选择host
     */
    private String host;
    /**
     * 从结果中获取data， 执行子任务
     */
    private List<JsonObject> foreach;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<JsonObject> getForeach() {
        return foreach;
    }

    public void setForeach(List<JsonObject> foreach) {
        this.foreach = foreach;
    }

    @Override
    public TaskEntity createTask(int parentId, final HashMap<String, Object> param) {
        // 任务在网络诊断的节点
        final NetCheckChild netCheckChild = buildNetCheckChild(parentId, getName(), getName(), CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {

                CPVDUser user = XmData.getUser();
                // With no logged-in user, the query is still sent, with schoolId 0.
                long schoolId = 0;
                if (user != null) {
                    schoolId = user.getSchoolId();
                }
                final String url = ZStringUtil.format("http://%s/as/getPbsServer?schoolId=%s", host, schoolId);
                // The outcome arrives through this callback, and onCompleted does nothing, so all
                // reporting happens in onNext or onError.
                RequestHelper.requestWithOkHttpSync(new Request.Builder().url(url).get().build(), new ZCallback<String>() {
                    @Override
                    public void onNext(String result) {
                        String message = ZStringUtil.format("%s\n%s\n%s", getName(), url, result);
                        // null when the body is empty or not JSON.
                        PbsResBean resBean = JsonUtil.parseJson(result, PbsResBean.class);
                        // Child tasks are registered only when retCode is 0 and obj is non-empty.
                        // The node is still marked SUCCESS, because the request itself was
                        // answered.
                        if (resBean != null && resBean.getRetCode() == 0) {
                            String serverIp = resBean.getObj();
                            if (!TextUtils.isEmpty(serverIp)) {
                                String[] splits = serverIp.split(":");
                                String pbsIp = splits[0];
                                String pbsPort = splits.length > 1 ? splits[1] : "";
                                // Child tasks are executed inline here, before this node is marked
                                // SUCCESS below.
                                checkSubTask(pbsIp, pbsPort, parentId);
                            }
                        }
                        netCheckChild.setDescription(message);
                        netCheckChild.setDetail(message);
                        netCheckChild.setStatus(CheckStatus.SUCCESS);
                        updateTask(netCheckChild);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The message records the error code and text, the node is marked ERROR,
                        // and no child tasks run.
                        super.onError(code, msg);
                        String message = ZStringUtil.format("%s\n%s\n%s\n%s", getName(), url, code, msg);
                        netCheckChild.setDescription(message);
                        netCheckChild.setDetail(message);
                        netCheckChild.setStatus(CheckStatus.ERROR);
                        updateTask(netCheckChild);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
            }
        };
    }

    /**
     * 注册子任务
     */
    private void checkSubTask(String ip, String port, int parentId) {
        // A null foreach means no child tasks. Each entry gets its own fresh parameter map.
        List<JsonObject> foreach = getForeach();
        for (int i = 0; foreach != null && i < foreach.size(); i++) {
            JsonObject jo = foreach.get(i);
            HashMap<String, Object> param = new HashMap<>();
            param.put("${host}", host);
            param.put("${ip}", ip);
            param.put("${port}", port);
            param.put("taskName", getName());
            createSubTask(param, jo, parentId);
        }
    }

    /**
     * 创建任务
     *
     * @param param     参数
     * @param jsonObject 配置
     * @param parentId 父id
     */
    private void createSubTask(HashMap<String, Object> param, JsonObject jsonObject, int parentId) {
        // Entries that TaskReader cannot turn into a task are skipped without any report.
        AbstractTask task = TaskReader.readTask(jsonObject);
        if (task == null) {
            return;
        }
        task.setCheckItemId(getCheckItemId());
        // Children share this task's check item, sit one level deeper, and forward their node
        // updates through this task's updateTask.
        task.setLevel(getLevel() + 1);
        task.setTaskCallBack(new AbstractTask.TaskCallBack() {
            @Override
            public void onUpdateTask(NetCheckChild netCheckChild) {
                updateTask(netCheckChild);
            }
        });
        final TaskEntity taskEntity = task.createTask(parentId, param);
        try {
            // The child runs immediately on the current thread. Any exception it throws is
            // printed, and the remaining foreach entries still run.
            taskEntity.onExecute(taskEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口返回结果，obj 格式为 ip:port
     */
    static class PbsResBean {
        /**
         * Address in ip:port form. The port part may be absent.
         */
        private String obj;
        /**
         * 0 means success. Any other value skips the child tasks, but the node is still marked
         * SUCCESS.
         */
        private int retCode;

        public String getObj() {
            return obj;
        }

        public void setObj(String obj) {
            this.obj = obj;
        }

        public int getRetCode() {
            return retCode;
        }

        public void setRetCode(int retCode) {
            this.retCode = retCode;
        }
    }
}
