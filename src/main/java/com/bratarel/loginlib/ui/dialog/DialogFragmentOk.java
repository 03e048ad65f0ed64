/*
 * A DialogFragment that shows a message, an optional title and a single OK button. The newInstance
 * overloads resolve string resources through LoginLibrary's application context and all end in a
 * Bundle of title, content and OK text. onCreate reads that Bundle back, and onCreateView applies
 * it to the shared OK/cancel layout with the cancel button hidden. Tapping OK dismisses the
 * fragment and then calls the listener set through setOnClickListenerOk.
 */
package com.bratarel.loginlib.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.LoginLibrary;

public class DialogFragmentOk extends DialogFragment {

  /**
   * Argument keys. The texts travel in the arguments Bundle, so they are restored when the system
   * recreates the fragment.
   */
  private static final String INTENT_KEY_TITLE = "title_text";
  private static final String INTENT_KEY_OK = "ok_text";
  private static final String INTENT_KEY_CONTENT = "content_text";


  private String titleText;
  private String okText;
  private String contextText;

  private View.OnClickListener onClickListenerOk;
  private View.OnClickListener onClickListenerCancel;


  private TextView content;
  private TextView title;
  private TextView ok;


  /**
   * The one-argument overloads fall back to R.string.P0_2_W11 for the button text.
   */
  public static DialogFragmentOk newInstance(@StringRes int contentResId) {
    return newInstance(contentResId, R.string.P0_2_W11);
  }

  public static DialogFragmentOk newInstance(@StringRes int contentResId, @StringRes int okResId) {
    // Using the application context lets these factories run before the fragment is attached to an
    // activity.
    Resources resources = LoginLibrary.getInstance().getApplicationContext().getResources();
    final String content = resources.getString(contentResId);
    final String ok = resources.getString(okResId);
    return newInstance(content, ok);
  }

  public static DialogFragmentOk newInstance(String content) {
    Resources resources = LoginLibrary.getInstance().getApplicationContext().getResources();
    final String ok = resources.getString(R.string.P0_2_W11);
    return newInstance(content, ok);
  }


  /**
   * No title key is stored, so getString returns null for it in onCreate and the title stays
   * hidden.
   */
  public static DialogFragmentOk newInstance(String content, String ok) {
    DialogFragmentOk newFragment = new DialogFragmentOk();
    Bundle bundle = new Bundle();
    bundle.putString(INTENT_KEY_CONTENT, content);
    bundle.putString(INTENT_KEY_OK, ok);
    newFragment.setArguments(bundle);
    return newFragment;
  }


  public static DialogFragmentOk newInstance(String title, String content, String ok) {
    DialogFragmentOk newFragment = new DialogFragmentOk();
    Bundle bundle = new Bundle();
    bundle.putString(INTENT_KEY_TITLE, title);
    bundle.putString(INTENT_KEY_CONTENT, content);
    bundle.putString(INTENT_KEY_OK, ok);
    newFragment.setArguments(bundle);
    return newFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_FRAME drops the platform dialog frame, leaving the layout and the LLLoginSDK_dialog
    // theme to set the look.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LLLoginSDK_dialog);
    if (getArguments() != null) {
      titleText = getArguments() != null ? getArguments().getString(INTENT_KEY_TITLE) : getString(R.string.llloginsdk_dialog_default_title);
      okText = getArguments() != null ? getArguments().getString(INTENT_KEY_OK) : getString(R.string.P0_2_W11);
      contextText = getArguments() != null ? getArguments().getString(INTENT_KEY_CONTENT) : getString(R.string.llloginsdk_dialog_default_title);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.llloginsdk_dialog_ok_cancel, null);
    // The layout is shared with CommonDialog; hiding the cancel button and the line2 separator
    // leaves OK alone.
    view.findViewById(R.id.llloginsdk_cancel).setVisibility(View.GONE);
    ((TextView) view.findViewById(R.id.llloginsdk_cancel)).setText(R.string.P1_0_W19);
    view.findViewById(R.id.line2).setVisibility(View.GONE);

    content = (TextView) view.findViewById(R.id.content);
    // Empty or missing content hides its view, and the title below is handled the same way, so no
    // blank row is shown.
    if (TextUtils.isEmpty(contextText)) {
      content.setVisibility(View.GONE);
    } else {
      content.setVisibility(View.VISIBLE);
      content.setText(contextText);
    }

    title = (TextView) view.findViewById(android.support.v4.R.id.title);
    if (TextUtils.isEmpty(titleText)) {
      title.setVisibility(View.GONE);
    } else {
      title.setVisibility(View.VISIBLE);
      title.setText(titleText);
    }

    ok = (TextView) view.findViewById(R.id.llloginsdk_ok);
    ok.setText(okText);
    ok.setOnClickListener(l);
    return view;
  }

  /**
   * Dismisses before calling the listener, and ignores clicks from any view other than OK.
   */
  private final View.OnClickListener l = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.llloginsdk_ok) {
        dismiss();
        if (onClickListenerOk != null) {
          onClickListenerOk.onClick(view);
        }
      }
    }
  };

  public View.OnClickListener getOnClickListenerOk() {
    return onClickListenerOk;
  }

  /**
   * The listener is a plain field, not part of the arguments, so a fragment recreated by the
   * system has none until it is set again.
   */
  public void setOnClickListenerOk(View.OnClickListener onClickListenerOk) {
    this.onClickListenerOk = onClickListenerOk;
  }
}
