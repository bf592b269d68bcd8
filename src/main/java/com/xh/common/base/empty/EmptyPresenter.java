package com.xh.common.base.empty;

import com.xh.xhcore.common.base.XhBasePresenter;

/**
 * Presenter with no behaviour of its own, for screens that need none.
 */
public class EmptyPresenter extends XhBasePresenter<EmptyView> {
}
