/*
 * Base activity that wraps each screen's layout in a HeadWidget by default and marks every
 * subclass as a launcher activity unless it overrides these hooks.
 */
package com.xh.common.base;

import com.xh.common.widget.HeadWidget;
import com.xh.xhcore.common.base.XhBasePresenter;

public abstract class BaseActivity<V, T extends XhBasePresenter<V>> extends AbsActivity<V, T> {
    protected HeadWidget mHeadWidget;

    @Override
    protected void setXHContentView() {
        // With the default true, the layout from getLayoutResId is built inside a HeadWidget; when
        // a subclass returns false, mHeadWidget stays null.
        if (isNeedHeadView()) {
            mHeadWidget = new HeadWidget(this, getLayoutResId());
            setContentView(mHeadWidget.getContentView());
        } else {
            super.setXHContentView();
        }
    }

    @Override
    protected boolean isLauncherActivity() {
        return true;
    }

    protected boolean isNeedHeadView() {
        return true;
    }
}
