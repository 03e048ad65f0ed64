/*
 * Process-wide singleton that caches the current order and bike, plus per-bike-code
 * temporary-parking flags and prices. Order and bike requests go through ApiClient as Rx
 * Observables. On arrival, the responses update the cached pair through
 * hasOrderOrBikeStatusChanged, which posts an OrderStateEvent on SDKEventBus. It clears the pair
 * once the order is completed or cancelled. The pricing helpers read the cached order's bills, the
 * cached bike's price and the price map filled when a bike is loaded.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 单例管理单车
 */
public class BikeManager {

    /**
     * Created lazily by getInstance on first use.
     */
    private static BikeManager mBikeManager;
    private Bike              curBike;
    private Order.Item        curOrder;

    private RentalBillingRules.Item     curRentalBillingRules;
    private List<RentalBillingRules.Item> rentalBillingRules;

    private BluetoothLock curBluetoothLock;

    private List<BikeStatusChanagedListener> listeners = new ArrayList<>();

    /**
     * Bike code to temporary-parking flag; ConcurrentHashMap disallows null keys and values, hence
     * the empty-code guards in the setters.
     */
    private ConcurrentHashMap<String, Boolean> mapTempParking;

    /**
     * Bike code to price, filled by requestCurBike and read by getBikeUnitInterval during price
     * calculation.
     */
    private ConcurrentHashMap<String, Bike.Price>   mapBikePrice;


    private final String ONCETIMECODE = "Time30";
    private final String ONCETIMECODEB = "Time30B";

    private BikeManager() {
        mapTempParking = new ConcurrentHashMap<>();
        mapBikePrice = new ConcurrentHashMap<>();
        listeners.clear();
    }

    public static BikeManager getInstance() {
        if (mBikeManager == null) {
            mBikeManager = new BikeManager();
        }
        return mBikeManager;
    }

    public interface BikeListener {
    }

    public interface BikeStatusChanagedListener extends BikeListener {
        void orderChanaged(Order.Item cur);
        void bikeChanged(Bike cur);
        void complete();
    }

    /**
     * Replaces the cached pair without posting any event; refresh(null, null) clears it and leaves
     * both maps untouched.
     */
    public void refresh(Order.Item order, Bike bike) {
        this.curOrder = order;
        this.curBike = bike;
        updateBikeTempParking(curOrder, curBike);
    }

    //计费规则
    @Deprecated
    public void setCurRentalBillingRule(RentalBillingRules.Item curRentalBillingRule) {
        this.curRentalBillingRules = curRentalBillingRule;
    }
    @Deprecated
    public void setRentalBillingRules(List<RentalBillingRules.Item> rentalBillingRules) {
        this.rentalBillingRules = rentalBillingRules;
    }

    @Deprecated
    public RentalBillingRules.Item getCurRentalBillingRules(){
        return curRentalBillingRules;
    }
    @Deprecated
    public boolean isCurRentalBillingRulesCodeLegal(){
        return true;
    }
    @Deprecated
    public RentalBillingRules.Item getCurRentalBillingRules(Bike bike) {
        return curRentalBillingRules;
    }

    @Deprecated
    public boolean orderIsSingleBike() {
        return orderIsSingleBike(getCurOrder());
    }

    @Deprecated
    public static boolean orderIsSingleBike(@NonNull Order.Item order) {
        return billingCodeIsSingleBike(order.getBillingCode());
    }

    @Deprecated
    public static boolean billingCodeIsSingleBike(@NonNull String billingCode) {
        return (billingCode.equals("Time30") || billingCode.equals("Time30B"));
    }

    @Deprecated
    public boolean isSingleBike() {
        // With no cached order this takes isSelectedSingleBike, which returns true, so the result
        // is then always true.
        if (curOrder == null) {
            return isSelectedSingleBike();
        }else {
            return orderIsSingleBike();
        }
    }

