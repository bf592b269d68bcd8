/*
 * Launch screen with no presenter logic that, once the base activity reports that permissions are
 * granted, hands off to the network check screen.
 */
package com.xh.assist;

import com.xh.assist.netcheck.ui.impl.NetCheckSampleActivity;
import com.xh.common.base.AbsActivity;
import com.xh.common.base.empty.EmptyPresenter;
import com.xh.common.base.empty.EmptyView;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.zaze.common.util.ActivityUtil;
import com.zaze.utils.task.Task;

public class MainActivity extends AbsActivity<EmptyView, EmptyPresenter> {

    private static final String TAG = "MainActivity";

    @Override
    public void initView() {
        // Turns on logging in the task utility before any check runs.
        Task.setNeedLog(true);
    }

    @Override
    public EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    @Override
    public void afterPermissionGranted() {
        super.afterPermissionGranted();
        // The check screen is opened only from this callback, so it never starts before permission
        // is granted.
        startCheckActivity();
    }

    private void startCheckActivity() {
        LogUtils.d(TAG, "跳转到检测界面。");
        ActivityUtil.startActivity(this, NetCheckSampleActivity.class, true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }
}
