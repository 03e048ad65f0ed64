/*
 * Builds endpoint URLs for the bike app's server and sends HTTP calls through the login library's
 * SDKApiClient, in two styles: callback requests handed straight to the client, and RxJava
 * Observables. Most Observable methods join BASE_URL to an ApiConstants path, add a sessionId
 * query parameter and an agent parameter taken from AppSettings.gAgent, then call
 * performRequestGET, performRequestPOST or performRequestPUT. Those three pick a session-aware
 * request class or a plain one and end in Observable.create wrappers. The wrappers turn the three
 * ApiCallback outcomes into onNext, or into onError with a ClientThrowable or ServiceThrowable.
 * The payment flows chain a server order, a payment-SDK observable and a follow-up lookup with
 * flatMap, and no request is sent until something subscribes.
 */
package com.renladex.bike.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.code.ErrorCode;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.AdGroupsRequest;
import com.renladex.bike.api.volleyrequest.ArticleRequest;
import com.renladex.bike.api.volleyrequest.ArticlesCategoryRequest;
import com.renladex.bike.api.volleyrequest.GetAccountTransactions;
import com.renladex.bike.api.volleyrequest.GetActivitiesRequest;
import com.renladex.bike.api.volleyrequest.GetBikesRequest;
import com.renladex.bike.api.volleyrequest.GetUserInfoRequest;
import com.renladex.bike.api.volleyrequest.PostBikeStationsRequest;
import com.renladex.bike.api.volleyrequest.PostMemberFeedbackRequest;
import com.renladex.bike.api.volleyrequest.PostPhotoLikeRequest;
import com.renladex.bike.api.volleyrequest.RXRequest;
import com.renladex.bike.api.volleyrequest.RentalPhotoRequest;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyrequest.RxMultipartRequest;
import com.renladex.bike.api.volleyrequest.RxSessionIdRequest;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyrequest.VersionRequest;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.AdResponse;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.api.volleyresponse.BillsInfoResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.ForbiddenAreasResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetDepositCardsResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.api.volleyresponse.MessageStatsResponse;
import com.renladex.bike.api.volleyresponse.PostBillsResponse;
import com.renladex.bike.api.volleyresponse.PostDepositResponse;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.api.volleyresponse.RechargeResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.api.volleyresponse.RideTicketResponse;
import com.renladex.bike.api.volleyresponse.StringResourcesResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Ads;
import com.renladex.bike.model.request.Appeal;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.BikeStation;
import com.renladex.bike.model.request.BikeTrack;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbackRequest;
import com.renladex.bike.model.request.FeedbackRestrictionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.model.request.MemberFeedback;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.request.TripRequest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.PayPalPay;
import com.renladex.bike.pay.WXPay;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * All members are static. The only state shared between calls is the constants, the session id
 * read from LoginLibrary each time a session URL is built, and AppSettings.gAgent, which is also
 * read each time a URL is built.
 */
public class ApiClient {

    public static final String ABOUT_PORTAGE_URL = "https://m.bikeshare.example/main.html?channel=Lianlian&app=bike&header=false&adcode=AboutPorterage#/hot/ad";
    /**
     * Read once, when the class is initialised. The bike.api.url system property overrides the
     * built-in host, and every getAbsoluteUrl(String) and getAbsoluteUrlWithSessionId(String)
     * result starts with this value. Setting the property after class loading has no effect.
     */
    private static final String BASE_URL = System.getProperty("bike.api.url", "https://api.bikeshare.example");
    public static final String H5_LIANDOU_URL = "http://mobile.bikeshare.example/html/Hybrid";
    public static final String HOW_TO_PARK_URL = "https://m.bikeshare.example/main.html?channel=Lianlian&app=GlobalBike&header=false&adcode=HowToParkGlobal#/hot/ad";
    public static final String MOBILE_CHARGE_URL = "https://m.bikeshare.example/main.html?channel=Lianlian&app=GlobalBike&header=false&adcode=PhoneCharing#/hot/ad";

    public static final String RIDE_AREA_DESCRIPTION_URL = "https://m.bikeshare.example/main.html?channel=Lianlian&app=bike&header=false&adcode=RidingAreaExpl#/hot/ad";

    /**
     * Also fixed at class initialisation from a system property. It is the prefix of both
     * getInviteUrl and getTripUrl, and it is concatenated into their String.format patterns.
     */
    public static final String SHARE_URL = System.getProperty("bike.share.url", "https://m.bikeshare.example/bike");
    /**
     * The ads, activities, member-file upload and version endpoints resolve against the login
     * library's system URL, not against BASE_URL.
     */
    public static final String BASE_ADS_URL = SDKApiClient.BASE_SYSTEM_URL;


    /**
     * The paths used in this class are resolved against BASE_ADS_URL, either through
     * getAdsAbsoluteUrl or through getAbsoluteUrl(BASE_ADS_URL, ...).
     */
    public static final class AdsApiConstants{
        public static final String ADS_ARTICLES_CATEGORIES = "/Articles/Categories";

        public static final String ADS_ARTICLES = "/Articles";

        public static final String ADS = "/ads";
        public static final String ADS_GROUPS = "/AdGroups";