    /**
     * Constants are on the left of equals, so a null billingCode gives false instead of throwing.
     */
    public boolean isSingleBike(String billingCode) {
        return ONCETIMECODE.equals(billingCode) || ONCETIMECODEB.equals(billingCode);
    }
    public Order.Item getCurOrder() {
        return curOrder;
    }

    public Bike getCurBike() {
        return curBike;
    }

    public void setCurBluetoothLock(BluetoothLock bluetoothLock) {
        this.curBluetoothLock = bluetoothLock;
    }

    //
    //请求订单
    //
    public Observable<PutAndPostOrderResponse> modifyOrder(com.renladex.bike.model.request.Order order) {

        Observable observable;
        // A Pending order is created with a POST request; any other status goes to the modify
        // request.
        if (order.status == OrderStatus.Pending) {
            observable = ApiClient.requestPostOrder(this, order);
        } else {
            observable = ApiClient.requestModifyOrder(this, order);
        }

        return observable.flatMap(new Func1<PutAndPostOrderResponse, Observable<PutAndPostOrderResponse>>() {
            @Override
            public Observable<PutAndPostOrderResponse> call(PutAndPostOrderResponse putAndPostOrderResponse) {
                // The returned order is paired with the bike already cached. The same path posts
                // the state event and may clear both if the order has finished.
                Order.Item curOrderItem = putAndPostOrderResponse.data;
                hasOrderOrBikeStatusChanged(curOrderItem, getCurBike());
                return Observable.just(putAndPostOrderResponse);
            }
        });
    }

    //请求订单
    private Observable<GetOrderResponse> requestCurOrder(String orderId) {
        com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        order.id = String.valueOf(orderId);
        // Bills are requested alongside the order because getBill and the pricing methods read
        // curOrder.bills.
        order.includes = new OrderInclude[]{OrderInclude.trips, OrderInclude.bills};

        return ApiClient.requestGetOrder(this, (order)).flatMap(new Func1<GetOrderResponse, Observable<GetOrderResponse>>() {
            @Override
            public Observable<GetOrderResponse> call(GetOrderResponse getOrderResponse) {
                // Sets curOrder directly without posting an event; requestOrderAndBike then passes
                // the same first item to hasOrderOrBikeStatusChanged.
                BikeManager.getInstance().curOrder = ListUtil.getFirst(getOrderResponse.data.items);
                return Observable.just(getOrderResponse);
            }
        });
    }
    //请求bike
    private Observable<GetBikesResponse> requestCurBike(String bikeId) {
        com.renladex.bike.model.request.Bike bike = new com.renladex.bike.model.request.Bike();
        bike.bikeCode = bikeId;

        return ApiClient.requestGetBikes(this, bike)
                .flatMap(new Func1<GetBikesResponse, Observable<GetBikesResponse>>() {
                    @Override
                    public Observable<GetBikesResponse> call(GetBikesResponse getBikesResponse) {
                        // When a bike is set, its price is cached under its code so
                        // getBikeUnitInterval can find it later.
                        if (getBikesResponse != null)
                            BikeManager.getInstance().curBike = ListUtil.getFirst(getBikesResponse.getData().items);
                        if (BikeManager.getInstance().curBike != null)
                            BikeManager.getInstance().setBikePrice(BikeManager.getInstance().curBike.code, BikeManager.getInstance().curBike.price);
                        return Observable.just(getBikesResponse);
                    }
                });
    }

