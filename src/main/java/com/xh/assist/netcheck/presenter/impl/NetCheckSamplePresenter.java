/*
 * Runs a network diagnosis driven by a check list that can be downloaded. requestCheckList fetches
 * the list JSON and caches it with a timestamp if it parses. When the request completes,
 * initCheckList loads that cache, or a bundled asset, into checkItemList. checkNet then groups the
 * items into one display parent per category and one full-report parent per item, and pushes every
 * item's tasks onto a shared multi-task runner. Each task callback records its child result and
 * posts to the main thread, which updates the full-report lists, recomputes the category status
 * and calls refresh. refresh posts a RefreshEvent and tells the view once every category has left
 * LOADING and the runner is idle.
 */
package com.xh.assist.netcheck.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.assist.bean.AbstractTask;
import com.xh.assist.bean.CheckItem;
import com.xh.assist.bean.CheckStatus;
import com.xh.assist.bean.NetCheckParent;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.assist.netcheck.presenter.INetCheckSamplePresenter;
import com.xh.assist.netcheck.ui.INetCheckSampleView;
import com.xh.assist.netcheck.ui.impl.NetCheckActivity;
import com.xh.common.base.XhApplication;
import com.xh.common.event.RefreshEvent;
import com.xh.common.net.RequestHelper;
import com.xh.common.util.DataFile;
import com.xh.common.util.SessionData;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.xh.xhcore.common.data.XmData;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;
import com.zaze.utils.ZCallback;
import com.zaze.utils.ZNetUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.Task;
import com.zaze.utils.task.TaskAsyncMulti;
import com.zaze.utils.task.TaskEntity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * desc: 首页检测报告
 */
public class NetCheckSamplePresenter extends XhBasePresenter<INetCheckSampleView> implements INetCheckSamplePresenter {
    private static final String TAG = "NetCheckSamplePresenter";

    /** 检测报告父项 */
    private final ConcurrentHashMap<Integer, NetCheckParent> netFullReportCheckParentMap = new ConcurrentHashMap<>();
    /** 检测报告子项 */
    private final ConcurrentHashMap<NetCheckParent, ArrayList<NetCheckChild>> netFullReportCheckParentChildrenMap = new ConcurrentHashMap<>();
    /** for展示 */
    private final ConcurrentHashMap<NetCheckParent, List<NetCheckChild>> netCheckChildMap = new ConcurrentHashMap<>();
    /** 清单列表 */
    private ArrayList<CheckItem> checkItemList;

    /**
     * A single runner is shared by all runs; checkNet reads isIdle on it to refuse a new run while
     * tasks are still pending.
     */
    private TaskAsyncMulti task = Task.create().executeOnAsyncMulti();

    /** 检测清单缓存文件 */
    private DataFile checkListDataFile = new DataFile("checkList");
    /** 检测清单缓存更新时间文件 */
    private DataFile updateTimeDataFile = new DataFile("checkListUpdateTime");
    /**
     * Minute precision; this text is stored by updateCheckList and shown later by
     * updateCheckListUpdateTime.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);


    /** 环境 -> 服务器地址, 默认使用环境1 */
    private static final SparseArray<String> HOST_MAP = new SparseArray<>();

    static {
        // The keys are the user's environment values. requestCheckList falls back to the entry for
        // 1 when there is no user, and also when the environment has no entry here.
        HOST_MAP.put(3, "http://test.example");
        HOST_MAP.put(2,  "http://beta.example");
        HOST_MAP.put(4,  "http://staging.example");
        HOST_MAP.put(1, "https://api.example");
    }

