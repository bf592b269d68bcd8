/**
 * Stand-in for the xhcore framework's IBasePresenter: the marker interface every presenter of the
 * app implements.
 */
package com.xh.xhcore.common.base;

public interface IBasePresenter {
}
