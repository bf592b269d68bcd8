/**
 * Stand-in for the xhcore framework's IBaseView: what a presenter may ask of its screen (a busy
 * indicator and short messages).
 */
package com.xh.xhcore.common.base;

public interface IBaseView {
    void showProgress(String... args);

    void hideProgress();

    void showToast(String msg);
}