        public static final String ADS_KEYWORDS = "/Keywords";
        /**
         * 图片上传相关
         */
        public static final String ADS_MEMBER_FILES = "/MemberFiles";
        /**
         * Has the same path value as ADS_MEMBER_FILES. Both upload methods in this class use
         * ADS_MEMBER_FILES.
         */
        public static final String MEMBERFILE = "/MemberFiles";
        /**
         * 会员反馈
         */
        public static final String MEMBER_FEEDBACK = "/MemberFeedbacks";
        /**
         * Has the same path as ApiConstants.MESSAGE, which getMessageStats resolves against the
         * library's system URL.
         */
        public static final String SYSNOTICE = "/Messages";

        public static final String ACTIVITIES = "/Activities";

        public static final String ADS_VERSION = "/Versions/Latest";

    }


    /**
     * Plain concatenation with no slash handling, so the path must begin with '/', as every
     * AdsApiConstants value does.
     */
    public static String getAdsAbsoluteUrl(String url) {
        return getAbsoluteUrl(BASE_ADS_URL, url);
    }

    /**
     * Resolves against the same base as getAdsAbsoluteUrl, so both methods return the same string
     * for the same path.
     */
    public static String getActivitiesAbsoluteUrl(String url) {
        return getAbsoluteUrl(BASE_ADS_URL, url);
    }



    /**
     * Resolves against BASE_URL without adding a session id. Rental billing rules, deposit cards,
     * business scopes, forbidden areas and string resources use this form.
     */
    public static String getAbsoluteUrl(String url) {
        return getAbsoluteUrl(BASE_URL, url);
    }


    public static String getAbsoluteUrlWithSessionId(String url) {
        return getAbsoluteUrlWithSessionId(BASE_URL, url);
    }

    /**
     * The session id is read from LoginLibrary on every call, so a URL built before a login change
     * keeps the old id. The result already contains the query separator, which is why every caller
     * adds further parameters with '&'. The id is not URL-encoded, and if the library returns
     * null, string concatenation writes the text null. For example, base B with path /me gives
     * B/me?sessionId=S.
     */
    public static String getAbsoluteUrlWithSessionId(String baseUrl,String url){
        String sessionId = LoginLibrary.getInstance().getSessionId();
        return  getAbsoluteUrl(baseUrl, url) + "?" + "sessionId" + "=" + sessionId;
    }

    /**
     * Adds no separator and does no encoding. baseUrl therefore must not end in '/', because every
     * path constant here begins with one.
     */
    public static String getAbsoluteUrl(String baseUrl, String url) {
        return baseUrl + url;
    }


    /**
     * Sends a callback-style request to the library's shared client. Every Observable wrapper
     * below also ends here, so all traffic from this class goes through
     * SDKApiClient.getInstance().
     */
    private static void performRequest(ApiRequest request) {
        SDKApiClient.getInstance().performRequest(request);
    }

    /**
     * Only nickName is URL-encoded, as UTF-8. uid is inserted as given. Java platforms must
     * support UTF-8, so the catch branch, which returns an empty string, is reached only if that
     * encoding lookup fails.
     */
    public static String getInviteUrl(String uid, String nickName) {
        try {
            return String.format(SHARE_URL + "/bike/signUp.html?inviterId=%s&nickName=%s", uid, URLEncoder.encode(nickName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * gAgent is concatenated into the format pattern itself, so any "%" in it is parsed by
     * String.format.
     */
    public static String getTripUrl(String tripId, String sessionId) {
        // tripId and sessionId are inserted without encoding, and the lang parameter is always
        // en-US.
        return String.format(SHARE_URL + "/trip.html?id=%s&sessionId=%s&agent="+ AppSettings.gAgent+"&lang=en-US", tripId, sessionId);
    }

    /**
     * The extra query parameters come from MainApplication.appendExtraParams, which is applied to
     * the fixed H5_LIANDOU_URL on every call.
     */
    public static String getH5LiandouUrl() {
        return MainApplication.getApplication().appendExtraParams(H5_LIANDOU_URL);
    }

    /**
     * Forwards the tag to SDKApiClient.cancelAll. Helpers that create their own new Object() as
     * the tag keep no reference to it, so a caller cannot pass those tags here.
     */
    public static void cancel(Object object) {
        SDKApiClient.getInstance().cancelAll(object);
    }

    /**
     * Paths resolved against BASE_URL. Each begins with '/'. Several paths are shared by more than
     * one verb: ORDERS for GET, POST and PUT; MEMBERS_GET_INFO for GET, PUT and the binding-agent
     * POST; BIKES, BIKE_STATIONS, MESSAGES, DEPOSIT and BILLS for two verbs each.
     */
    public static final class ApiConstants {
        public static final String MEMBERS_GET_INFO = "/me";
        public static final String BIKES = "/bikes";
        public static final String FEEDBACKCATEGORIES = "/feedbackCategories";

        public static final String FEEDBACK = "/me/faults";

        public static final String FEEDBACKRESTRICITIONS = "/me/feedbackRestrictions";

        public static final String ORDERS = "/me/orders";

        public static final String PHOTO_LIKE = "/rentalPhotoLikes";

        public static final String ACOUNTTRANSACTIONS = "/me/account/transactions";
        public static final String RENTALBILLINGRULES = "/rentalBillingRules";
        public static final String DEPOSIT_CARDS = "/depositCards";

        public static final String DEPOSIT = "/me/payments";
        public static final String BILLS = "/bills";
        public static final String ARTICLES = "/articles";
        public static final String REFUND = "/me/account/refund";

        public static final String BIKE_TRACKS = "/me/orders/trips";
        public static final String APPEAL = "/me/appeals";

        public static final String BIKE_STATIONS = "/bikestations";

        public static final String RentalPhoto = "/me/rentalPhotos";

        public static final String REPORT_BIKE_ERROR = "/me/abnormities";

        public static final String RIDE_TICKET = "/me/coupons";

        public static final String BUSINESS_SCOPES = "/businessScopes";

        public static final String FORBIDDEN_AREAS = "/forbiddenAreas";

        /**
         * 消息中心获取历史消息
         */
        public static final String MESSAGES = "/me/messages";

        /**
         * Used only by getMessageStats, through SDKApiClient.getBaseSystemUrl. MESSAGES, by
         * contrast, sits under /me on BASE_URL.
         */
        public static final String MESSAGE = "/Messages";

        public static final String TRIPSHARE = "/me/sharedtrip";

        public static final String  APPSETTINGS = "/appsettings";

        public static final String BIKE_COMMAND = "/bikes/command";

        public static final String SEASONTICKETS = "/seasonTickets";
        public static final String SEASONTICKETSORDER = "/seasonTickets/orders";
        public static final String GET_RESOURCES = "/resources";

    }



    /**
     * getParams puts an '&' before its first pair, and substring(1) removes it, so "&a=1&b=2"
     * becomes "?a=1&b=2" after the '?'. The same request object supplies that query and is also
     * passed as requestBody, with requestParams null and skipSessionIdHeader false. The files in
     * item go to RxMultipartRequest.
     */
    public static Observable<UploadFileResponse> requestUploadImage(UploadImageRequest request, List<File> item) {
        return performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_MEMBER_FILES)
                + "?" + getParams( request).substring(1), null, request, UploadFileResponse.class, false, item);
    }



    /**
     * 月票查询
     */
    public static Observable<QuerySeasonTicketReponse> querySeasonTicket(){
        // Like most Observable calls here, the URL carries both sessionId and agent, and
        // isAddSessionId is true, so the call goes through RxSessionIdRequest.
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETS)+"&agent="+AppSettings.gAgent,null,null,QuerySeasonTicketReponse.class);
    }

