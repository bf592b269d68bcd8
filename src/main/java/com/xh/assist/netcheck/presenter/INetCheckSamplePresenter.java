package com.xh.assist.netcheck.presenter;

import android.content.Context;

import com.xh.assist.bean.NetCheckParent;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.xhcore.common.base.IBasePresenter;

import java.util.List;

/**
 * desc: 首页检测报告
 */
public interface INetCheckSamplePresenter extends IBasePresenter{
    /**
     * 网络检测获取清单
     */
    void requestCheckList();

    /**
     * 网络检测
     */
    void checkNet();

    /**
     * 刷新事件
     */
    void onRefreshEvent();

    /**
     * 获取检测明细
     * @param checkNetParent
     * @return
     */
    List<NetCheckChild> getCheckNetDetail(NetCheckParent checkNetParent);

    /**
     * 启动WIFI管理工具
     */
    void startWifiManagerApp(Context context);

    /**
     * 启动完整报告
     */
    void startFullReport(Context context);

    /**
     * 释放
     */
    void onDestroy();
}