    @Override
    public void requestCheckList() {
        Request.Builder builder = new Request.Builder();
        // 清除缓存
        CPVDUserData.clearCache(CPVDUserData.getKey());

        CPVDUser user = XmData.getUser();
        // With no logged-in user, the request goes to environment 1 with schoolId and userId both
        // 0.
        int environment = user != null ? user.getEnvironment() : 1;
        long schoolId = user != null ? user.getSchoolId() : 0;
        long userId = user != null ? user.getUserId() : 0;

        String host = HOST_MAP.get(environment);
        String url = ZStringUtil.format("%s/api/v1/pub/tools/checklist?schoolId=%s&userId=%s",
                TextUtils.isEmpty(host) ? HOST_MAP.get(1) : host, schoolId, userId);
        Request request = builder.url(url).get().build();

        // The URL is built and the user cache is cleared even when there is no view, but no
        // request is sent and the cached list is not reloaded in that case.
        if(mView == null){
            return;
        }
        mView.showProgress("");
        // onNext saves the downloaded body, and onCompleted then loads whatever is cached. A
        // failed or unparsable download therefore still ends with the previously cached list, or
        // the asset, being loaded.
        RequestHelper.requestWithOkHttp(request, new ZCallback<String>() {
            @Override
            public void onCompleted() {
                initCheckList();
                // hideProgress is posted to the main handler because this callback's thread is set
                // by RequestHelper, and the view is touched elsewhere only through the main
                // handler.
                XhBaseApplication.mMainHandler.post(() -> {
                    if(mView != null){
                        mView.hideProgress();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);

                Log.e(TAG, "更新检测项目失败errorCode:"+errorCode + " errorMsg:"+errorMsg);

            }

            @Override
            public void onNext(String s) {
                Log.d(TAG, "更新从服务器返回的数据。");
                // The parsed result is thrown away. Parsing here only decides whether the body
                // gets saved: a body that makes Gson throw is never written, so the older cache
                // stays in place.
                Type type = new TypeToken<ArrayList<CheckItem>>() {}.getType();
                try {
                    // 先校验数据能否解析, 再保存
                    new Gson().fromJson(s, type);
                    updateCheckList(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化检测清单
     */
    private void initCheckList() {
        // Runs from the request's onCompleted and replaces checkItemList, which checkNet then
        // reads. The cached download wins over the bundled asset.
        Context context = XhApplication.mContext;
        // 1.0 尝试缓存更新时间
        updateCheckListUpdateTime();

        // 2.0 尝试读取服务器数据
        String checkListTaskDatas = checkListDataFile.readData();

        // 3.0 没读到使用本地的
        if(TextUtils.isEmpty(checkListTaskDatas)) {
            Log.e(TAG, "未获取到服务器返回数据，使用本地默认的。");
            // If the asset cannot be read, checkListTaskDatas keeps its empty value and parsing
            // below yields no usable list.
            try (InputStream asset = context.getAssets().open("checkList")) {
                checkListTaskDatas = IOUtils.toString(asset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 4.0 解析
        try {
            Type type = new TypeToken<ArrayList<CheckItem>>() {}.getType();
            // Any exception ends this block early. If fromJson itself throws, checkItemList keeps
            // the value it had before.
            checkItemList = new Gson().fromJson(checkListTaskDatas, type);
            for (int i = 0; checkItemList != null && i < checkItemList.size() ; i++) {
                CheckItem checkItem = checkItemList.get(i);
                // readTasks is called on each item here, before checkNet later reads getTaskList
                // from it.
                checkItem.readTasks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新最后更新时间
     */
    private void updateCheckListUpdateTime() {
        // The file is read on the calling thread, and only the view update is posted to the main
        // thread. An empty value, meaning nothing has been saved yet, leaves the view untouched.
        String updateTime = updateTimeDataFile.readData();
        XhBaseApplication.mMainHandler.post(() -> {
            if(mView != null && !TextUtils.isEmpty(updateTime)){
                mView.onUpdateCheckListUpdateTime(ZStringUtil.format("检测清单更新时间:%s", updateTime));
            }
        });
    }

    /**
     * 更新全量报告检测数据
     *
     * @param checkNetChild 检测数据
     */
    private void updateFullReportChildren(NetCheckChild checkNetChild) {
        // getFullReportParentId must match a checkItemId key that checkNet put into
        // netFullReportCheckParentMap. The child list for that parent is created on first use.
        NetCheckParent netCheckParent = netFullReportCheckParentMap.get(checkNetChild.getFullReportParentId());
        ArrayList<NetCheckChild> netCheckChildren = netFullReportCheckParentChildrenMap.get(netCheckParent);
        if(netCheckChildren == null){
            netCheckChildren = new ArrayList<NetCheckChild>();
            netFullReportCheckParentChildrenMap.put(netCheckParent, netCheckChildren);
        }
        // A child reported more than once is stored only once, judged by NetCheckChild.equals.
        if (!netCheckChildren.contains(checkNetChild)) {
            netCheckChildren.add(checkNetChild);
        }
    }

    @Override
    public void checkNet() {
        // A run starts only when the runner is idle and the last refresh saw every category
        // finished. isFinishAll starts true, so the first call is let through.
        if(!task.isIdle() || !isFinishAll){
            return;
        }

        // Clears the per-run results. netFullReportCheckParentMap is kept, so full-report parents
        // are reused by item id across runs.
        Task.clear();
        netFullReportCheckParentChildrenMap.clear();
        netCheckChildMap.clear();
        if(mView != null){
            mView.reset();
        }
        SessionData.clearCache();

        boolean open = ZNetUtil.isAvailable(mView != null ? mView.getContext_() : XhApplication.mContext);
        if(open) {
            // Maps a category to its display parent for this run. It is captured by the task
            // callbacks below so they can find their parent again.
            HashMap<String, NetCheckParent> checkParentHashMap = new HashMap<>();
            // Collects the names of the items in the current category. It is reset only when a
            // category is seen for the first time. For example, consecutive items "DNS" then
            // "Ping" in one category make that parent's description "DNS、Ping".
            StringBuilder builder = new StringBuilder();
            // 1.0 遍历检测项目并生成检测项.
            for (int i = 0; checkItemList != null && i < checkItemList.size(); i++) {
                CheckItem checkItem = checkItemList.get(i);
                // 1.1 检测项 id 类型 名称
                int checkItemId = checkItem.getId();
                String category = checkItem.getCategory();
                String categoryDesc = checkItem.getDesc();
                String checkItemName = checkItem.getName();
                // 1.2 生成检测父项
                NetCheckParent checkParent = checkParentHashMap.get(category);
                if(checkParent == null){
                    builder.setLength(0);
                    // A category's parent takes the id of its first item, so sorting parents by id
                    // orders categories by where they first appear. Both title and description
                    // start as the category, and the description is then overwritten at step 1.4.
                    checkParent = buildNetCheckParent(category, category, checkItemId);
                    checkParentHashMap.put(category, checkParent);
                }

                // 1.3 网络检测子项目为对应的检测项. 检测项存在多个的时候
                if( builder.length() != 0){
                    builder.append("、");
                }
                builder.append(checkItemName);
                // 1.4 子项 检测项总结
                checkParent.setDescription(builder.toString());
                List<NetCheckChild> netCheckChildren = netCheckChildMap.get(checkParent);
                if(netCheckChildren == null) {
                    // Copy-on-write, because task callbacks may add children while the main thread
                    // iterates this list in checkIsFinished() and getErrorCount().
                    netCheckChildren = new CopyOnWriteArrayList<NetCheckChild>();
                    netCheckChildMap.put(checkParent, netCheckChildren);
                }

                // 1.5 map 中没此对象则再生一个
                NetCheckParent netFullReportCheckParent = netFullReportCheckParentMap.get(checkItemId);
                if(netFullReportCheckParent == null) {
                    // A full-report parent is titled with the item name and described with the
                    // category description.
                    netFullReportCheckParent = buildNetFullReportCheckParent(checkItemName, categoryDesc, checkItemId);
                    netFullReportCheckParentMap.put(checkItemId, netFullReportCheckParent);
                }

                // 2.0 遍历任务
                List<AbstractTask> tasks = checkItem.getTaskList();
                for (int j = 0; tasks != null && j < tasks.size(); j++) {
                    AbstractTask abstractTask = tasks.get(j);
                    // onUpdateTask can run more than once for the same child. The contains check
                    // keeps one entry per child, and every call still triggers a status update.
                    abstractTask.setTaskCallBack(new AbstractTask.TaskCallBack() {
                        @Override
                        public void onUpdateTask(NetCheckChild entity) {
                            NetCheckParent checkParent = checkParentHashMap.get(category);
                            List<NetCheckChild> netCheckChildren = netCheckChildMap.get(checkParent);
                            if (!netCheckChildren.contains(entity)) {
                                netCheckChildren.add(entity);
                            }
                            updateNetCheckChild(checkParent, entity);
                        }
                    });

                    TaskEntity taskEntity = abstractTask.createTask(checkItemId);

                    task.push(taskEntity);
                }
            }

            // Each child update later calls task.notifyExecute from updateNetCheckChild, which
            // drives the runner on.
            task.setMax(3).setNotifyCount(1);
            task.execute();
        } else {
            if(mView != null){
                mView.showToast("当前网络不可用，请连接一个可用网络！");
                // Passing null tells the view there is no result to show when there is no usable
                // network.
                mView.showNetworkChecked(null);
            }
        }
    }

    /**
     * 构建检测父项
     * @param checkTitle    名字
     * @param checkDescription 描述
     * @param checkItemId    检测项id
     * @return
     */
    private NetCheckParent buildNetCheckParent(String checkTitle, String checkDescription, int checkItemId) {
        // Display parents start as LOADING. The refresh call runs before checkNet puts this parent
        // into netCheckChildMap. On the first category the map is still empty, so isFinishAll
        // becomes false; later categories find LOADING parents. Either way, a run in progress
        // blocks a new checkNet.
        NetCheckParent checkNetParent = new NetCheckParent(checkItemId);
        checkNetParent.setTitle(checkTitle);
        checkNetParent.setDescription(checkDescription);
        checkNetParent.setStatus(CheckStatus.LOADING);
        refresh();
        return checkNetParent;
    }

    /**
     * 构建检测父项
     * @param checkTitle    名字
     * @param checkDescription 描述
     * @param checkItemId    检测项id
     * @return
     */
    private NetCheckParent buildNetFullReportCheckParent(String checkTitle, String checkDescription, int checkItemId) {
        // Same setup as buildNetCheckParent but without refresh, because full-report parents are
        // not in netCheckChildMap and do not affect completion.
        NetCheckParent checkNetParent = new NetCheckParent(checkItemId);
        checkNetParent.setTitle(checkTitle);
        checkNetParent.setDescription(checkDescription);
        checkNetParent.setStatus(CheckStatus.LOADING);
        return checkNetParent;
    }


    /**
     * Written by refresh and read by checkNet. It is false while any display parent is LOADING or
     * while no parent exists.
     */
    boolean isFinishAll = true;

    private void updateNetCheckChild(NetCheckParent netCheckParent, NetCheckChild entity){

        // Everything below runs on the main thread, so the plain ArrayLists in the full-report map
        // and the parent statuses are changed from one thread. The order matters: the status is
        // recomputed before refresh reads it.
        XhApplication.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 1.0 总的
                updateFullReportChildren(entity);
                checkIsFinished(netCheckParent);

                // 2.0
                task.notifyExecute();
                refresh();
            }
        });
    }

    /**
     * Recomputes isFinishAll from the display parents' statuses. For example, with parents in
     * SUCCESS and LOADING it breaks at the LOADING one and stays false. Completion is reported
     * only when no parent is LOADING and the runner is idle.
     */
    private void refresh(){
        Set<NetCheckParent> keys;
        isFinishAll = true;
        if (!netCheckChildMap.isEmpty()) {
            keys = netCheckChildMap.keySet();
            for (NetCheckParent netCheckParent : keys) {
                // 0: 检测中
                if (netCheckParent.getStatus() == CheckStatus.LOADING) {
                    isFinishAll = false;
                    break;
                }
            }
        } else {
            isFinishAll = false;
        }
        if (isFinishAll && task.isIdle()) {
            XHLog.i("[assist]", "网络检测完成");
            XhApplication.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        // Any ERROR child, in any category, makes the view show the error outcome.
                        if (getErrorCount() > 0) {
                            mView.onCheckCompleteError(true);
                        } else {
                            mView.onCheckCompleteNoError();
                        }
                    }
                }
            });
        }
        // Posted on every call, whether or not the run has finished.
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Counts children in ERROR across all categories; a category with two failed children adds 2.
     */
    private int getErrorCount() {
        int errorTaskCount = 0;
        Set<NetCheckParent> keys = netCheckChildMap.keySet();
        for (NetCheckParent netCheckParent : keys) {
            List<NetCheckChild> netCheckChildren = netCheckChildMap.get(netCheckParent);
            for (int j = 0; j < netCheckChildren.size(); j++) {
                // 2: 检测失败
                if (netCheckChildren.get(j).getStatus() == CheckStatus.ERROR) {
                    errorTaskCount++;
                }
            }
        }

        return errorTaskCount;
    }

    /**
     * Derives the parent status from its children. Any LOADING child wins at once and stops the
     * scan; otherwise any ERROR gives ERROR; otherwise SUCCESS. For example, [SUCCESS, ERROR]
     * gives ERROR, [ERROR, LOADING] gives LOADING, and an empty list gives SUCCESS.
     */
    private void checkIsFinished(NetCheckParent netCheckParent) {
        // 1: 检测成功
        int status = CheckStatus.SUCCESS;
        List<NetCheckChild> checkChildren = netCheckChildMap.get(netCheckParent);
        for (NetCheckChild child : checkChildren) {
            int childrenStatus = child.getStatus();
            // 1.0 如果有异常则记录. 不退出循环
            if (childrenStatus == CheckStatus.ERROR) {
                status = childrenStatus;
            }else if (childrenStatus == CheckStatus.LOADING) {
                XHLog.d("[assist]", "存在未完成任务, 退出循环");
                status = childrenStatus;
                break;
            }
        }
        netCheckParent.setStatus(status);
    }

    @Override
    public void onRefreshEvent() {
        // A fresh snapshot of the current categories, sorted by id, which is the id of each
        // category's first item.
        ArrayList<NetCheckParent> checkParentList = new ArrayList<>(netCheckChildMap.keySet());
        Collections.sort(checkParentList, new Comparator<NetCheckParent>() {
            @Override
            public int compare(NetCheckParent obj1, NetCheckParent obj2) {
                long id1 = obj1.getId();
                long id2 = obj2.getId();
                return (int) (id1 - id2);
            }
        });
        if(mView != null) {
            mView.showNetworkChecked(checkParentList);
        }
    }

    @Override
    public List<NetCheckChild> getCheckNetDetail(NetCheckParent checkNetParent) {
        // Returns only the failed children, sorted by ascending id. An unknown parent gives an
        // empty list rather than null.
        List<NetCheckChild> checkNetChildList = netCheckChildMap.get(checkNetParent);
        List<NetCheckChild> errorCheckNetChildList = new ArrayList<>();
        for (int i = 0; checkNetChildList != null && i < checkNetChildList.size(); i++) {
            NetCheckChild checkNetChild = checkNetChildList.get(i);
            if(checkNetChild.getStatus() == CheckStatus.ERROR) {
                errorCheckNetChildList.add(checkNetChild);
            }
        }
        Collections.sort(errorCheckNetChildList, new Comparator<NetCheckChild>() {
            @Override
            public int compare(NetCheckChild obj1, NetCheckChild obj2) {
                long id1 = obj1.getId();
                long id2 = obj2.getId();
                return (int) (id1 - id2);
            }
        });
        return errorCheckNetChildList;
    }

    @Override
    public void startWifiManagerApp(Context context) {
        // 启动wifi管理
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.zhitongyun.wifimanager");
        // A null launch intent means the package manager has no launchable activity for that
        // package. With no view attached, nothing happens.
        if (intent == null ) {
            if (mView != null) {
                mView.showToast("没有安装Wifi管理工具");
                return;
            }
        } else {
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            // NEW_TASK is added because the given context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void startFullReport(Context context) {
        // 启动全量报告
        Intent intent = new Intent(context, NetCheckActivity.class);
        // Only full-report parents that received at least one child are in this map, so items that
        // never reported are left out of the report.
        ArrayList<NetCheckParent> keys = new ArrayList<>(netFullReportCheckParentChildrenMap.keySet());
        for (int i = 0; i < keys.size(); i++) {
            NetCheckParent netCheckParent = keys.get(i);
            // Each parent's status is reset here and recomputed: it stays SUCCESS unless some
            // child is ERROR. Children still LOADING count as non-errors. The child lists are
            // sorted in place, by id.
            netCheckParent.setStatus(CheckStatus.SUCCESS);
            List<NetCheckChild> netCheckChildren = netFullReportCheckParentChildrenMap.get(netCheckParent);
            Collections.sort(netCheckChildren, new Comparator<NetCheckChild>() {
                @Override
                public int compare(NetCheckChild obj1, NetCheckChild obj2) {
                    long id1 = obj1.getId();
                    long id2 = obj2.getId();
                    return (int) (id1 - id2);
                }
            });
            for (int j = 0; j < netCheckChildren.size(); j++) {
                boolean unavailable = netCheckChildren.get(j).getStatus() == CheckStatus.ERROR;
                if (unavailable) {
                    netCheckParent.setStatus(CheckStatus.ERROR);
                }
            }
        }
        // A HashMap copy is passed because NetCheckPresenter.initData casts the "data" extra to
        // HashMap.
        intent.putExtra("data", new HashMap<>(netFullReportCheckParentChildrenMap));
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Uses the same static Task.clear that checkNet calls before a new run.
        Task.clear();
    }

    /**
     * 更新检测清单信息
     * @param data
     */
    private void updateCheckList(String data) {
        // Stores the list body that initCheckList reads, and the time text that
        // updateCheckListUpdateTime shows.
        checkListDataFile.saveData(data);
        String updateTime = simpleDateFormat.format(new Date());
        updateTimeDataFile.saveData(updateTime);
    }

}
