/**
 * Stand-in for the xhcore framework's XhBasePresenter: holds the view it is attached to (mView),
 * which is null before attachView and after detachView.
 */
package com.xh.xhcore.common.base;

public class XhBasePresenter<V> implements IBasePresenter {
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
