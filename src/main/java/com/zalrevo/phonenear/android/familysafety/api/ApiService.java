/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, where each method becomes one
 * request. The request's relative path is resolved against the API base URL that ApiServiceBuilder
 * supplies. Path placeholders are filled from @Path arguments, @FormUrlEncoded methods send their
 * @Field values as a url-encoded form, and @Body objects are serialized by the Gson converter the
 * builder installs. Every method returns an unexecuted Call, so nothing goes over the network
 * until the caller runs execute or enqueue, and Call<Void> results discard the response body. Most
 * endpoints are keyed by the device udid, passed as a path segment or, for the location methods,
 * as a query parameter.
 */
package com.zalrevo.phonenear.android.familysafety.api;

import com.zalrevo.phonenear.android.familysafety.datamodel.AccountHistory;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceHistory;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceSettings;
import com.zalrevo.phonenear.android.familysafety.datamodel.IAPTransactionDetails;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationCode;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResend;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResponse;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResult;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationRequestFailed;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationResponse;
import com.zalrevo.phonenear.android.familysafety.datamodel.MsisdnCodeObject;
import com.zalrevo.phonenear.android.familysafety.datamodel.MsisdnObject;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.ProvisionFeaturePhone;
import com.zalrevo.phonenear.android.familysafety.datamodel.Registration;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.UserRegistration;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContact;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Instances are obtained from ApiServiceBuilder.createApi, whose flags decide whether token
 * authentication and the response interceptors wrap these calls.
 */
public interface ApiService {

    /**
     * Multipart request: the RequestBody is sent unchanged as the part named picture, so its media
     * type and encoding are whatever the caller built it with.
     */
    @POST("api/device/image/{udid}")
    @Multipart
    Call<Void> uploadImage(
            @Path("udid") String udid,
            @Part("picture") RequestBody pictureBase64);

    @GET("api/account")
    Call<AccountInfo> getAccountInfo();

    /**
     * Sends code, state and udid as form fields; with a Void result, success is visible only
     * through the HTTP status of the Response.
     */
    @FormUrlEncoded
    @POST("api/oauth2/login")
    Call<Void> loginOAuth2(@Field("code") String code,
                           @Field("state") String state,
                           @Field("udid") String udid);

    /**
     * A GET with no body: the udid in the path is the only input.
     */
    @GET("api/deleteDevice/{udid}")
    Call<Void> deleteDevice(@Path("udid") String udid);

    @FormUrlEncoded
    @POST("api/auth/checkPassword")
    Call<Void> checkPassword(@Field("password") String password);

    @FormUrlEncoded
    @POST("api/auth/forgotPassword")
    Call<Void> forgotPassword(@Field("username") String username);

