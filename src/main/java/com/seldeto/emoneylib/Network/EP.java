/*
 * Declares JSON POST endpoints that Retrofit turns into an implementation; each method returns a
 * Call that does nothing until it is executed or enqueued, and each path resolves against the base
 * URL of the Retrofit instance that builds it. Several endpoints share request and response types,
 * so one object shape serves more than one operation.
 */
package com.seldeto.emoneylib.Network;

import com.seldeto.emoneylib.Object.AEPSDReq;
import com.seldeto.emoneylib.Object.AEPSMSReq;
import com.seldeto.emoneylib.Object.AEPSWReq;
import com.seldeto.emoneylib.Object.BLRes;
import com.seldeto.emoneylib.Object.GAEPSDDRes;
import com.seldeto.emoneylib.Object.GAEPSRes;
import com.seldeto.emoneylib.Object.IMBReq;
import com.seldeto.emoneylib.Object.IMiniBRes;
import com.seldeto.emoneylib.Object.SDKDReq;
import com.seldeto.emoneylib.Object.SDKDRes;
import com.seldeto.emoneylib.Object.UMBSReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface EP {

    /**
     * Takes the same request type as the withdrawal call below, and both return the same response
     * type.
     */
    @Headers("Content-Type: application/json")
    @POST("SDK/GetBalanceAEPS")
    Call<GAEPSRes> GetBalanceAEPS(@Body AEPSWReq reqBal);

    @Headers("Content-Type: application/json")
    @POST("SDK/AEPSWithdrawal")
    Call<GAEPSRes> AEPSWithdrawal(@Body AEPSWReq request);

    @Headers("Content-Type: application/json")
    @POST("SDK/MiniStatement")
    Call<GAEPSRes> MiniStatement(@Body AEPSMSReq msReq);

    /**
     * All three deposit endpoints send an AEPSDReq and parse a GAEPSDDRes.
     */
    @Headers("Content-Type: application/json")
    @POST("SDK/GenerateDepositOTP")
    Call<GAEPSDDRes> GenerateDepositOTP(@Body AEPSDReq request);

    @Headers("Content-Type: application/json")
    @POST("SDK/VerifyDepositOTP")
    Call<GAEPSDDRes> VerifyDepositOTP(@Body AEPSDReq request);

    @Headers("Content-Type: application/json")
    @POST("SDK/DepositNow")
    Call<GAEPSDDRes> DepositNow(@Body AEPSDReq request);

    @Headers("Content-Type: application/json")
    @POST("SDK/InitiateMiniBank")
    Call<IMiniBRes> InitiateMiniBank(@Body IMBReq request);

    @Headers("Content-Type: application/json")
    @POST("SDK/UpdateMiniBankStatus")
    Call<IMiniBRes> UpdateMiniBankStatus(@Body UMBSReq request);

    /**
     * Sends a POST with no request body, since the method takes no parameter.
     */
    @Headers("Content-Type: application/json")
    @POST("SDK/Bank")
    Call<BLRes> GetBank();

    @Headers("Content-Type: application/json")
    @POST("SDK/Detail")
    Call<SDKDRes> SDKDetails(@Body SDKDReq request);
}
