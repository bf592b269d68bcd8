/*
 * Contract for a network-check screen: the view turns resources into string arrays and supplies a
 * context, then receives check results, completion with or without errors, resets and the
 * last-check time.
 */
package com.xh.assist.netcheck.ui;

import android.content.Context;

import com.xh.assist.bean.NetCheckParent;
import com.xh.xhcore.common.base.IBaseView;

import java.util.List;

public interface INetCheckSampleView extends IBaseView {
    String[] getStringArray(int resourceId);

    /**
     * 网络检测完成且无错误
     */
    void onCheckCompleteNoError();

    /**
     * 网络检测完成且有错误
     */
    void onCheckCompleteError(boolean shouldAllPass);

    void showNetworkChecked(List<NetCheckParent> list);

    void reset();

    Context getContext_();

    void onUpdateCheckListUpdateTime(String lastCheckTime);
}
