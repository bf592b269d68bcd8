/**
 * Stand-in for the xhcore framework's XhBaseActivity: a ComponentActivity that creates its
 * presenter in onCreate, attaches itself as the presenter's view, sets its content view and
 * detaches the presenter when destroyed.
 */
package com.xh.xhcore.common.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

public abstract class XhBaseActivity<V, T extends XhBasePresenter<V>> extends ComponentActivity {
    protected T presenter;

    public T getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
        setXHContentView();
    }

    protected void setXHContentView() {
        setContentView(getLayoutResId());
    }

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract T initPresenter();

    protected boolean isLauncherActivity() {
        return false;
    }

    public void showProgress(String... args) {
    }

    public void hideProgress() {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
