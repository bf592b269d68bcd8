/** Stand-in for the zaze utility library's ZCallback (not served by any registry): result callback with onNext/onCompleted/onError. */
package com.zaze.utils;

import com.zaze.utils.log.ZLog;

public abstract class ZCallback<T> {

    public abstract void onNext(T t);

    public abstract void onCompleted();

    /**
     * Called when the work failed; the default only logs it.
     */
    public void onError(int code, String msg) {
        ZLog.i("ZCallback", "onError(" + code + ") : " + msg);
    }
}
