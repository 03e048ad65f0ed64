/*
 * Event with no payload; its type alone signals a bind request.
 */
package com.bratarel.loginlib.event;

/**
 * 请求APP内部处理绑定事件
 */
public class BindRequestEvent {
    public BindRequestEvent() {
    }
}
