/*
 * Screen that lists network check results in a ListView and uses the NetCheckPresenter that
 * initPresenter creates. onCreate hands the intent extras to the presenter's initData after
 * super.onCreate. The first showNetworkChecked call builds the adapter and attaches it to the
 * list, and later calls only replace its data. reset forwards to the adapter once it exists.
 */
package com.xh.assist.netcheck.ui.impl

import android.content.Context
import android.os.Bundle
import android.widget.ListView
import com.xh.assist.R
import com.xh.assist.bean.NetCheckParent
import com.xh.assist.netcheck.adapter.NetCheckAdapter
import com.xh.assist.netcheck.presenter.impl.NetCheckPresenter
import com.xh.assist.netcheck.ui.INetCheckView
import com.xh.common.base.BaseActivity

class NetCheckActivity : BaseActivity<INetCheckView, NetCheckPresenter?>(), INetCheckView {
    private var adapter: NetCheckAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // presenter is dereferenced with !!, so a null presenter here throws.
        presenter!!.initData(intent.extras)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_net_check
    }

    override fun initView() {
        if (mHeadWidget != null) {
            mHeadWidget!!.setTitleText("高级报告")
        }
    }

    override fun initPresenter(): NetCheckPresenter? {
        return NetCheckPresenter()
    }

    override fun showNetworkChecked(list: MutableList<NetCheckParent>?) {
        if (adapter == null) {
            // The adapter also receives the presenter along with the list.
            adapter = NetCheckAdapter(this, list, presenter)
            val netCheckList = findViewById<ListView>(R.id.net_check_list_view)
            netCheckList.adapter = adapter
        } else {
            adapter?.setDataList(list)
        }
    }

    /**
     * Before the first showNetworkChecked call there is no adapter, so reset does nothing.
     */
    override fun reset() {
        if (adapter != null) {
            adapter!!.reset()
        }
    }

    /**
     * Returns the activity itself as the Context for callers holding only the view interface.
     */
    override fun getContext_(): Context {
        return this
    }

    override fun getStringArray(resId: Int): Array<String> {
        return resources.getStringArray(resId)
    }

}
