package com.xh.common.base.empty;

import com.xh.xhcore.common.base.IBaseView;

/**
 * View of a screen that needs nothing from its presenter.
 */
public interface EmptyView extends IBaseView {
}
