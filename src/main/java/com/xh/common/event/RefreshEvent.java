package com.xh.common.event;

/**
 * 只是为了触发界面刷新用的，没带数据
 */
public class RefreshEvent {

}
