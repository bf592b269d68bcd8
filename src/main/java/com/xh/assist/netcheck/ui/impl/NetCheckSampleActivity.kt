/*
 * Runs a network check through NetCheckSamplePresenter and shows its outcome on one screen.
 * initView wires the buttons and asks the presenter for the check list. The presenter then calls
 * back through the INetCheckSampleView methods (progress, result banners, list data, update time),
 * which switch panels between visible and gone and fill the MeasureList. The adapter and progress
 * dialog are built on first use and reused afterwards. onCreate registers a broadcast receiver and
 * an EventBus subscription, and onDestroy releases both along with the presenter and the dialog.
 */
package com.xh.assist.netcheck.ui.impl

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.xh.assist.R
import com.xh.assist.bean.NetCheckParent
import com.xh.assist.netcheck.adapter.NetCheckSampleAdapter
import com.xh.assist.netcheck.presenter.impl.NetCheckSamplePresenter
import com.xh.assist.netcheck.ui.INetCheckSampleView
import com.xh.common.base.BaseActivity
import com.xh.common.event.RefreshEvent
import com.xh.common.widget.MeasureList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.system.exitProcess

class NetCheckSampleActivity : BaseActivity<INetCheckSampleView, NetCheckSamplePresenter>(), INetCheckSampleView {
    /**
     * Stays null until the first showNetworkChecked call, so reset does nothing before list data
     * has arrived.
     */
    private var adapter: NetCheckSampleAdapter? = null
    /**
     * Built on the first showProgress call and kept for every later show and hide.
     */
    private var progressDialog: Dialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_net_check_sample
    }

    override fun initView() {
        mHeadWidget?.setTitleText("检查网络")
        // 主动触发网络检测
        findViewById<Button>(R.id.net_check_test_btn).setOnClickListener {
            // Hides every result panel from an earlier run before checkNet starts, so only the
            // presenter's completion callbacks make one visible again.
            findViewById<RelativeLayout>(R.id.layout_net_no_error).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_net_error).visibility = View.GONE
            findViewById<TextView>(R.id.tv_check_full_report).visibility = View.GONE
            presenter.checkNet()
        }

        // 没有学网通
        findViewById<TextView>(R.id.unable_net).setOnClickListener {
            // Builds a new dialog on every tap; nothing keeps a reference between taps.
            val noNetDialog = Dialog(this@NetCheckSampleActivity)
            val contentView = LayoutInflater.from(this@NetCheckSampleActivity).inflate(R.layout.dialog_no_net, null)
            noNetDialog.setContentView(contentView)
            noNetDialog.show()
            noNetDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Back and outside taps cannot close it, so btn_i_know is the only way out; the two
            // Wi-Fi buttons leave it open.
            noNetDialog.setCancelable(false)
            noNetDialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
            noNetDialog.findViewById<TextView>(R.id.btn_i_know).setOnClickListener {
                noNetDialog.dismiss()
            }

            noNetDialog.findViewById<TextView>(R.id.btn_open_wifi).setOnClickListener {
                presenter.startWifiManagerApp(this@NetCheckSampleActivity)
            }

            noNetDialog.findViewById<TextView>(R.id.btn_change_wifi).setOnClickListener {
                presenter.startWifiManagerApp(this@NetCheckSampleActivity)
            }
        }

        // “连接到Wi-Fi”展开 打开 Wi-Fi 按钮
        findViewById<TextView>(R.id.btn_net_open_wifi).setOnClickListener {
            presenter.startWifiManagerApp(this@NetCheckSampleActivity)
        }

        // “连接到Wi-Fi”展开 连接到Wi-Fi 按钮
        findViewById<TextView>(R.id.btn_net_change_wifi).setOnClickListener {
            presenter.startWifiManagerApp(this@NetCheckSampleActivity)
        }

        // 点击 ”查看最新报告“
        findViewById<TextView>(R.id.tv_check_full_report).setOnClickListener {
            presenter.startFullReport(this@NetCheckSampleActivity)
        }

        // 点击 无网络异常错误提示框X
        findViewById<ImageView>(R.id.img_close_no_error).setOnClickListener {
            findViewById<RelativeLayout>(R.id.layout_net_no_error).visibility = View.GONE
        }

        // 点击 网络异常检测错误提示框 更多按钮
        findViewById<ImageView>(R.id.img_expand_error_detail).setOnClickListener {
            findViewById<RelativeLayout>(R.id.layout_net_error_detail).visibility = View.VISIBLE
        }

        // layout_list 高度变化时重新布局列表
        findViewById<LinearLayout>(R.id.layout_list).addOnLayoutChangeListener(
                View.OnLayoutChangeListener { _: View?, _: Int, _: Int,
                                              _: Int, _: Int, _: Int,
                                              _: Int, _: Int, _: Int ->
                    Log.d("OnLayoutChangeListener", "${findViewById<LinearLayout>(R.id.layout_list).height}")
                    // Relayouts the list only when the height really changed. For example, if the
                    // height goes from 0 to 800 the list is relaid out and lastHeight becomes 800;
                    // a later pass that still measures 800 does nothing.
                    if (lastHeight != findViewById<LinearLayout>(R.id.layout_list).height) {
                        findViewById<MeasureList>(R.id.net_check__sample_list_view).requestLayout()
                        lastHeight = findViewById<LinearLayout>(R.id.layout_list).height
                    }
                })
        // 点击 网络异常检测错误提示框 关闭按钮
        findViewById<ImageView>(R.id.image_close_error_detail).setOnClickListener {
            findViewById<RelativeLayout>(R.id.layout_net_error_detail).visibility = View.GONE
            // Hiding the detail panel changes the room left for layout_list, and the layout pass
            // this requests lets the height listener above relayout the list.
            findViewById<LinearLayout>(R.id.layout_list).requestLayout()
        }

        // Loads the check list only after all listeners are attached, so results can arrive at any
        // point after this.
        presenter.requestCheckList()
    }

    /**
     * Starts at 0, so the first layout with a non-zero height always relayouts the list.
     */
    private var lastHeight = 0

    override fun showProgress(vararg args: String) {
        if (progressDialog == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.view_center_loading_process, null)
            contentView.layoutParams = FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Needs at least one argument, because args[0] is read. The text is set only when the
            // dialog is first built, so later calls keep the first message.
            contentView.findViewById<TextView>(R.id.processText).text = args[0]
            progressDialog = Dialog(this)
            // No dimming and a transparent window, so only the loading view shows over the screen.
            progressDialog?.window?.setDimAmount(0F)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.setContentView(contentView)
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        // Called on every invocation, whether the dialog was just built or reused.
        progressDialog?.show()
    }

    override fun hideProgress() {
        super.hideProgress()
        progressDialog?.dismiss()
    }

    /**
     * The success banner and report link appear together while the error banner is hidden, so the
     * two banners never show at once.
     */
    override fun onCheckCompleteNoError() {
        findViewById<RelativeLayout>(R.id.layout_net_no_error).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.layout_net_error).visibility = View.GONE
        findViewById<TextView>(R.id.tv_check_full_report).visibility = View.VISIBLE
    }

    override fun onCheckCompleteError(hasNetError: Boolean) {
        findViewById<RelativeLayout>(R.id.layout_net_no_error).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.layout_net_error).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_check_full_report).visibility = View.VISIBLE
        // On the error path the detail panel opens at once, without waiting for a tap on
        // img_expand_error_detail.
        findViewById<RelativeLayout>(R.id.layout_net_error_detail).visibility = View.VISIBLE
    }

    override fun showNetworkChecked(parents: MutableList<NetCheckParent>?) {
        // A null list counts as empty and shows the empty view. The null is still passed on to the
        // adapter below.
        if (parents.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.layout_empty_view).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.layout_empty_view).visibility = View.GONE
        }

        // The first call creates the adapter and attaches it to the list. Later calls only swap
        // its data, which keeps the same adapter instance.
        if (adapter == null) {
            adapter = NetCheckSampleAdapter(this, parents, presenter)
            findViewById<MeasureList>(R.id.net_check__sample_list_view).adapter = adapter
        } else {
            adapter?.setDataList(parents)
        }
    }

    override fun initPresenter(): NetCheckSamplePresenter {
        return NetCheckSamplePresenter()
    }

    override fun onUpdateCheckListUpdateTime(formatTimeString: String?) {
        findViewById<TextView>(R.id.tv_check_list_update_time).text = formatTimeString
    }

    override fun getContext_(): Context {
        return this
    }

    override fun getStringArray(resId: Int): Array<out String> {
        return resources.getStringArray(resId)
    }

    override fun reset() {
        adapter?.reset()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //增加广播用于捕捉用户退出
        val filter = IntentFilter()
        filter.addAction("com.xh.launcher.exit")
        filter.addAction("com.zalnerex.cpvd.session.reset.success")
        // Paired with unregisterReceiver in onDestroy. Any broadcast with either of these actions
        // reaches Receiver.
        registerReceiver(receiver, filter)
        EventBus.getDefault().register(this@NetCheckSampleActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@NetCheckSampleActivity)
        // Uses a safe call, so teardown continues even if no presenter is present.
        presenter?.onDestroy()
        progressDialog?.dismiss()
        unregisterReceiver(receiver)
    }

    /**
     * Initialized when the activity is constructed, so it already exists when onCreate registers
     * it.
     */
    private val receiver = Receiver()

    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(NetCheckSampleActivity::class.java.simpleName, "用户退出或者重新登录!")
            // Ends the whole app process with status 0, not just this activity, whichever of the
            // two actions arrived.
            exitProcess(0)
        }
    }

    /**
     * EventBus delivers RefreshEvent on the main thread, and only between register in onCreate and
     * unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(refreshEvent: RefreshEvent) {
        presenter?.onRefreshEvent()
    }
}
