/*
 * Event that reports the outcome of a bind through a single public success flag.
 */
package com.bratarel.loginlib.event;

/**
 * 响应APP内部绑定请求事件
 */
public class BindResponseEvent {
    public boolean success;

    public BindResponseEvent(boolean success) {
        this.success = success;
    }
}
