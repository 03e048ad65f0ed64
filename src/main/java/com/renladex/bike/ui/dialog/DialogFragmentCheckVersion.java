/*
 * Shows the app-update prompt for one VersionResponse.Version and tracks its download progress.
 * The update button either hands off a package that is already downloaded, or registers on
 * EventBus and asks CheckUpdate to start loading, switching to the progress page. Progress and
 * failure events arrive on the main thread. Reaching 100 unregisters and restores the button page,
 * while a failure restores it with another label and sets downloadFailed. Back presses and outside
 * taps do not close the prompt, and mandatory versions hide the close control.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.DownloadApkFailedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.service.CheckUpdate;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import de.greenrobot.event.EventBus;

/**
 * 更新弹窗
 */
public class DialogFragmentCheckVersion extends DialogFragment implements View.OnClickListener {
  private static final String BUNDLE_KEY_VERSION = "version";

  private TextView text_title;
  private TextView mTVUpdate;
  private TextView text_log;
  private ViewSwitcher view_switcher;
  private RoundCornerProgressBar progress_bar;

  /**
   * Set by the failure event and read on the next update tap, which then restarts the download
   * instead of checking for a finished package.
   */
  private boolean downloadFailed = false;
  private VersionResponse.Version version;

  public static DialogFragmentCheckVersion instance(VersionResponse.Version version) {
    DialogFragmentCheckVersion fragment = new DialogFragmentCheckVersion();
    Bundle bundle = new Bundle();
    // Passing the version through arguments lets onCreate restore it after the fragment is
    // recreated.
    bundle.putParcelable(BUNDLE_KEY_VERSION, version);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    version = ((VersionResponse.Version) getArguments().getParcelable(BUNDLE_KEY_VERSION));
    // Because the dialog is not cancelable, only the close control or the update flow can end it.
    this.setCancelable(false);
  }

  /**
   * Builds the whole dialog here with its own content view. The onCreateView below returns the
   * default, which is no view, so all content comes from this method.
   */
  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getContext(), R.style.LLLoginSDK_dialog);
    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_version, null);
    text_title = (TextView) convertView.findViewById(R.id.title);
    text_log = (TextView) convertView.findViewById(R.id.content);
    // Lets a long description scroll inside its text view.
    text_log.setMovementMethod(ScrollingMovementMethod.getInstance());
    view_switcher = ((ViewSwitcher) convertView.findViewById(R.id.view_switcher));
    progress_bar = (RoundCornerProgressBar) convertView.findViewById(R.id.round_corner_progress_bar);
    mTVUpdate = ((TextView) convertView.findViewById(R.id.btn_update));
    mTVUpdate.setText(R.string.P1_0_W29);
    ((TextView) convertView.findViewById(R.id.downloadingTip)).setText(R.string.P1_0_W30);
    convertView.findViewById(R.id.btn_update).setOnClickListener(this);
    View closeView=convertView.findViewById(R.id.close);
    closeView.setOnClickListener(this);

    if (version != null) {
      text_title.setText(R.string.P1_0_W27);
      if (!TextUtils.isEmpty(version.description)) {
        text_log.setText(version.description);
      }
      // INVISIBLE rather than GONE keeps the close control's space in the layout while hiding it
      // for mandatory updates.
      closeView.setVisibility(version.isMandatory ? View.INVISIBLE:View.VISIBLE);
    }


    dialog.setContentView(convertView);
    return dialog;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_update:
        // On the retry path, the EventBus subscription from the first attempt is still active
        // because the failure handler does not unregister. The download therefore restarts without
        // registering again.
        if (downloadFailed) {
          downloadFailed = false;
          view_switcher.setDisplayedChild(1);
          progress_bar.setProgress(0);
          CheckUpdate.showLoadingDialog(getContext(), version);
          break;
        }

        if (version != null) {
          // If a package for this version code is already downloaded, the download is skipped and
          // control goes straight to CheckUpdate.update.
          if (CheckUpdate.isApkAlreadyLoaded(version.code, getActivity())){
            CheckUpdate.update(getActivity());
          } else {
            // Registers before the download starts so no progress event is missed. Page 1 is the
            // progress view, reset to 0.
            EventBus.getDefault().register(this);
            view_switcher.setDisplayedChild(1);
            progress_bar.setProgress(0);
            CheckUpdate.showLoadingDialog(getContext(), version);
          }

        } else {
          this.dismiss();
        }

        break;
      case R.id.close:
        this.dismiss();
        // Posted after dismissing, so subscribers learn that this update prompt was closed without
        // updating.
        EventBus.getDefault().post(new OnCancelVersionUpdateEvent());
        break;
    }
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // Unregisters on every dismissal, including when the dialog closes while a download is still
    // reporting progress.
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(ProgressEvent event) {
    // The progress value is cast to int for display. Completion is detected only when the value
    // equals exactly 100.
    progress_bar.setProgress((int) event.progress);
    if (event.progress == 100) {
      // Stops further events and returns to page 0 with the normal label, so the next tap goes
      // through the normal update path.
      EventBus.getDefault().unregister(this);
      view_switcher.setDisplayedChild(0);
      downloadFailed = false;
      mTVUpdate.setText(getString(R.string.P1_0_W29));
    }
  }

  public void onEventMainThread(DownloadApkFailedEvent event) {
    // Leaves the subscription in place and flags the failure, so the next update tap takes the
    // retry branch.
    view_switcher.setDisplayedChild(0);
    downloadFailed = true;
    mTVUpdate.setText(getString(R.string.P1_0_W31));
  }

}