    //
    //请求订单和车辆，如果返回的订单有问题，则不请求车辆
    //
    public Observable<Pair<Bike, Order.Item>> requestOrderAndBike(String orderId) {
        return requestCurOrder(orderId).flatMap(new Func1<GetOrderResponse, Observable<Pair<Bike, Order.Item>>>() {
            @Override
            public Observable<Pair<Bike, Order.Item>> call(GetOrderResponse getOrderResponse) {

                final Order.Item curOrderItem = ListUtil.getFirst(getOrderResponse.data.items);
                // An empty Observable completes without emitting, so subscribers get no pair and
                // no bike request is made.
                if (curOrderItem == null) {
                    return Observable.empty();
                }
                // zip emits once both sources have emitted, pairing the order with the bike
                // response fetched by the order's bikeCode.
                return Observable.zip(Observable.<Order.Item>just(curOrderItem)
                        , requestCurBike(String.valueOf(curOrderItem.bikeCode))
                    , new Func2<Order.Item, GetBikesResponse, Pair<Bike, Order.Item>>() {

                        @Override
                        public Pair<Bike, Order.Item> call(Order.Item order, GetBikesResponse bikes) {
                            // State is updated and the event posted before the pair reaches the
                            // subscriber.
                            hasOrderOrBikeStatusChanged(order, ListUtil.getFirst(bikes.getData().items));
                            return new Pair<>(ListUtil.getFirst(bikes.getData().items), order);
                        }
                    }

                );
            }
        }).retry(3);
    }

    /**
     * Order matters here. Fields are set first, then parking is updated and the event is posted
     * with them. Only after that is a completed or cancelled order cleared, so subscribers still
     * receive the final order. Afterwards getCurOrder returns null.
     */
    private void hasOrderOrBikeStatusChanged(Order.Item curOrderItem, Bike curBikeItem) {
        this.curOrder = curOrderItem;
        this.curBike = curBikeItem;

        updateBikeTempParking(curOrder, curBike);

        OrderStateEvent orderStateEvent = new OrderStateEvent();
        orderStateEvent.bike = curBike;
        orderStateEvent.order = curOrder;

        SDKEventBus.getDefault().post(orderStateEvent);

        if (curOrder != null && (curOrder.status == OrderStatus.Completed || curOrder.status == OrderStatus.Cancelled)) {
            curBike = null;
            curOrder = null;
        }
    }

    /**
     * Returns true and clears the cached pair only when an order is cached and its id differs from
     * orderId. For example, cached id 5 and argument 7 gives true; no cached order, or id 5 with
     * argument 5, gives false.
     */
    public boolean hasCurOrderComplete(long orderId) {
        if (curOrder == null) {
        } else if (curOrder != null && curOrder.id != orderId) {
            refresh(null, null);
            return true;
        }
        return false;
    }

    public boolean hasUseSeasonTicks(String billingCode) {
        Order.Bill bill = getBill(billingCode);
        // With no matching bill, the user's season-ticket status decides.
        if (bill == null)
            return isSeasonTickUser();
        return bill.usedSeasonTicket;
    }

    public double getCurOrderUnitPrice(String billingCode) {

        Order.Bill bill = getBill(billingCode);
        // Falls back to the cached bike's unit price, or 0 when no bike or price is cached.
        if (bill == null) {
            if (curBike == null || curBike.price == null) {
                return 0;
            } else
                return curBike.price.unitPrice;
        }
        return bill.unitPrice;
    }

    public Order.Bill getBill(String billingCode) {
        if (curOrder == null)
            return null;
        if (curOrder.bills == null || curOrder.bills.size() == 0)
            return null;
        Order.Bill curBill = null;
        // Returns the first bill whose code matches. A bill with a null code is returned if it
        // comes before any match, so for codes [null, "A"] asking for "A" yields the null-code
        // bill. Returns null when nothing matches.
        for (Order.Bill bill : curOrder.bills) {
            if (bill.billingCode != null) {
                if (bill.billingCode.equals(billingCode)) {
                    curBill = bill;
                    break;
                }
            } else {
                curBill = bill;
                break;
            }
        }
        return curBill;
    }

