/*
 * Smaller network-check view contract: string arrays and context out, check results and reset in.
 */
package com.xh.assist.netcheck.ui;

import android.content.Context;

import com.xh.assist.bean.NetCheckParent;
import com.xh.xhcore.common.base.IBaseView;

import java.util.List;

public interface INetCheckView extends IBaseView {
    String[] getStringArray(int resourceId);

    void showNetworkChecked(List<NetCheckParent> list);

    void reset();

    Context getContext_();
}
