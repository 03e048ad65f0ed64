/*
 * Lets a tap outside a registered, focused text field drop its focus and hide the soft keyboard.
 * Fields join a set through addClearFocusEditText, dispatchTouchEvent checks them on each press,
 * and onDestroy empties the set.
 */
package com.bratarel.loginlib.ui;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bratarel.loginlib.util.InputMethodUtil;

import java.util.HashSet;
import java.util.Set;

public class ClearFocusActivity extends FragmentActivity {

    /**
     * A HashSet, so registering the same field twice keeps one entry.
     */
    private Set<EditText> editTextSet = new HashSet<>();

    public void addClearFocusEditText(EditText editText){
        editTextSet.add(editText);
    }

    @Override
    protected void onDestroy() {
        clearEditTextSet();
        super.onDestroy();
    }

    /**
     * Removes the focus-change listener from each registered field before the set is emptied.
     */
    private void clearEditTextSet(){
        for (EditText editText : editTextSet) {
            editText.setOnFocusChangeListener(null);
        }
        editTextSet.clear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (EditText editText : editTextSet) {
                if (editText.isFocused()) {
                    Rect outRect = new Rect();
                    editText.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        editText.clearFocus();
                        InputMethodUtil.hideSoftKeyboard(editText);
                        // Consumes the press, so the tap that hides the keyboard does not also
                        // reach the view under it. Only the first focused field found outside the
                        // tap is handled.
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