    public double calculateOrderPrice(int timeDifInMins, String billingCode) {

        Order.Bill bill = getBill(billingCode);
        if (bill == null) {
            if (isSeasonTickUser())
                return 0.0;
                if (curBike == null || curBike.price == null) {
                    return 0;
                } else {
                    // Integer division rounds down and adds one unit, so any partial interval
                    // counts as a full one. With unitPrice 1.0 and unitInterval 30, 45 minutes
                    // gives 45/30+1 = 2 units = 2.0, and exactly 30 minutes also gives 2 units.
                    double price = curBike.price.unitPrice * (timeDifInMins / curBike.price.unitInterval + 1);
                    return price;
            }
        } else if (bill.usedSeasonTicket) {
            return 0.0;
        }

        // The bill supplies the unit price, but the interval comes from the price map by bike
        // code; with no cached price the interval is 0 and the price is 0.
        int interval = curBike == null ? 0 : getBikeUnitInterval(curBike.code);
        if (interval == 0)
            return 0;
        return bill.unitPrice * (timeDifInMins / interval + 1);
    }


    @Deprecated
    private boolean isSelectedSingleBike() {
        return true;
    }
    /**判断用户是否有月票*/
    public boolean isSeasonTickUser() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        if (userInfo == null)
            return false;

        // True while seasonTicketCountDown still exceeds difWithServerTime; no user info means no
        // season ticket.
        return userInfo.seasonTicketCountDown - userInfo.difWithServerTime > 0;
    }

    public boolean isSeasonTickUser(DateTime now) {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        if (userInfo == null)
            return false;

        return userInfo.seasonTicketCountDown - userInfo.difWithServerTime > 0;
    }

    /**
     * Clears only the current order and bike; the parking flags and price cache remain.
     */
    public void onDestory() {
        refresh(null, null);
    }


    //全局无缓存订单
    @Deprecated
    public boolean bikeWithoutOrder(){
        return getCurBike() != null && getCurOrder() == null;
    }

    public boolean isBikeTempParking(String curBikeCode) {
        if (TextUtils.isEmpty(curBikeCode))
            return false;
        // An unknown code reads as not parked.
        Boolean parking = mapTempParking.get(curBikeCode);
        if (parking == null) {
            return false;
        }
        return parking;
    }

    public void setBikeTempParking(String bikeCode, boolean parking) {
        if (TextUtils.isEmpty(bikeCode))
            return;
        mapTempParking.put(bikeCode, parking);
    }

    public void clearTempParking() {
        mapTempParking.clear();
    }

    /**
     * Sets the flag only when the bike matches the order's bikeCode, the order is Confirmed and
     * the bike is locked. It never sets false, so the flag clears only through
     * setBikeTempParking(false) or clearTempParking.
     */
    private void updateBikeTempParking(Order.Item order, Bike bike) {
        if (order != null && bike != null) {
            if (TextUtils.isEmpty(bike.code))
                return;
            String curBikeCode  = order.bikeCode;
            if (bike.code.equals(curBikeCode)){
                if (order.status == OrderStatus.Confirmed) {
                    if (bike.isLocked)
                        setBikeTempParking(curBikeCode, true);
                }
            }
        }
    }

    public void setBikePrice(String bikeCode, Bike.Price price) {
        // ConcurrentHashMap rejects null values, so a null price is not cached.
        if (TextUtils.isEmpty(bikeCode) || price == null)
            return;
        mapBikePrice.put(bikeCode, price);
    }
    public Bike.Price getBikePrice(String bikeCode) {
        if (TextUtils.isEmpty(bikeCode))
            return null;
        return mapBikePrice.get(bikeCode);
    }

    /**
     * 0 when no price is cached for the code.
     */
    public double getBikeUnitPrice(String bikeCode) {
        Bike.Price price = getBikePrice(bikeCode);
        if (price == null) return 0;
        return price.unitPrice;
    }

    /**
     * 0 when no price is cached; calculateOrderPrice treats that as a zero price.
     */
    public int getBikeUnitInterval(String bikeCode) {
        Bike.Price price = getBikePrice(bikeCode);
        if (price == null) return 0;
        return price.unitInterval;
    }
}
