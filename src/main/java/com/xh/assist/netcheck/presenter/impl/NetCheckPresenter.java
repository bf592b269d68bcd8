/*
 * Takes a map of check parents to their child results out of a Bundle and keeps it for later
 * lookups. It also keeps a copy of the parents sorted by ascending id and hands that copy to the
 * view. initData must run before getCheckNetDetail, since initData is where the map is assigned.
 */
package com.xh.assist.netcheck.presenter.impl;

import android.os.Bundle;
import android.util.Log;

import com.xh.assist.bean.NetCheckParent;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.assist.netcheck.presenter.INetCheckPresenter;
import com.xh.assist.netcheck.ui.INetCheckView;
import com.xh.xhcore.common.base.XhBasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * desc: 检测报告
 */
public class NetCheckPresenter extends XhBasePresenter<INetCheckView> implements INetCheckPresenter {

    private HashMap<NetCheckParent, List<NetCheckChild>> checkParentListHashMap;
    private List<NetCheckParent> checkParentList;

    @Override
    public void initData(Bundle bundle) {
        // The value under key "data" is cast to a HashMap. This matches the HashMap copy that
        // NetCheckSamplePresenter.startFullReport puts into its intent under the same key.
        checkParentListHashMap = (HashMap<NetCheckParent, List<NetCheckChild>>) bundle.getSerializable("data");
        Log.d("NetCheckPresenter","checkParentListHashMap="+checkParentListHashMap.size());
        // The keys are copied into a list so they can be sorted; HashMap key order has no meaning.
        checkParentList = new ArrayList<>(checkParentListHashMap.keySet());
        Collections.sort(checkParentList, new Comparator<NetCheckParent>() {
            @Override
            public int compare(NetCheckParent obj1, NetCheckParent obj2) {
                long id1 = obj1.getId();
                long id2 = obj2.getId();
                return (int) (id1 - id2);
            }
        });
        mView.showNetworkChecked(checkParentList);
    }

    @Override
    public List<NetCheckChild> getCheckNetDetail(NetCheckParent checkNetParent) {
        // Looks the parent up as a key of the received map, so it returns null for a parent that
        // is not among the keys.
        return checkParentListHashMap.get(checkNetParent);
    }
}