    /**
     * Both values travel as form fields; a null argument makes Retrofit leave that field out
     * rather than send an empty one.
     */
    @FormUrlEncoded
    @POST("api/auth/resetPassword")
    Call<Void> resetPassword(@Field("email") String email, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/auth/signUp")
    Call<Void> signUp(@Field("email") String email, @Field("password") String password,
                      @Field("code") String code);

    @GET("api/sharing/{sharingId}")
    Call<Void> getSharingStatus(@Path("sharingId") String sharingId);

    @FormUrlEncoded
    @POST("api/auth/checkUsername")
    Call<Void> checkUsername(@Field("username") String username);

    /**
     * Posts to the same api/auth/login path as loginWithPassword and differs from it only by the
     * extra udid field.
     */
    @FormUrlEncoded
    @POST("api/auth/login")
    Call<Void> signIn(@Field("username") String username, @Field("password") String password,
                     @Field("udid") String udid);

    @FormUrlEncoded
    @POST("api/auth/login")
    Call<Void> loginWithPassword(@Field("username") String username, @Field("password") String password);

    /**
     * The refresh token is sent as a form field rather than a header.
     */
    @FormUrlEncoded
    @POST("api/auth/renewAccessToken")
    Call<Void> renewAccessToken(@Field("refreshToken") String refreshToken);

    @GET("api/auth/logout/{udid}")
    Call<Void> logout(@Header("X-phonenear-token") String token,
                      @Path("udid") String udid);

    @GET("api/familyEvents")
    Call<AccountHistory> getAccountHistory();

    @GET("api/familyEvents/{udid}")
    Call<DeviceHistory> getDeviceHistory(@Path("udid") String udid);

    /**
     * The long contactId is converted to its decimal string for the path, e.g. 42 becomes
     * .../destroy/42.
     */
    @DELETE("api/v2/parentalcontrol/devices/{udid}/contacts/whitelist/destroy/{whiteListContactId}")
    Call<Void> deleteWhiteListContact(@Path("udid") String udid, @Path("whiteListContactId") long contactId);

    /**
     * The whole list is serialized into one JSON array body, so an empty list still sends a
     * request with [].
     */
    @POST("api/v2/parentalcontrol/devices/{udid}/contacts/whitelist/add/bulk")
    Call<Void> setWhiteListContacts(@Path("udid") String udid, @Body List<WhiteListContact> contacts);

    @GET("api/v2/parentalcontrol/devices/{udid}/contacts/whitelist/list")
    Call<WhiteListContacts> getWhiteListContacts(@Path("udid") String udid);

    /**
     * The boolean field is form-encoded as the text true or false.
     */
    @FormUrlEncoded
    @POST("api/v2/parentalcontrol/devices/{udid}/contacts/whitelist/status/update")
    Call<Void> setContactsEnabled(@Path("udid") String udid, @Field("enabled") boolean enabled);

    /**
     * The filter=blocked query is fixed in the annotation and is kept when Retrofit resolves the
     * path, so this call always asks for that filter.
     */
    @GET("api/v2/parentalcontrol/devices/{udid}/apps/whitelist/list?filter=blocked")
    Call<WhiteListApps> getWhiteListApps(@Path("udid") String udid);

    /**
     * A raw RequestBody bypasses the Gson converter, so the caller is responsible for its content
     * type and serialization.
     */
    @POST("api/v2/parentalcontrol/devices/{udid}/apps/sync")
    Call<Void> syncApps(@Path("udid") String udid, @Body RequestBody applist);

    @FormUrlEncoded
    @POST("api/v2/parentalcontrol/devices/{udid}/apps/whitelist/status/update")
    Call<Void> setAppsEnabled(@Path("udid") String udid, @Field("enabled") boolean enabled);

    @FormUrlEncoded
    @POST("api/v2/parentalcontrol/devices/{udid}/apps/whitelist/blockmode/update")
    Call<Void> setBlockMode(@Path("udid") String udid, @Field("mode") String blockMode);

    /**
     * periodId selects the period in the path, while the JSON body carries its new contents.
     */
    @POST("api/v2/parentalcontrol/devices/{udid}/apps/whitelist/blocktime/periods/update/{periodId}")
    Call<Void> setWhiteListPeriod(@Path("udid") String udid, @Path("periodId") long periodId, @Body WhiteListPeriod whiteListPeriod);

    @FormUrlEncoded
    @POST("api/v2/parentalcontrol/devices/{udid}/apps/whitelist/blocktime/periods/status/{periodId}")
    Call<Void> setPeriodEnabled(@Path("udid") String udid, @Path("periodId") long periodId, @Field("enabled") boolean enabled);

    @FormUrlEncoded
    @POST("api/v2/parentalcontrol/devices/{udid}/apps/whitelist/blocknewapps/update")
    Call<Void> setBlockNewApps(@Path("udid") String udid, @Field("enabled") boolean blockNewApps);

    /**
     * Unlike most calls here, this one returns a parsed InvitationResponse instead of Void.
     */
    @POST("api/invite/resend/{udid}")
    Call<InvitationResponse> resendInvitation(@Path("udid") String udid, @Body InvitationResend invitationResend);

    /**
     * All invitations go in a single request body, and the outcome for the batch comes back as one
     * InvitationResult.
     */
    @POST("api/invite/create")
    Call<InvitationResult> sendInvitations(@Body List<InvitationRequest> invitationList);

    @POST("api/invite/validate/{udid}")
    Call<Void> validateInvitation(@Path("udid") String udid, @Body InvitationCode invitationCode);

    /**
     * pin, message and phoneNumber are form fields; any that are null are dropped from the form.
     */
    @POST("api/phoneSecurity/lock/{udid}")
    @FormUrlEncoded
    Call<Void> lockDevice(@Path("udid") String udid,
                         @Field("pin") String pin,
                         @Field("message") String message,
                         @Field("phoneNumber") String phone);

    /**
     * Posts with an empty body: wipeDevice, ringDevice and locateDevice differ only in the path
     * segment before the udid.
     */
    @POST("api/phoneSecurity/wipe/{udid}")
    Call<Void> wipeDevice(@Path("udid") String udid);

    @POST("api/phoneSecurity/ring/{udid}")
    Call<Void> ringDevice(@Path("udid") String udid);

    @POST("api/phoneSecurity/locate/{udid}")
    Call<Void> locateDevice(@Path("udid") String udid);

    @POST("api/v2/users/registration/create")
    Call<Void> registerUser(@Body UserRegistration userRegistration);

    /**
     * registerMsisdn and resendMsisdnCode post the same MsisdnObject type and differ only in path.
     */
    @POST("api/v2/users/registration/sendconfirmationcode")
    Call<Void> registerMsisdn(@Body MsisdnObject msisdnObject);

    @POST("api/v2/users/registration/resendconfirmationcode")
    Call<Void> resendMsisdnCode(@Body MsisdnObject msisdnObject);

    /**
     * Carries the code in MsisdnCodeObject, a different body type from the two preceding calls.
     */
    @POST("api/v2/users/registration/confirmcode")
    Call<Void> verifyMsisdnCode(@Body MsisdnCodeObject msisdnCodeObject);

    @POST("api/registerDevice")
    Call<Void> register(@Body Registration registration);

    @POST("api/device/settings/{udid}")
    Call<Void> updateDeviceSettings(@Path("udid") String udid, @Body DeviceSettings deviceSettings);

    @POST("api/featurePhone/provision")
    Call<Void> provisionFeaturePhone(@Body ProvisionFeaturePhone provisionFeaturePhone);

    @FormUrlEncoded
    @POST("api/featurePhone/confirm/{udid}")
    Call<Void> confirmFeaturePhone(@Path("udid") String udid, @Field("code") String code);

    @POST("api/featurePhone/resendConfirmationCode/{udid}")
    Call<Void> resendFeaturePhoneCode(@Path("udid") String udid);

    /**
     * The notification body is passed through as built, without Gson conversion.
     */
    @POST("api/postNotification")
    Call<Void> sendNotification(@Body RequestBody notification);

    /**
     * Returns the raw ResponseBody, which the caller must read and close to release the
     * connection.
     */
    @GET("api/notification/{notificationId}")
    Call<ResponseBody> getNotification(@Path("notificationId") String notificationId);

    /**
     * createSafeZone and updateSafeZone share a path and are distinguished only by POST versus
     * PUT.
     */
    @POST("api/safezone")
    Call<Void> createSafeZone(@Body SafeZone safeZone);

    @PUT("api/safezone")
    Call<Void> updateSafeZone(@Body SafeZone safeZone);

    /**
     * Deletion goes through POST with the id in the path, not through the DELETE verb.
     */
    @POST("api/safezone/delete/{safeZoneId}")
    Call<Void> deleteSafeZone(@Path("safeZoneId") String safeZoneId);

    @POST("api/subscription/android")
    Call<Void> validateSubscription(@Body IAPTransactionDetails iapTransactionDetails);

    @POST("api/subscription/upgradePopup")
    Call<Void> sendPricePlanUpgradeInfo(@Body PricePlanUpgradeInfo upgradePopup);

    /**
     * The udid is appended as a ?udid= query parameter instead of a path segment; a null udid
     * leaves the parameter out.
     */
    @POST("api/v2/location/request/create")
    Call<Void> sendLocation(@Query("udid") String udid, @Body LocationRequest locationRequest);

    @POST("api/v2/location/request/update")
    Call<Void> sendLocationResponse(@Query("udid") String udid, @Body LocationResponse locationResponse);

    @POST("api/v2/location/request/failed")
    Call<Void> reportLocationFailure(@Query("udid") String udid, @Body LocationRequestFailed locationFailed);

}
