/*
 * Acts as a menu of test buttons, each opening a screen or running one flow of the app. Some
 * buttons start screens such as sign-in, password change, main, authentication, bike finish, photo
 * view and credit. Others run a payment with a fixed order string, parse a sample bike-station
 * JSON, or upload a sample parking area built from pointsList. The activity registers with
 * SDKEventBus in onCreate and unregisters in onDestroy, and between those calls onEvent shows the
 * session id after each sign-in.
 */
package com.renladex.bike.ui.temp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.PostBikeStationsRequest;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.google.gson.Gson;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HelloWorldActivity extends AppCompatActivity {
  /**
   * Four latitude/longitude pairs, with latitude in first and longitude in second, that form the
   * outline of the parking area uploaded by the upload button.
   */
  private static List<Pair<Double, Double>> pointsList = new ArrayList<>();

  static {
    pointsList.add(new Pair<>(31.210677, 121.550830));
    pointsList.add(new Pair<>(31.210700, 121.551340));
    pointsList.add(new Pair<>(31.210700, 121.551571));
    pointsList.add(new Pair<>(31.210677, 121.551426));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration lets SDKEventBus deliver SignedInEvent to onEvent below; it must be paired with
    // the unregister in onDestroy.
    SDKEventBus.getDefault().register(this);

    setContentView(R.layout.activity_hello_world);

    findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        LoginLibrary.getInstance().goSignIn();
      }
    });

    findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ChangePasswordActivity.launchFrom(v.getContext());
      }
    });

    findViewById(R.id.btn_font).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, TempFontActivity.class));
      }
    });

    findViewById(R.id.btn_go_main).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(new Intent(HelloWorldActivity.this, MainActivity.class));
      }
    });

    findViewById(R.id.btn_alipay_demo).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Runs the payment call on a new thread and delivers its result on the main thread, where
        // it is logged and shown in a toast.
        Alipay.createObservable(HelloWorldActivity.this,
            "partner=\"PLACEHOLDER_PARTNER_ID\"&seller_id=\"PLACEHOLDER_PARTNER_ID\"&out_trade_no=\"10013689445\"&subject=\"Life购买商品\"&body=\"Life购买商品\"&total_fee=\"6.31\"¬ify_url=\"http://203.0.113.10:8023/Fund/Notifications/10013689445\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&return_url=\"http://203.0.113.10:8023/Fund/Redirections/10013689445\"&it_b_pay=\"1440m\"&sign=\"PLACEHOLDER_SIGN\"&sign_type=\"MD5\"")
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Alipay.PayResult>() {
              @Override public void call(Alipay.PayResult payResult) {
                DebugLog.d(payResult.toString());
                ToastUtil.showToast(payResult.toString());
                "9000".equals(payResult.getResultStatus());
              }
            });
      }
    });

    findViewById(R.id.btn_auth_demo).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(getApplicationContext(), AuthenticationActivity.class));
      }
    });

    findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
      }
    });

    findViewById(R.id.btn_bike_finish).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, BikeFinishActivity.class));
      }
    });

    findViewById(R.id.btn_view_large_photo).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Builds a Bike in memory with its comment, like flag, photo id and a photo URL on the
        // SDK's base system address, then opens the photo screen with it.
        Bike bike = new Bike();
        bike.comments = "月圆之夜紫禁之巅";
        bike.likedByMe = false;
        bike.photoId = "111111";
        bike.photoUrl = com.bratarel.loginlib.api.SDKApiClient.getBaseSystemUrl("/files/232215f5zvyy0yhzg9d9hs.jpg");
        BikeParkingPhotoActivity.launchFrom(HelloWorldActivity.this, bike);
      }
    });

    findViewById(R.id.btn_view_my_credit).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, MyCreditActivity.class));
      }
    });

    findViewById(R.id.btn_bike_stations).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Starts the location service, then parses a fixed JSON sample into
        // BikeStationsResponse.Data with Gson; field names in the JSON must match the Data class
        // for the values to be filled.
        MapLocationService.startLocation(v.getContext());

        // The JSON follows the BikeStationsResponse.Data shape. Each point is a {latitude,
        // longitude} object, the same order as pointsList.
        BikeStationsResponse.Data data = new Gson().fromJson(
            "{\"count\":1," +
                "\"items\":[{" +
                "\"id\":2925822," +
                "\"name\":\"示例路100弄 示例园区\"," +
                "\"gLongitude\":121.5510332401," +
                "\"gLatitude\":31.2106267271," +
                "\"totalSpaces\":200," +
                "\"points\":[{\"latitude\":31.2106435196726,\"longitude\":121.550780111339},{\"latitude\":31.2107588011,\"longitude\":121.551239245205},{\"latitude\":31.2106164503432,\"longitude\":121.551266368637},{\"latitude\":31.2104881217154,\"longitude\":121.550847262518}]" +
                "}]}", BikeStationsResponse.Data.class);

        new ArrayList<>(data.items.size()).addAll(data.items);
      }
    });

    findViewById(R.id.btn_upload_bike_stations).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View view) {
        // When no user is signed in, this opens sign-in and returns without sending anything; the
        // user has to tap again after signing in.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
          LoginLibrary.getInstance().goSignIn();

          return;
        }

        PostBikeStationsRequest request = new PostBikeStationsRequest();
        request.name = "测试停车位1459";
        request.totalSpaces = 1459;
        request.province = "上海市";
        request.city = "上海市";
        request.area = "浦东新区";

        // One row per point, two columns each. An even column takes latitude and an odd column
        // takes longitude, so row 0 becomes {31.210677, 121.550830}.
        request.points = new double[pointsList.size()][2];
        for (int i = 0; i < request.points.length; i++) {
          Pair<Double, Double> latlng = pointsList.get(i);
          for (int j = 0; j < request.points[0].length; j++) {
            if ((j % 2) == 0) {
              request.points[i][j] = latlng.first;
            } else {
              request.points[i][j] = latlng.second;
            }
          }
        }

        // On success a toast confirms the upload; on failure the error goes to ErrorCodeAction,
        // which is given the button's context.
        ApiClient.requestPostBikeStations(request)
            .subscribe(new Action1<ResponseModel>() {
              @Override public void call(ResponseModel responseModel) {
                ToastUtil.showToast("上传成功");
              }
            }, new ErrorCodeAction(view.getContext()) {
              @Override public void call(Throwable throwable) {
                super.call(throwable);
              }
            });
      }
    });
  }

  @Override protected void onDestroy() {
    // Unregisters before super.onDestroy() so that no SignedInEvent reaches this activity once it
    // is destroyed.
    SDKEventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Called by SDKEventBus while the activity is registered; it shows the new session id in a short
   * toast.
   */
  public void onEvent(SignedInEvent event) {
    Toast.makeText(this, event.signInResponseData.getSessionId(), Toast.LENGTH_SHORT).show();
  }
}
