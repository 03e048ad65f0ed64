/*
 * Holds which dialog button was pressed, cancel or OK, in its state field.
 */
package com.bratarel.loginlib.rx;

/**
 * 对话框的按钮事件
 */
public class RxDialogButton {

    public ButtonState state;

    public RxDialogButton() {
    }

    public enum ButtonState {
        CANCEL, OK
    }
}
