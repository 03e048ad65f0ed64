/*
 * Turns failures from Rx streams into user-facing dialogs and subclass hooks. call(Throwable)
 * prints the trace and, for a ServiceThrowable whose code it knows, builds a CommonDialog whose
 * buttons may open a screen and then invoke onClickOK or onClickCancel. It then routes the
 * throwable through call(Throwable, boolean) to callService, callClient or callUnKnow, telling
 * callService whether a dialog was shown. preconditionAccount checks a UserInfo before work starts
 * and returns a WorkableType, showing its own dialogs by feeding synthetic ServiceThrowables into
 * a fresh instance of this class.
 */
package com.renladex.bike.rx;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.code.ErrorCode;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.dialog.CommonDialog.Params;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class ErrorCodeAction implements Action1<Throwable> {
    /**
     * Hosts each dialog and starts every launched screen; for code 482 it is also finished when it
     * is an Activity other than MainActivity.
     */
    private Context context;

    /**
     * Result of preconditionAccount: GOODHEALTH lets the work go ahead, and the others name what
     * blocks it.
     */
    public enum WorkableType{
        EXCEPTION, LOGIN, RECHARGEDEPOSIT, FROZENDEPOSIT, PAYFOREGIFT, FROZENFOREGIFT, GOODHEALTH
    }

    /**
     * The work being checked; it decides which account checks apply.
     */
    public enum WorkType{
        PAY, USEBIKE, RECHARGEDEPOSIT, RECHARGEFOREGIFT
    }

    public ErrorCodeAction(Context context) {
        this.context = context;
    }

    /**
     * Hook for subclasses, called from a dialog's OK handler; for several codes a screen has
     * already been launched by then. It is not called for code 482.
     */
    public void onClickOK(Throwable e){

    }

    /**
     * Hook for cancel buttons, which only some codes show.
     */
    public void onClickCancel(Throwable e){

    }

    @Override
    public void call(Throwable throwable) {
        // The stack trace is printed for every throwable, whatever branch follows.
        throwable.printStackTrace();
        if (throwable instanceof ServiceThrowable) {
            boolean isDialog = true;
            Params params = null;
            // The OK handler calls the hook first and then dials the service number through
            // Util.callServiceTel; cancel only runs its hook.
            if (((ServiceThrowable) throwable).getCode() == ErrorCode.ERROR_ACCOUNT_FROZEN) {
                params = new Params.Builder(context).setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_6_W15,o -> {
                            onClickOK(throwable);
                            onCallServiceTel(o);
                        })
                        .setCancelButton(R.string.P1_0_3_W36, o -> {
                            onClickCancel(throwable);
                        }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 465) {//已经取消$次
//                您当前使用活动结束，每人最多只能取消使用$次
                String msg = context.getString(R.string.P1_0_3_W35);
                int maxTimes = AppSettings.getInstance().getAppSettings().orderCancelMaxCount;
                // Every {0} in the resource text is replaced, so with orderCancelMaxCount of 3 the
                // message shows 3 in its place.
                msg = msg.replace("{0}", String.valueOf(maxTimes)); //每人最多只能取消使用{0}次
                params = new Params.Builder(context).setTitle(R.string.P1_0_3_W34).setMessage(msg).setOkButton(R.string.P1_0_3_W36, v -> {
                    MainActivity.launchFrom(context);
                    onClickOK(throwable);
                }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 466) {//当前时段车辆紧张
                params = new Params.Builder(context).setTitle(R.string.P1_0_3_W43).setMessage(throwable.getMessage()).setOkButton(R.string.P1_0_3_W36, v -> {
                    onClickOK(throwable);
                }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 467) {// 余额不足
                params = new Params.Builder(context).setMessage(throwable.getMessage()).setOkButton(R.string.P1_0_3_W36, v -> {
                    onClickOK(throwable);
                }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 482) {// 为了安全，该签名已失效
                // Not cancelable, so the user must press OK, which finishes the current screen
                // unless it is MainActivity or the context is not an Activity; no hook runs.
                params = new Params.Builder(context).setMessage(throwable.getMessage()).setCancelable(false).setOkButton(R.string.P1_0_3_W36, v -> {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (!(activity instanceof MainActivity)) {
                            activity.finish();
                        }
                    }
                }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 483) {// 账单产生时计费规则有变化
                // Posted at once, before the dialog appears, so listeners react whatever the user
                // presses.
                SDKEventBus.getDefault().post(new BillRulesChanagedEvent());
                params = new Params.Builder(context).setMessage(throwable.getMessage()).setOkButton(R.string.P1_0_3_W36, v -> {
                    MainActivity.launchFrom(context);
                    onClickOK(throwable);
                }).build();
            } else if (((ServiceThrowable) throwable).getCode() == ErrorCode.ERROR_BALANCE_NOTE_ENOUGH) {// 押金余额不足
                // OK opens LiandouRechargeActivity before the hook; cancel only runs its hook.
                params = new Params.Builder(context).setMessage(((ServiceThrowable) throwable).getMessage())
                        .setCancelButton(R.string.P1_0_3_W36, o -> {
                            onClickCancel(throwable);
                        })
                        .setOkButton(R.string.P1_0_6_W4, v -> {//去充值押金
                    LiandouRechargeActivity.launchFrom(context);
                    onClickOK(throwable);
                }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 4641) {
                // The resource text is used with {0} removed; the server message is not shown for
                // this code.
                String msg = context.getString(R.string.P1_2_3_2_W7).replace("{0}","");//本账户信息不符合租赁条件（4641）
                params = new Params.Builder(context).setCancelable(false).setMessage(msg).
                        setOkButton(R.string.P1_0_3_W36, v -> {
                            onClickOK(throwable);
                        }).build();
            } else if (((ServiceThrowable) throwable).getCode() == ErrorCode.ERROR_DEPOSIT_NOT_ENOUGH) {// 押金账户可用金额不足
                // OK opens CashDepositRechargeActivity; this is also the dialog
                // preconditionAccount raises when the Foregift is unpaid.
                params = new Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P2_1_W12, v ->{
                            CashDepositRechargeActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .setCancelButton(R.string.P1_1_W2, v ->{
                            onClickCancel(throwable);
                        })
                        .build();
            } else if (((ServiceThrowable) throwable).getCode() == 481) {// 账户被锁定、账户被冻结、账户未激活
                // Titled and not cancelable; OK returns to MainActivity before the hook runs.
                params = new Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, v -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .setCancelable(false)
                        .setTitle(R.string.P1_2_D7_1)
                        .build();
            } else if (((ServiceThrowable) throwable).getCode() == 4642) {// 无可行车
                // Shows a fixed resource text instead of the server message; cancel returns to
                // MainActivity, while OK shows only a toast before its hook.
                params = new Params.Builder(context).setCancelable(false).setMessage(context.getString(R.string.P1_2_3_2_W9))
                        .setCancelButton(R.string.P1_0_3_W36, v -> {
                            MainActivity.launchFrom(context);
                            onClickCancel(throwable);
                        })
                        .setOkButton(R.string.P1_2_D3_3, v -> {
                            ToastUtil.showToast(R.string.debug_toast_still_developing);//TODO 投诉
                            onClickOK(throwable);
                        }).build();
            } else if ((((ServiceThrowable) throwable).getCode() == 476) || (((ServiceThrowable) throwable).getCode() == 464)) {
                // Two codes share one branch with the same text as 4642, but only an OK button
                // that returns to MainActivity.
                params = new Params.Builder(context).setCancelable(false).setMessage(context.getString(R.string.P1_2_3_2_W9))
                        .setOkButton(R.string.P1_0_3_W36, v -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (((ServiceThrowable) throwable).getCode() == 479) {// 已查看
                // 479 and 4704 share the same shape: server message, with OK going back to
                // MainActivity.
                params = new Params.Builder(context).setCancelable(false).setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, v -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 4704) {// 扫码还车只支持XX级场地，请到XXX
                params = new Params.Builder(context).setCancelable(false).setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, v ->{
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        }).build();
            } else if (((ServiceThrowable) throwable).getCode() == 500) {
                // Server message, with OK running only the hook.
                params = new Params.Builder(context).setCancelable(false).setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_3_W36, v -> {
                            onClickOK(throwable);
                        }).build();
            } else {
                // Unlisted codes show nothing and reach callService with false.
                isDialog = false;
            }

            // isDialog stays true only in the listed branches, which always build params, so the
            // two checks agree; the dialog is shown before routing to the hooks.
            if (isDialog && null != params) {
                CommonDialog.show(context, params);
                call(throwable, true);
            } else {
                call(throwable, false);
            }
        } else if (throwable instanceof ClientThrowable) {

            // ClientThrowable and every other type skip dialogs and go straight to routing.
            call(throwable, false);
        } else {
            call(throwable, false);
        }
    }

    private void onCallServiceTel(View v) {
        Util.callServiceTel(context);
    }

    /**
     * Only a ServiceThrowable keeps the flag; callClient and callUnKnow always receive false.
     */
    public void call(Throwable throwable, boolean isDialog) {
        if (throwable instanceof ServiceThrowable) {
            callService((ServiceThrowable) throwable, isDialog);
        } else if (throwable instanceof ClientThrowable) {
            callClient((ClientThrowable) throwable, false);
        } else {
            callUnKnow(throwable, false);
        }
    }

    /**
     * Empty hooks for subclasses; each runs right after any dialog has been requested.
     */
    public void callService(ServiceThrowable throwable, boolean isDialog) {
    }

    public void callClient(ClientThrowable throwable, boolean isDialog) {

    }

    public void callUnKnow(Throwable throwable, boolean isDialog) {
    }

    /**
     * Checks run in a fixed order, and the first failing one decides the result. A null UserInfo
     * gives LOGIN, with the sign-in screen opened only when canShowDialog is true.
     */
    public static WorkableType preconditionAccount(Context context, @Nullable UserInfo userInfo, boolean canShowDialog, WorkType workType){
        if(null == userInfo){
            if (canShowDialog) {
                LoginLibrary.getInstance().goSignIn();
            }
            return WorkableType.LOGIN;
        }

        // Missing either account gives EXCEPTION without any dialog.
        if(null == userInfo.foregiftAccount || null == userInfo.depositAccount){
            return WorkableType.EXCEPTION;
        }

        // Foregift not Unpaid: it must not be refunding or locked; RECHARGEFOREGIFT then passes,
        // and the other work types also need an unlocked deposit account.
        if(userInfo.foregiftRefundStatus != UserInfo.ForegiftRefundStatus.Unpaid){ //缴纳过
            if(userInfo.foregiftRefundStatus == UserInfo.ForegiftRefundStatus.Refunding){ //正在退还
                if(canShowDialog){
                    // Every dialog here comes from a new ErrorCodeAction on the same context, so a
                    // caller's overridden hooks never run. The code chosen picks the branch in
                    // call; for example, ERROR_ACCOUNT_FROZEN gives the OK/cancel dialog that can
                    // dial the service number.
                    ServiceThrowable throwableForegift = new ServiceThrowable(context.getString(R.string.P2_1_5_W7), ErrorCode.ERROR_ACCOUNT_FROZEN, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(throwableForegift);
                }
                // A refunding Foregift returns PAYFOREGIFT, not a frozen type.
                return WorkableType.PAYFOREGIFT;
            }
            if(userInfo.foregiftAccount.isLocked){ //押金账户冻结
                if(canShowDialog){
                    ServiceThrowable throwableForegift = new ServiceThrowable(context.getString(R.string.P2_1_5_W4), ErrorCode.ERROR_ACCOUNT_FROZEN, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(throwableForegift);
                }
                return WorkableType.FROZENFOREGIFT;
            }
            if(workType==WorkType.RECHARGEFOREGIFT){
                return WorkableType.GOODHEALTH;
            }
            if(userInfo.depositAccount.isLocked){ //租金账户冻结
                if(canShowDialog){
                    ServiceThrowable throwableRecharge = new ServiceThrowable(context.getString(R.string.P2_1_5_W13), ErrorCode.ERROR_ACCOUNT_FROZEN, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(throwableRecharge);
                }
                return WorkableType.FROZENDEPOSIT;
            }
            // Any positive balance passes for every work type.
            if(userInfo.depositAccount.availableAmount>0){ //押金账户余额足够
                return WorkableType.GOODHEALTH;
            }
            if(workType==WorkType.USEBIKE){
                // Only an exact zero balance with a season ticket lets USEBIKE through: a balance
                // of 0 with a ticket gives GOODHEALTH, and without one gives RECHARGEDEPOSIT. A
                // negative balance never passes here.
                if(userInfo.depositAccount.availableAmount==0 && userInfo.hasSeasonTicket()) return WorkableType.GOODHEALTH;
                if(canShowDialog){ //租金不够
                    ServiceThrowable throwableRecharge = new ServiceThrowable(context.getString(R.string.P2_1_5_W10), ErrorCode.ERROR_BALANCE_NOTE_ENOUGH, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(throwableRecharge);
                }
                return WorkableType.RECHARGEDEPOSIT;
            }
            // PAY with no positive balance always needs a recharge, while RECHARGEDEPOSIT falls
            // through to GOODHEALTH.
            if (workType==WorkType.PAY){
                if(canShowDialog){ //租金不够
                    ServiceThrowable throwableRecharge = new ServiceThrowable(context.getString(R.string.P2_1_5_W10), ErrorCode.ERROR_BALANCE_NOTE_ENOUGH, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(throwableRecharge);
                }
                return WorkableType.RECHARGEDEPOSIT;
            }
            return WorkableType.GOODHEALTH;
        }else{ //未缴纳过
            // Foregift Unpaid: only RECHARGEDEPOSIT checks the deposit lock first, and then a
            // locked Foregift gives FROZENFOREGIFT.
            if(workType==WorkType.RECHARGEDEPOSIT){
                if(userInfo.depositAccount.isLocked){ //租金账户冻结
                    if(canShowDialog){
                        ServiceThrowable throwableRecharge = new ServiceThrowable(context.getString(R.string.P2_1_5_W13), ErrorCode.ERROR_ACCOUNT_FROZEN, ServiceThrowable.THROWABLERESON.SERVER);
                        new ErrorCodeAction(context).call(throwableRecharge);
                    }
                    return WorkableType.FROZENDEPOSIT;
                }
            }
            if(userInfo.foregiftAccount.isLocked){ //押金冻结
                if(canShowDialog){
                    ServiceThrowable throwableForegift = new ServiceThrowable(context.getString(R.string.P2_1_5_W4), ErrorCode.ERROR_ACCOUNT_FROZEN, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(throwableForegift);
                }
                return WorkableType.FROZENFOREGIFT;
            }
            // Every remaining path returns PAYFOREGIFT; the prompt is skipped only for
            // RECHARGEFOREGIFT, and a null workType still shows it.
            if(workType!=WorkType.RECHARGEFOREGIFT){
                if(canShowDialog){
                    ServiceThrowable throwableForegift = new ServiceThrowable(context.getString(R.string.P2_1_5_W1), ErrorCode.ERROR_DEPOSIT_NOT_ENOUGH, ServiceThrowable.THROWABLERESON.SERVER);
                    new ErrorCodeAction(context).call(throwableForegift);
                }
            }
            return WorkableType.PAYFOREGIFT;
        }
    }
}