    /**
     * 月票下单
     */
    public static Observable<PostSeasonTicksReponse> postSeasonTick(SeasonTick seasonTick){
        // seasonTick is the POST body. No query model and no tag object are passed.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETSORDER)+"&agent="+AppSettings.gAgent,null,null,seasonTick, PostSeasonTicksReponse.class);
    }

    /**
     * Callback style: the result arrives in apiCallback, not through an Observable. object is
     * passed to the request unchanged.
     */
    public static void requestGetUserInfo(Object object, ApiCallback<UserInfoResponse> apiCallback) {
        performRequest(new GetUserInfoRequest(object, apiCallback));
    }

    /**
     * The coordinates and corp_id go to GetBikesRequest, which builds its own URL. The Observable
     * overload below builds its query from a Bike model instead.
     */
    public static void requestGetBikes(Object object, double latitude, double longitude, int corp_id, ApiCallback<GetBikesResponse> apiCallback) {
        performRequest(new GetBikesRequest(object, latitude, longitude, corp_id, apiCallback));

    }

    /**
     * Note the argument order here: the callback comes before queryParams, unlike the ad-group
     * request.
     */
    public static void requestActivities(Object object,  ApiCallback<ActivitiesResponse> apiCallback,String queryParams){
        performRequest(new GetActivitiesRequest(object, apiCallback,queryParams));
    }

