/*
 * Status codes a result row carries: LOADING first, then SUCCESS or ERROR.
 */
package com.xh.assist.bean;

public interface CheckStatus {

    int LOADING = 0;

    int SUCCESS = 1;

    int ERROR = 2;
}
