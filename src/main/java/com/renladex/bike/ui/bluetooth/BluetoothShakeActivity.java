/*
 * Lets the rider find a Bluetooth bike lock, either by shaking the phone or by asking for a scan,
 * and then hands the chosen device to the unlock screen. While the activity is resumed, an
 * accelerometer listener is registered. A strong shake vibrates the phone and plays a split
 * animation, and when the top half's animation ends the unlock screen opens with an empty device
 * list. Tapping the scan option unregisters the shake listener, shows a device dialog and starts a
 * scan. Its results are sorted by RSSI and posted to that dialog, and dismissing the dialog
 * re-registers the listener unless the activity has stopped. The stopped flag is set in onStop and
 * cleared in onResume, and it keeps dismiss callbacks from registering the sensor for a screen
 * that is no longer visible.
 */
package com.renladex.bike.ui.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BluetoothAdapter;
import com.renladex.bike.ui.dialog.BluetoothDeviceDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.exceptions.BleScanException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class BluetoothShakeActivity extends BaseUiActivity implements BluetoothAdapter.ConnetClickListener {

  /**
   * Durations in milliseconds of the two halves of each shake animation. The second half starts
   * once the first has finished, so a whole shake animation lasts 250 + 250 = 500 ms.
   */
  private static final long closeime = 250;
  private static final long opentime = 250;
  @BindView(R.id.sd_gif) SimpleDraweeView sdGif;
  @BindView(R.id.tv_left_gif) TextView tvLeftGif;
  @BindView(R.id.ll_shake) LinearLayout llShake;
  @BindView(R.id.iv_top) ImageView shakeTop;
  @BindView(R.id.iv_bottom) ImageView shakeBottom;
  @BindView(R.id.tv_input_bikecode) TextView tvInputBikecode;
  @BindView(R.id.tv_find_bluetooth_self) TextView tvFindBle;
  @BindView(R.id.iv_bluetooth_shake_full) ImageView ivShakeFull;
  @BindView(R.id.rl_shake_ani) View rlShakeAni;
  @BindView(R.id.tv_shake_none_response) TextView shakeNoneResponse;
  private SensorManager sensorManager;
  private Sensor sensor = null;
  private Vibrator vibrator;
  private RxBleConnection rxBleConnection;
  private Subscription findSubscription;
  /**
   * Error handler for every scan started by findDevice(). On any error it ends the scan
   * subscription and closes the device dialog, and the overrides below choose which prompt the
   * user sees.
   */
  private ErrorCodeAction findDeviceErrorAction = new ErrorCodeAction(this) {
    @Override public void call(Throwable throwable) {
      super.call(throwable);
      if (!findSubscription.isUnsubscribed()) findSubscription.unsubscribe();
      bluetoothDeviceDialog.dismiss();
    }

    @Override public void callClient(ClientThrowable clientThrowable, boolean hasShow) {
      CommonDialog.Params params = new CommonDialog.Params.Builder(BluetoothShakeActivity.this)
          .setTitle(BluetoothShakeActivity.this.getString(R.string.P1_2_3_W12))
          .setMessage(BluetoothShakeActivity.this.getString(R.string.P1_2_3_W13))
          .setOkButton(BluetoothShakeActivity.this.getString(R.string.P1_0_3_W36), null)
          .build();
      CommonDialog.show(BluetoothShakeActivity.this, params);
    }

    @Override public void callUnKnow(Throwable throwable, boolean hasShow) {
      super.callUnKnow(throwable, hasShow);
      // A BleScanException with reason 4 leads to the location-settings prompt. Every other
      // unknown error, including other scan reasons, shows the no-device prompt, so the user can
      // shake again or type the code.
      if (throwable instanceof BleScanException && ((BleScanException) throwable).getReason() == 4) {
        showLocationServiceUnavailable(BluetoothShakeActivity.this.getContext());
      } else {
        showNoneBluetoothDevice(BluetoothShakeActivity.this.getContext());
      }
    }
  };
  /**
   * Attached only to the set from getUpAnim(), so the unlock screen opens once per shake rather
   * than once per animated half.
   */
  private Animation.AnimationListener startListener = new Animation.AnimationListener() {
    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
      ivShakeFull.setVisibility(View.VISIBLE);
      rlShakeAni.setVisibility(View.GONE);
      animation.reset();
      BluetoothUnlockActivity.launchForm(getContext(), new ArrayList<>());
    }

    @Override public void onAnimationRepeat(Animation animation) {

    }
  };

    /**
     * Shake detector: a reading counts as a shake when any axis exceeds 17 m/s² in absolute value,
     * so gravity alone (about 9.8) does not trigger it. Shakes closer than 1000 ms to the last
     * accepted one are dropped.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

            // Time of the last accepted shake. Starting at 0 lets the very first shake through.
            private long lastTime = 0;

      @Override public void onSensorChanged(SensorEvent event) {
        // Shakes are ignored while the device dialog is attached, so a scan in progress is not
        // interrupted by the unlock screen.
        if(null != bluetoothDeviceDialog && bluetoothDeviceDialog.isAdded())return;
        float x=Math.abs(event.values[0]);
        float y=Math.abs(event.values[1]);
        float z=Math.abs(event.values[2]);
        if(x>17||y>17||z>17){
          long curTime = System.currentTimeMillis();
          // Only accepted shakes move lastTime. Example: shakes at 5000 ms and 5600 ms give one
          // animation, and a third at 6100 ms passes because 6100 - 5000 = 1100 >= 1000.
          if(curTime - lastTime < 1000) return;
          lastTime = curTime;
          vibrator.vibrate(300);
          shakeAnimStart();
          // After a shake, the no-response help link replaces the hint text, and the delayed check
          // in startHelpGif() then keeps the hint hidden.
          shakeNoneResponse.setVisibility(View.VISIBLE);
          tvLeftGif.setVisibility(View.GONE);
        }
      }

      @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    };

  BluetoothDeviceDialog bluetoothDeviceDialog;
  /**
   * True from onStop until the next onResume. Dismiss callbacks read it so they do not register
   * the accelerometer for a stopped activity.
   */
  private boolean stopped;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getNavigationBar().setTitleText(R.string.P1_2_3_W1);

    setContentView(R.layout.activity_bluetooth_shake);
    // Binding must follow setContentView so the annotated views exist. The accelerometer is
    // registered in onResume, not here.
    ButterKnife.bind(this);
    tvLeftGif.setText(R.string.P1_2_3_W30);
    tvInputBikecode.setText(R.string.P1_2_3_W3);
    tvFindBle.setText(R.string.P1_2_3_W4);
    shakeNoneResponse.setText(R.string.P1_2_3_W5);
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    navigationBar.addRightView(getString(R.string.P1_2_W2), view -> {
      //这边是如何操作的介绍
      howToUnlock(null);
    });
    startHelpGif();
  }

  @Override protected void onResume() {
    super.onResume();
    stopped = false;
    // On first use, as the preferences helper reports it, the help dialog is shown first and
    // shaking is enabled only when it is dismissed. The flag is then written, so later resumes
    // register the listener straight away.
    if(SharedPreferencesUtil.hasFirstUseBluetoothUnlock(this)){
      howToUnlock(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialogInterface) {
          startHelpGif();
          // Skipped once onStop has run, so the sensor is not left registered for an activity that
          // is no longer visible.
          if (!stopped) preShakeAndGif();
        }
      });
      SharedPreferencesUtil.setHasUsedBluetton(this);
    }else {
      preShakeAndGif();
    }
  }

  /**
   * executePendingTransactions commits the dialog fragment now, so getView() returns its inflated
   * layout for the text setup below.
   */
  private void howToUnlock(DialogInterface.OnDismissListener onDismissListener) {

    HelpDialogFragment helpDialogFragment = HelpDialogFragment.showDialog0(getSupportFragmentManager(), R.layout.dialog_unlock_help, getString(R.string.P1_2_3_W2), null);
    helpDialogFragment.setOnDismissListener(onDismissListener);
    getSupportFragmentManager().executePendingTransactions();
    ((TextView) helpDialogFragment.getView().findViewById(R.id.title)).setText(R.string.P1_2_3_W22);
    ((TextView) helpDialogFragment.getView().findViewById(R.id.topStep)).setText(R.string.P1_2_3_W23);
    ((TextView) helpDialogFragment.getView().findViewById(R.id.topStepDesc)).setText(R.string.P1_2_3_W24);
    ((TextView) helpDialogFragment.getView().findViewById(R.id.bottomStep)).setText(R.string.P1_2_3_W25);
    ((TextView) helpDialogFragment.getView().findViewById(R.id.bottomStepDesc)).setText(R.string.P1_2_3_W26);
  }

  @Deprecated private static final int REQUEST_CODE_INPUT_BIKE_CODE = GlobalStuff.getFreshInt();

  /**
   * Opens bike-code entry with purpose 2 and forwards the CREATEORDER extra this activity was
   * started with. The no-device prompt's cancel button also reaches this method.
   */
  @OnClick(R.id.tv_input_bikecode) public void onClickInputBikeCode() {
    Intent intent = new Intent(getContext(),GetBikeCodeActivity.class);
    intent.putExtra("bike_code_purpose", 2);
    intent.putExtra("CREATEORDER",getIntent().getStringExtra("CREATEORDER"));
    startActivity(intent);
  }

  /**
   * The shake listener is unregistered before the dialog appears. The dialog's dismiss callback
   * re-registers the listener and ends any running scan, so shaking and scanning do not overlap.
   */
  @RequiresApi(api = 18) @OnClick(R.id.tv_find_bluetooth_self)
  public void onClickFindBluetoothSelf() {
    noPreShakeAndGif();
    bluetoothDeviceDialog =
        BluetoothDeviceDialog.showDialog(getSupportFragmentManager(), null, BluetoothShakeActivity.this,
            dialogInterface -> {
              if (!stopped) preShakeAndGif();
              if(null!=findSubscription&&!findSubscription.isUnsubscribed()){
                findSubscription.unsubscribe();
              }
            });
    // The scan starts only after the dialog field is set, because the result and error handlers
    // both use bluetoothDeviceDialog.
    findSubscription = findDevice();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK) return;

    if (requestCode == REQUEST_CODE_INPUT_BIKE_CODE) {
      data.getStringExtra("bike_code");
    }
  }

  /**
   * Returns the current bike's lock code only while the current order is Confirmed. Otherwise it
   * returns null, and that null goes to the scan filter as is.
   */
  private String getCurLockCode() {
    if (BikeManager.getInstance().getCurOrder() == null) return null;

    if (BikeManager.getInstance().getCurOrder().status != OrderStatus.Confirmed) return null;

    return BikeManager.getInstance().getCurBike().lockCode;
  }

  /**
   * Follows the same Confirmed-order rule as getCurLockCode() but returns the bike itself.
   */
  private Bike getCurBike() {
    if (BikeManager.getInstance().getCurOrder() == null) return null;
    if (BikeManager.getInstance().getCurOrder().status != OrderStatus.Confirmed) return null;

    return BikeManager.getInstance().getCurBike();
  }

  /**
   * 播放帮助Gif
   */
  private void startHelpGif(){
    // Puts the screen back in its idle state: the GIF shows, while the split and full images are
    // hidden.
    ivShakeFull.setVisibility(View.GONE);
    rlShakeAni.setVisibility(View.GONE);
    sdGif.setVisibility(View.VISIBLE);
    Uri uri = Uri.parse("asset:///bluetooth_shake.gif");
    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .build();
    sdGif.setController(draweeController);

    //动画开始两秒后，若未摇动则显示提示文案
    tvLeftGif.postDelayed(() -> {
      // Shows the hint only if no shake has revealed the help link during the two seconds.
      if(shakeNoneResponse.getVisibility() == View.GONE){
        tvLeftGif.setVisibility(View.VISIBLE);
      }
    }, 2000);
    // This runs before the posted check fires, so the hint appears 2000 ms later unless a shake
    // happens first.
    shakeNoneResponse.setVisibility(View.GONE);
  }

  /**
   * 加速度变化 注册加速度变化监听器
   */
  private void preShakeAndGif(){
    // Does nothing while the activity is finishing, so late dismiss callbacks cannot register a
    // listener for a closing screen.
    if(null == sensorManager || isFinishing()){
      return;
    }
    // The accelerometer is looked up once and cached in sensor, which noPreShakeAndGif() also uses
    // to unregister.
    if (null == sensor) {
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
  }

  /**
   * 加速度变化 取消订阅加速度变化监听器
   */
  private void noPreShakeAndGif(){
    if(null == sensorManager) return;
    sensorManager.unregisterListener(sensorEventListener, sensor);
  }

  @Override protected void onStop() {
    // stopped is set before the device dialog is dismissed below, so that dismissal's callback
    // does not register the sensor again.
    stopped = true;
    noPreShakeAndGif();
    try{
      // Any exception from dismissing the dialog is swallowed, so onStop always reaches
      // super.onStop().
      if (null != bluetoothDeviceDialog) bluetoothDeviceDialog.dismiss();
    }catch (Exception e){

    }
    super.onStop();
  }

  /**
   * 摇一摇时的动画播放
   */
  private void shakeAnimStart(){
    // Hides the GIF and the full image, then runs the top and bottom halves in opposite
    // directions. The top half's listener later shows the full image and opens the unlock screen.
    sdGif.setVisibility(View.GONE);
    ivShakeFull.setVisibility(View.GONE);
    rlShakeAni.setVisibility(View.VISIBLE);
    shakeTop.startAnimation(getUpAnim());
    shakeBottom.startAnimation(getDownAnim());
  }

  /**
   * Help for when shaking does nothing. Literal backslash-n sequences in the string resource
   * become real line breaks, and the last field shows the tel value from app settings.
   */
  @OnClick(R.id.tv_shake_none_response) public void shakeNoeResponse() {
    HelpDialogFragment helpDialogFragment = HelpDialogFragment.showDialog0(getSupportFragmentManager(), R.layout.dialog_shake_noresponse_help, getString(R.string.P1_0_3_W36), null);
    getSupportFragmentManager().executePendingTransactions();
    ((TextView) helpDialogFragment.getView().findViewById(R.id.title)).setText(R.string.P1_2_3_W27);
    ((TextView) helpDialogFragment.getView().findViewById(R.id.topStep)).setText(getString(R.string.P1_2_3_W28).replace("\\n", "\n"));
    ((TextView) helpDialogFragment.getView().findViewById(R.id.bottomStep)).setText(R.string.P1_2_3_W29);
    ((TextView) helpDialogFragment.getView().findViewById(R.id.bottomStepDesc)).setText(AppSettings.getInstance().getAppSettings().tel);
  }

  /**
   * 向上移动动画
   */
  public AnimationSet getUpAnim() {
    // The image moves up by 80% of its own height over the first 250 ms. A second translation of
    // +80%, starting at 250 ms, brings it back to its starting place by 500 ms, since -0.8 + 0.8 =
    // 0.
    AnimationSet set = new AnimationSet(true);
    TranslateAnimation animation0 = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.8f
    );
    animation0.setDuration(opentime);
    TranslateAnimation animation1 = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.8f
    );
    animation1.setDuration(closeime);
    animation1.setStartOffset(opentime);
    animation1.setInterpolator(new AccelerateInterpolator(1f));
    set.addAnimation(animation0);
    set.addAnimation(animation1);
    // Only this set carries startListener, so the end-of-shake work runs once per shake.
    set.setAnimationListener(startListener);
    return set;
  }

  /**
   * 向下移动动画
   */
  public AnimationSet getDownAnim() {
    // Mirror of getUpAnim(): down by 80% and then back, with no listener attached.
    AnimationSet set = new AnimationSet(true);
    TranslateAnimation animation0 = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.8f
    );
    animation0.setDuration(opentime);
    TranslateAnimation animation1 = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.8f
    );
    animation1.setDuration(closeime);
    animation1.setStartOffset(opentime);
    animation1.setInterpolator(new AccelerateInterpolator(1f));
    set.addAnimation(animation0);
    set.addAnimation(animation1);
    return set;
  }

  private void startUnlockActivity(LLBluetoothDevice llBluetoothDevice) {
    BluetoothUnlockActivity.launchForm(this, llBluetoothDevice);
  }

  /**
   * Unregisters the shake listener, subscribes to the scan and returns the subscription for the
   * caller to store. Each result batch is sorted with RssiComparator. An empty batch ends the scan
   * and replaces the dialog with the no-device prompt, while a non-empty batch is added to the
   * dialog.
   */
  private Subscription findDevice(){
    noPreShakeAndGif();
    Subscription findBluetoothDevice = findDevice(getCurLockCode(), getCurBike()).subscribe(llBluetoothDevices -> {

      // UI changes are posted to llShake so they run on the main thread, whatever thread the scan
      // emits on.
      llShake.post(new Runnable() {
        @Override public void run() {
          dismisLoading();
        }
      });

      Collections.sort(llBluetoothDevices, new LLBluetoothDevice.RssiComparator());
      if (llBluetoothDevices.size() == 0) {
        // Reads the findSubscription field, which onClickFindBluetoothSelf() sets from this
        // method's return value.
        if(!findSubscription.isUnsubscribed()){
          findSubscription.unsubscribe();
        }
        llShake.post(() -> {
          bluetoothDeviceDialog.dismiss();
          showNoneBluetoothDevice(BluetoothShakeActivity.this);
        });
      } else {
        llShake.post(() -> bluetoothDeviceDialog.addDevices(llBluetoothDevices));
      }
    }, findDeviceErrorAction);
    return findBluetoothDevice;
  }

  /**
   * Callback from the device list: a tapped device goes straight to the unlock screen.
   */
  @Override public void connect(LLBluetoothDevice llBluetoothDevice) {
    startUnlockActivity(llBluetoothDevice);
  }

  /**
   * The RSSI window comes from app settings (searchMax and searchMin), and the given lock code and
   * bike are passed to the lock search.
   */
  public Observable<List<LLBluetoothDevice>> findDevice(final String lockCode, Bike bike) {
    int searchMax = AppSettings.getInstance().getAppSettings().appConfig.bluetooth.searchMax;
    int searchMin = AppSettings.getInstance().getAppSettings().appConfig.bluetooth.searchMin;
    return BluetoothLock.findBikeWithBluetooth(this,
        new LLBluetoothDeviceFilter(this).maxRssi(searchMax).minRssi(searchMin).pointLockCode(lockCode), bike);
  }

  /**
   * No-device prompt: OK enables shaking again, and cancel opens bike-code entry.
   */
  private void showNoneBluetoothDevice(final Context context) {
    CommonDialog.show(context, new CommonDialog.Params.Builder(context).setTitle(R.string.P1_2_3_W15)
        .setMessage(R.string.P1_2_3_W16)
        .setOkButton(R.string.P1_2_3_W18, view -> preShakeAndGif())
        .setCancelButton(R.string.P1_2_3_W17, view -> onClickInputBikeCode())
        .build());
  }

  /**
   * Location prompt: cancel enables shaking again, and OK opens the system location settings.
   */
  private void showLocationServiceUnavailable(final Context context) {
    CommonDialog.show(context, new CommonDialog.Params.Builder(context).setMessage(R.string.Auth_W20)
        .setCancelButton(R.string.Auth_W9, view -> preShakeAndGif())
        .setOkButton(R.string.Auth_W10, view -> {
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          context.startActivity(intent);
        })
        .build());
  }
}