    /**
     * The non-null fields of bike fill the requestParams slot of a session GET, and the body slot
     * stays null.
     */
    public static Observable<GetBikesResponse>requestGetBikes(Object object,Bike bike){
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.BIKES)+"&agent="+AppSettings.gAgent,object,bike,GetBikesResponse.class);
    }

    public static Observable<GetBikesResponse> updateBike(Bike bike){
        // Sends bike as the PUT body to the same BIKES path the GET uses. The tag is a fresh
        // object nobody keeps.
        return performRequestPUT(true,getAbsoluteUrlWithSessionId(ApiConstants.BIKES)+"&agent="+AppSettings.gAgent,new Object(),null,bike,GetBikesResponse.class);
    }

    public static Observable<FeedbackCategorieResponse> getFeedbackCategories(Object object, FeedbackCategory feedbackCategory) {
        // isAddSessionId is false even though the URL carries sessionId, so the plain RXRequest
        // path is taken while the id still travels in the query string.
        return performRequestGET(false, getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKCATEGORIES)+"&agent="+AppSettings.gAgent, object, feedbackCategory, FeedbackCategorieResponse.class);
    }

    public static Observable<ResponseModel> feedback(Object object, FeedbackRequest feedbackRequest) {
        // The feedback model is the POST body. On success the subscriber receives a bare
        // ResponseModel.
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACK)+"&agent="+AppSettings.gAgent, object, null, feedbackRequest, ResponseModel.class);
    }

    /**
     * 提交新车：先上传图片获取url，再提交RentalPhotoRequest
     */
    public static Observable<ResponseModel> uploadBike(final UploadImageRequest uploadImageRequest, final RentalPhotoRequest rentalPhotoRequest, List<File> item) {
        // Runs two calls in sequence. The multipart upload must finish first, because its response
        // supplies the photo url. If the upload emits an error, the flatMap never runs and no
        // rental photo is posted.
        return ApiClient.<UploadFileResponse>performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_MEMBER_FILES)
                        + "?" + getParams(uploadImageRequest), null, uploadImageRequest, UploadFileResponse.class, false, item)
                .flatMap(new Func1<UploadFileResponse, Observable<ResponseModel>>() {
                    @Override
                    public Observable<ResponseModel> call(UploadFileResponse uploadFileResponse) {
                        // This writes into the caller's rentalPhotoRequest, so the object keeps
                        // the uploaded url even if the following POST fails. Each new subscription
                        // uploads again and overwrites the url.
                        rentalPhotoRequest.url = uploadFileResponse.data.url;
                        // Posted with the session id but without the agent parameter, unlike most
                        // session calls in this class.
                        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.RentalPhoto), new Object(), null, rentalPhotoRequest, ResponseModel.class);
                    }
                });
    }

    public static Observable<ResponseModel> putMessageRead(PutMessageRequest putMessageRequest){
        // The same object is passed as both requestParams and requestBody, so the request class
        // gets its fields for the query and for the body alike.
        return performRequestPUT(true,getAbsoluteUrlWithSessionId(ApiConstants.MESSAGES)+"&agent="+AppSettings.gAgent,new Object(),putMessageRequest,putMessageRequest,ResponseModel.class);
    }

    public static Observable<ResponseModel> feedbackRestrictions(FeedbackRestrictionRequest feedbackRestrictionRequest){
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKRESTRICITIONS)+"&agent="+AppSettings.gAgent,new Object(),null,feedbackRestrictionRequest,ResponseModel.class);
    }

    public static Observable<MessageResponse> getMessage(MessageRequest messageRequest){
        // GET on MESSAGES, with the non-null fields of messageRequest as the query model.
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.MESSAGES)+"&agent="+AppSettings.gAgent,new Object(),messageRequest,MessageResponse.class);
    }

    public static Observable<MessageStatsResponse> getMessageStats(MessageRequest messageRequest){
        // The URL comes from the library's system base and ends in "/Stats?". It carries no
        // sessionId, although isAddSessionId is true.
        return performRequestGET(true, SDKApiClient.getBaseSystemUrl(ApiConstants.MESSAGE)+"/Stats?",new Object(),messageRequest,MessageStatsResponse.class);
    }

    public static Observable<BikeCommandResponse> requestPostBikeCommand(BikeCommand bikeCommand){
        // The command model is the POST body, sent with session and agent parameters.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.BIKE_COMMAND)+"&agent="+AppSettings.gAgent,new Object(),null,bikeCommand,BikeCommandResponse.class);
    }

    public static void requestPostPhotoLike(Object object, String id,ApiCallback<ResponseModel> apiCallback){
        // Callback style. The photo id goes to PostPhotoLikeRequest, which targets its own
        // endpoint.
        performRequest(new PostPhotoLikeRequest(object,id,apiCallback));
    }

    public static void requestPostAccountTransactions(Object obj,AccountKind accountKind, IncomeAndExpensesKind kind,int page, ApiCallback<AccountTransactionResponse> apiCallback){
        // Callback style. The account kind, the income/expense kind and the page number all go to
        // GetAccountTransactions.
        performRequest(new GetAccountTransactions(obj,accountKind, kind,page,apiCallback));
    }


    public static Observable<PutAndPostOrderResponse>requestPostOrder(Object obj,Bike bike){
        // Creates an order with the Bike model as body. requestModifyOrder sends the same model
        // type with PUT, and requestGetOrder uses it as the query.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.ORDERS)+"&agent="+AppSettings.gAgent,obj,null,bike,PutAndPostOrderResponse.class);
    }

    public static Observable<UserInfoResponse>getUserInfo(){
        // Observable form of the profile fetch. requestGetUserInfo is the callback form of the
        // same request.
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO)+"&agent="+AppSettings.gAgent,new Object(),null,UserInfoResponse.class);
    }

    public static Observable<UserInfoResponse>modifyUserInfo(PutUserInfo putUserInfo){
        // Updates the profile by PUT to the same path getUserInfo reads from.
        return performRequestPUT(true,getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO)+"&agent="+AppSettings.gAgent,new Object(),null,putUserInfo,UserInfoResponse.class);
    }

    public static Observable<PutAndPostOrderResponse>requestModifyOrder(Object obj,Bike bike){
        return performRequestPUT(true,getAbsoluteUrlWithSessionId(ApiConstants.ORDERS)+"&agent="+AppSettings.gAgent,obj,null,bike,PutAndPostOrderResponse.class);
    }

    public static Observable<ResponseModel>requestBindingAgent(BindingAgentRequest bindingAgentRequest){
        // POSTs to the profile path. The agent binding travels in the body, and no tag is given.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO)+"&agent="+AppSettings.gAgent,null,null,bindingAgentRequest,ResponseModel.class);
    }


    public static Observable<AccountTransactionResponse>  requestGetAccountTransaction(Object obj,AccountTransactionRequest accountTransactionRequest){
        // The transaction filter model becomes the query of a session GET, and the caller's tag is
        // passed through.
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.ACOUNTTRANSACTIONS)+"&agent="+AppSettings.gAgent,obj,accountTransactionRequest,AccountTransactionResponse.class);
    }

    public static Observable<GetOrderResponse> requestGetOrder(Object obj,Bike bike){
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.ORDERS)+"&agent="+AppSettings.gAgent,obj,bike,GetOrderResponse.class);
    }

    public static Observable<RentalBillingRulesResponse>requestGetRentalBillingRules(Object obj,int kind){
        // Sends no session id and no agent. kind is the only query parameter, so kind 2 gives
        // .../rentalBillingRules?kind=2.
        return performRequestGET(false,getAbsoluteUrl(ApiConstants.RENTALBILLINGRULES)+"?kind="+kind+"",obj,null,RentalBillingRulesResponse.class);
    }

    public static Observable<GetDepositCardsResponse>requestGetDepositCards(Object object){
        // isAddSessionId is true, but the URL carries neither sessionId nor agent.
        return performRequestGET(true,getAbsoluteUrl(ApiConstants.DEPOSIT_CARDS),object,null,GetDepositCardsResponse.class);
    }

    public static Observable<PostDepositResponse>requestPostDeposit(Object obj,Deposit deposit){
        // First step of requestRecharge. Its response supplies data.instructionString for the
        // payment SDK and data.depositId for the later status lookup.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT)+"&agent="+AppSettings.gAgent,obj,null,deposit,PostDepositResponse.class);
    }

    public static Observable<PostBillsResponse>requestPostBills(Object obj,Deposit deposit){
        // First step of requestBills. Its response supplies data.instructionString.orderString for
        // the payment SDK and data.id for the later bill fetch.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.BILLS)+"&agent="+AppSettings.gAgent,obj,null,deposit,PostBillsResponse.class);
    }

    public static Observable<RechargeResponse>requestGetDesposit(String desposit){
        // The id goes after sessionId, unencoded. For example, id 42 gives
        // ...?sessionId=S&id=42&agent=A.
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT)+"&id="+desposit+"&agent="+AppSettings.gAgent,new Object(),null,RechargeResponse.class);
    }

    public static Observable<ResponseModel>requestGetBills(String  bills){
        // The declared type is ResponseModel, but the body is parsed as BillsInfoResponse, so a
        // caller must cast to read bill fields.
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.BILLS)+"&id="+bills+"&agent="+AppSettings.gAgent,new Object(),null,BillsInfoResponse.class);
    }
    public static Observable<PostRefundResponse>requestPostRefund(Object obj,Refund refund){
        // The refund model is the POST body, sent to the account refund path.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.REFUND)+"&agent="+AppSettings.gAgent,obj,null,refund,PostRefundResponse.class);
    }

    public static Observable<ResponseModel>  putTripShare(String tripId){
        // The bare trip id is wrapped in a TripRequest so it can be sent as the PUT body.
        TripRequest tripRequest=new TripRequest();
        tripRequest.id=tripId;
        return performRequestPUT(true,getAbsoluteUrlWithSessionId(ApiConstants.TRIPSHARE)+"&agent="+AppSettings.gAgent,new Object(),null,tripRequest,ResponseModel.class);
    }

    public static Observable<com.renladex.bike.model.response.AppSettings> getAppSettings() {
        // The response type is written fully qualified because the simple name AppSettings already
        // refers to the settings class that supplies gAgent.
        return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.APPSETTINGS)+"&agent="+AppSettings.gAgent, null, null, com.renladex.bike.model.response.AppSettings.class);
    }

    /**
     * Three stages run in order. First the deposit order is POSTed. Then the payment-SDK
     * observable matching deposit.vender runs. If it reports success, the deposit is fetched by
     * depositId and its status is checked. An error at any stage ends the chain in onError.
     */
    public static Observable<RechargeResponse> requestRecharge(final Activity activity, final Deposit deposit) {
        return requestPostDeposit(new Object(), deposit)
                .flatMap(new Func1<PostDepositResponse, Observable<Pair<PostDepositResponse, Observable<Alipay.PayResult>>>>() {
                    @Override
                    public Observable<Pair<PostDepositResponse, Observable<Alipay.PayResult>>> call(PostDepositResponse postDepositResponse) {
                        Observable<Alipay.PayResult> payResultObservable = null;
                        // Every SDK helper returns Observable<Alipay.PayResult>, so one result
                        // type covers all three methods. Only PayPalPay also receives
                        // deposit.kind.
                        if (deposit.vender == Deposit.PaymentMehod.Alipay) {
                            payResultObservable = Alipay.createObservable(activity, postDepositResponse.data.instructionString);
                        } else if (deposit.vender == Deposit.PaymentMehod.WeChatApp) {
                            payResultObservable = WXPay.createObservable(activity, postDepositResponse.data.instructionString);
                        } else if (deposit.vender == Deposit.PaymentMehod.PayPal){
                            payResultObservable = PayPalPay.createObservable(activity, postDepositResponse.data.instructionString,deposit.kind);
                        }
                        // The Pair carries the server's deposit response along with the payment
                        // observable, because the next flatMap needs depositId after the SDK
                        // finishes.
                        return Observable.just(new Pair<>(postDepositResponse, payResultObservable));
                    }
                }).flatMap(new Func1<Pair<PostDepositResponse, Observable<Alipay.PayResult>>, Observable<RechargeResponse>>() {
            @Override
            public Observable<RechargeResponse> call(final Pair<PostDepositResponse, Observable<Alipay.PayResult>> payOrderResponseAndAlipayPayResultPair) {
                // subscribeOn starts the payment observable on a new thread. observeOn delivers
                // its result, and so subscribes the lookup chained after it, on the Android main
                // thread.
                return payOrderResponseAndAlipayPayResultPair.second
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<Alipay.PayResult, Observable<RechargeResponse>>() {
                            @Override
                            public Observable<RechargeResponse> call(Alipay.PayResult payResult) {
                                if (payResult.isPaySuccess) {
                                    // An SDK success is checked again with the server by fetching
                                    // the deposit by its id.
                                    return requestGetDesposit(payOrderResponseAndAlipayPayResultPair.first.data.depositId)
                                            .flatMap(new Func1<RechargeResponse, Observable<RechargeResponse>>() {
                                                @Override
                                                public Observable<RechargeResponse> call(RechargeResponse rechargeResponse) {
                                                    // A deposit not Succeed (still Pending, or Failed or
                                                    // Cancelled) after the SDK reported success becomes
                                                    // a ServiceThrowable with code 900. It reaches the
                                                    // subscriber through onError, not onNext.
                                                    if (rechargeResponse.data.status != RechargeResponse.Status.Succeed) {
                                                        return Observable.error(new ServiceThrowable(rechargeResponse.message, ErrorCode.ERROR_RECHARGE_FAILED, ServiceThrowable.THROWABLERESON.SERVER));
                                                    }
                                                    return Observable.just(rechargeResponse);
                                                }
                                            });
                                } else {
                                    // A payment the SDK reports as unsuccessful is not an error.
                                    // It is emitted through onNext as a RechargeResponse with
                                    // success set to false and the SDK's result text as message,
                                    // so subscribers must check success.
                                    RechargeResponse response = new RechargeResponse();
                                    response.message = payResult.getResult();
                                    response.success = false;
                                    return Observable.just(response);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Same three-stage shape as requestRecharge, but the instruction string sits in orderString.
     * On success the bill is fetched by data.id, turned into a string with String.valueOf, and
     * passed on as it is, with no status check.
     */
    public static Observable<ResponseModel> requestBills(final Activity activity, final Deposit deposit) {
        return requestPostBills(new Object(), deposit)
                .flatMap(new Func1<PostBillsResponse, Observable<Pair<PostBillsResponse, Observable<Alipay.PayResult>>>>() {
                    @Override
                    public Observable<Pair<PostBillsResponse, Observable<Alipay.PayResult>>> call(PostBillsResponse postBillsResponse) {
                        Observable<Alipay.PayResult> payResultObservable = null;
                        if (deposit.vender == Deposit.PaymentMehod.Alipay) {
                            payResultObservable = Alipay.createObservable(activity, postBillsResponse.data.instructionString.orderString);
                        } else if (deposit.vender == Deposit.PaymentMehod.WeChatApp) {
                            payResultObservable = WXPay.createObservable(activity, postBillsResponse.data.instructionString.orderString);
                        } else if (deposit.vender == Deposit.PaymentMehod.PayPal){
                            payResultObservable = PayPalPay.createObservable(activity, postBillsResponse.data.instructionString.orderString, deposit.kind);
                        }
                        return Observable.just(new Pair<>(postBillsResponse, payResultObservable));
                    }
                }).flatMap(new Func1<Pair<PostBillsResponse, Observable<Alipay.PayResult>>, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(final Pair<PostBillsResponse, Observable<Alipay.PayResult>> payOrderResponseAndAlipayPayResultPair) {
                return payOrderResponseAndAlipayPayResultPair.second
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<Alipay.PayResult, Observable<ResponseModel>>() {
                            @Override
                            public Observable<ResponseModel> call(Alipay.PayResult payResult) {
                                if (payResult.isPaySuccess) {
                                    return requestGetBills(String.valueOf(payOrderResponseAndAlipayPayResultPair.first.data.id));
                                } else {
                                    // As in requestRecharge, an unsuccessful SDK result comes out
                                    // through onNext with success set to false, not through
                                    // onError.
                                    ResponseModel response = new ResponseModel();
                                    response.message = payResult.getResult();
                                    response.success = false;
                                    return Observable.just(response);
                                }
                            }
                        });
            }
        });
    }


    public static Observable<ResponseModel>requestPostBikeTrack(Object obj,BikeTrack bikeTrack){
        // Sent with PUT, despite its name, to the trips path under orders.
        return performRequestPUT(true,getAbsoluteUrlWithSessionId(ApiConstants.BIKE_TRACKS)+"&agent="+AppSettings.gAgent,obj,null,bikeTrack,ResponseModel.class);
    }

    public static void responsePostMemberFeedback(Object object, MemberFeedback body, ApiCallback<ResponseModel> apiCallback) {
        // Callback style. body is handed to PostMemberFeedbackRequest together with the tag.
        performRequest(new PostMemberFeedbackRequest(object, body, apiCallback));
    }

    public static Observable<ResponseModel> requestPostAppeal(Object obj,Appeal appeal){
        // The appeal model is the POST body, sent with session and agent parameters.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.APPEAL)+"&agent="+AppSettings.gAgent,obj,null,appeal,ResponseModel.class);
    }

    public static void requestGetArticlesCategories(Object object, ApiCallback<ArticlesCategoryResponse> apiCallback,String catalog) {
        // Callback style. catalog goes to the request after the callback.
        performRequest(new ArticlesCategoryRequest(object, apiCallback,catalog));
    }

    public static void requestArticle(ArticleRequest article) {
        // Sends an ArticleRequest the caller has already built, tag and callback included.
        performRequest(article);
    }

    @Deprecated
    public static void requestGetArticles(Object object, ApiCallback<Articles> apiCallback,String query) {
        performRequest(new ArticlesRequest(object, apiCallback,query));
    }


    public static Observable<AdResponse> requestGetAdsObservable(Ads ads) {
        // Sent without a session. The URL ends in '?', and the ads model fills the requestParams
        // slot.
        return performRequestGET(false, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS) + "?", null,ads, AdResponse.class);
    }

    public static void requestGetAdGroups(Object object, ApiCallback<AdGroupsResponse> apiCallback, String queryParams) {
        performRequest(new AdGroupsRequest(object, apiCallback, queryParams));
    }

    public static Observable<AdGroupsResponse> requestGetAdGroupsObservable(AdGroup requestModelAdGroups){
        // Same pattern as requestGetAdsObservable, with the ad-group model as the query model.
        return performRequestGET(false, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_GROUPS) + "?", null,requestModelAdGroups, AdGroupsResponse.class);
    }

    public static Observable<VersionResponse> requestCheckVersionObservable(Version requestModel){
        // The version check also goes to the system base without a session, with the Version model
        // in the requestParams slot.
        return performRequestGET(false, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_VERSION) + "?", null,requestModel, VersionResponse.class);
    }

    /**
     * A version of 0 leaves out the version parameter. For example, culture en-US with version 3
     * gives ...?culture=en-US&version=3, and with version 0 just ?culture=en-US. culture is
     * appended without encoding.
     */
    public static Observable<StringResourcesResponse> requestStringResourcesObservable(int version,@NonNull String culture,@NonNull String country){
        StringBuilder params = new StringBuilder();
        params.append("culture=").append(culture);
        if(version!=0){
            params.append("&version=").append(version);
        }
        return performRequestGET(false, ApiClient.getAbsoluteUrl(ApiClient.ApiConstants.GET_RESOURCES) + "?" + params.toString(), null,null, StringResourcesResponse.class);
    }

    @Deprecated
    public static void requestCheckVersion(Object object, ApiCallback<VersionResponse> apiCallback, String queryParams) {
        performRequest(new VersionRequest(object, apiCallback,queryParams));
    }


    public static Observable<BikeStationsResponse>requestGetBikeStations(BikeStation bikeStation){
        // isAddSessionId is false even though sessionId and agent are in the URL. bikeStation
        // supplies the query model.
        return performRequestGET(false,getAbsoluteUrlWithSessionId(ApiConstants.BIKE_STATIONS)+"&agent="+AppSettings.gAgent,null,bikeStation,BikeStationsResponse.class);
    }

    public static Observable<BusinessScopesResponse>requestGetRideArea(String city){
        // city is appended without encoding, so the caller must pass a value that is already
        // URL-safe.
        return performRequestGET(false,getAbsoluteUrl(ApiConstants.BUSINESS_SCOPES)+"?city="+city,null,null,BusinessScopesResponse.class);
    }

    public static Observable<ResponseModel>requestPostBikeStations(PostBikeStationsRequest postBikeStationsRequest){
        // The station model is the POST body. No tag is given.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.BIKE_STATIONS)+"&agent="+AppSettings.gAgent,null,null,postBikeStationsRequest,ResponseModel.class);
    }

    public static Observable<ResponseModel>reportUnlockError(ReportBikeError error){
        // Posted with the session id but without the agent parameter.
        return performRequestPOST(true,getAbsoluteUrlWithSessionId(ApiConstants.REPORT_BIKE_ERROR),null,null,error,ResponseModel.class);
    }


    public static Observable<RideTicketResponse>requestGetRideTicket(Object obj,RideTicketRequest rideTicketRequest){
        // No agent parameter. The ticket filter model supplies the query, and the caller's tag is
        // passed through.
        return performRequestGET(true,getAbsoluteUrlWithSessionId(ApiConstants.RIDE_TICKET),obj,rideTicketRequest,RideTicketResponse.class);
    }

    public static Observable<ForbiddenAreasResponse>requestForbiddenAreas(double longitude, double latitude){
        // No session id is added, so the query starts with agent. The doubles use Java's default
        // string form, so longitude 121.5 gives longitude=121.5.
        return performRequestGET(false,getAbsoluteUrl(ApiConstants.FORBIDDEN_AREAS)+"?agent="+AppSettings.gAgent+"&longitude="+longitude+"&latitude="+latitude,null,null,ForbiddenAreasResponse.class);
    }

    /**
     * Returns an empty string for null. Otherwise the result is empty or starts with '&', which is
     * why requestUploadImage drops its first character. Only fields declared on the model's own
     * class are read, inherited ones are not, and their order is whatever getDeclaredFields
     * returns, which Java does not specify. Names and values are not URL-encoded. For example,
     * page 2, ids {"a","b"} and one null field give &page=2&ids=a&ids=b.
     */
    public static String getParams(RequestModel requestModel) {

        if(requestModel == null){
            return "";
        }
        // 通过反射把非空字段拼成 &name=value，数组字段逐项展开
        Field[] fields = requestModel.getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < fields.length; j++) {
            // If a field can't be accessed, get throws IllegalAccessException. The exception is
            // printed, that field is skipped, and the loop continues.
            try {
                String name = fields[j].getName();
            if(fields[j].get(requestModel)!= null) {
                Object value = fields[j].get(requestModel);
                // Each element of an array field gets its own pair under the same name, and null
                // elements are written as the text null.
                if(value.getClass().isArray()){
                    for(Object item: (Object[])value){
                        sb.append("&");
                        sb.append(name);
                        sb.append("=");
                        sb.append(String.valueOf(item));
                    }
                }else {
                    sb.append("&");
                    sb.append(name);
                    sb.append("=");
                    sb.append(String.valueOf(fields[j].get(requestModel)));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
        return sb.toString();
    }

    // method: 0 = GET, 1 = POST, 2 = PUT
    public static <T extends ResponseModel> Observable<T> performRequestGET(boolean isAddSessionId,String url, Object object, RequestModel requestModel, final Class responseModelClass) {
        // true routes to RxSessionIdRequest and false to RXRequest. A GET always passes null in
        // the body slot.
        if(isAddSessionId) {
            return performRequestWithSession(0, url, object, requestModel, null, responseModelClass);
        }else{
            return performRequest(0, url, object, requestModel, null, responseModelClass);
        }
    }

    public static <T extends ResponseModel> Observable<T> performRequestPOST(boolean isAddSessionId,final String url, final Object object, final RequestModel requestParams, final RequestModel requestBody, final Class responseModelClass) {
        // The same routing as performRequestGET, with method code 1 and an optional query model
        // beside the body.
        if(isAddSessionId){
            return performRequestWithSession(1, url, object, requestParams,requestBody, responseModelClass);
        }else{
            return performRequest(1, url, object, requestParams,requestBody, responseModelClass);
        }
    }

    public static <T extends ResponseModel> Observable<T> performRequestPUT(boolean isAddSessionId,final String url, final Object object, final RequestModel requestParams, final RequestModel requestBody, final Class responseModelClass) {
        // The same routing, with method code 2.
        if(isAddSessionId){
            return performRequestWithSession(2, url, object, requestParams,requestBody, responseModelClass);
        }else{
            return performRequest(2, url, object, requestParams,requestBody, responseModelClass);
        }
    }

    public static <T extends ResponseModel> Observable<T> performMultipartRequest(final String url, final RequestModel requestParams, final RequestModel requestBody, final Class responseModelClass, final boolean skipSessionIdHeader,final List  items) {
        // The Observable is cold: the upload is sent on each subscription, not when this method
        // returns. The unchecked (T) cast means responseModelClass must produce the type the
        // caller expects, and any mismatch only fails where the subscriber uses the value.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                performRequest(new RxMultipartRequest(url,requestParams,requestBody,  responseModelClass,skipSessionIdHeader,new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, final String responseString) {
                        // This multipart wrapper alone prints the failure's stack trace before
                        // reporting it.
                        throwable.printStackTrace();
                        // After an unsubscribe the request still runs, but its result is dropped
                        // here. The same guard appears in every callback below.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        // A transport failure becomes a ClientThrowable with a fixed message, and
                        // the status code and response body are discarded.
                        subscriber.onError(new ClientThrowable("网络连接失败"));

                        subscriber.onCompleted();
                    }

                    @Override
                    public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, final String responseString) {
                        // The API error body is logged before it is wrapped.
                        DebugLog.d(responseString);
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        // An API-level error keeps the response body as the message and the API
                        // status code, marked as a SERVER reason, so subscribers can branch on the
                        // code.
                        subscriber.onError(new ServiceThrowable(responseString, apiStatusCode, ServiceThrowable.THROWABLERESON.SERVER));

                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onNext((T)responseModel);
                        subscriber.onCompleted();
                    }
                },items));
            }
        });
    }


    /**
     * The same adapter as performRequest, built on RxSessionIdRequest. method uses the codes 0, 1
     * and 2 of the GET, POST and PUT helpers.
     */
    public static <T extends ResponseModel> Observable<T> performRequestWithSession(final int method, final String url, final Object object, final RequestModel requestParams, final RequestModel requestBody, final Class responseModelClass) {

        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                performRequest(new RxSessionIdRequest(object, url, method, requestParams, requestBody, responseModelClass, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, final String responseString) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onError(new ClientThrowable("网络连接失败"));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, final String responseString) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onError(new ServiceThrowable(responseString, apiStatusCode, ServiceThrowable.THROWABLERESON.SERVER));

                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onNext((T)responseModel);
                        subscriber.onCompleted();
                    }
                }));
            }
        });
    }



    /**
     * The session-free counterpart of performRequestWithSession, built on RXRequest, with
     * identical mapping of success, transport failure and API error.
     */
    public static <T extends ResponseModel> Observable<T> performRequest(final int method, final String url, final Object object, final RequestModel requestParams, final RequestModel requestBody, final Class responseModelClass) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                performRequest(new RXRequest(object, url, method, requestParams, requestBody, responseModelClass, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, final String responseString) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onError(new ClientThrowable("网络连接失败"));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, final String responseString) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onError(new ServiceThrowable(responseString, apiStatusCode, ServiceThrowable.THROWABLERESON.SERVER));

                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onNext((T)responseModel);
                        subscriber.onCompleted();
                    }
                }));
            }
        });
    }
}
