package com.xh.assist.netcheck.presenter;

import android.os.Bundle;

import com.xh.assist.bean.NetCheckParent;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.xhcore.common.base.IBasePresenter;

import java.util.List;

/**
 * desc: 首页检测报告数据传值. 本页面作为一个临时容器中转
 */
public interface INetCheckPresenter extends IBasePresenter{
    /**
     * 网络数据传值
     * @param bundle
     */
    void initData(Bundle bundle);

    /**
     * 获取检测明细
     * @param checkNetParent
     * @return
     */
    List<NetCheckChild> getCheckNetDetail(NetCheckParent checkNetParent);
}
