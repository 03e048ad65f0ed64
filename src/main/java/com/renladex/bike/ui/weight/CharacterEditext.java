/*
 * Wraps a text field and a counter that shows the characters remaining out of max, kept current
 * through RxTextView text changes.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.functions.Action1;
import rx.functions.Func1;

public class CharacterEditext extends RelativeLayout {
  private EditText etLable;
  private TextView tvCharacter;
  /**
   * 0 until setMax runs, so the counter first shows 0/0.
   */
  private int max;

  public CharacterEditext(Context context) {
    super(context);
    initView();
  }

  public CharacterEditext(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CharacterEditext(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public CharacterEditext(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  /**
   * Gives callers the inner field for reading its text or adding listeners.
   */
  public EditText getEditext() {
    return etLable;
  }

  public void setMax(int max){
    this.max=max;
    // Limits input to max characters, then clears the field, which emits a text change and
    // refreshes the counter with the new max.
    etLable.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
    RxTextView.text(etLable).call("");
  }

  public void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_character_editext, this);
    etLable = (EditText) findViewById(R.id.et_lable);
    tvCharacter = (TextView) findViewById(R.id.tv_character);
    // textChanges emits the current text on subscribe and after each edit; e.g. max 20 with 5
    // characters typed shows 15/20.
    RxTextView.textChanges(etLable).map(new Func1<CharSequence, Integer>() {
      @Override
      public Integer call(CharSequence charSequence) {
        return max - etLable.getText().length();
      }
    }).subscribe(new Action1<Integer>() {
      @Override
      public void call(Integer remaining) {
        tvCharacter.setText(remaining + "/" + max);
      }
    });
  }


}
