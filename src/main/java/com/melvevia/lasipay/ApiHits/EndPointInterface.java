package com.melvevia.lasipay.ApiHits;

import com.melvevia.lasipay.Api.Request.BasicRequest;
import com.melvevia.lasipay.Api.Request.PurchaseMemberShipRequest;
import com.melvevia.lasipay.Api.Response.BasicResponse;
import com.melvevia.lasipay.Api.Response.GetAllCouponsResponse;
import com.melvevia.lasipay.Api.Response.GetMembershipTypeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface EndPointInterface {

    @Headers("Content-Type: application/json")
    @POST("App/GetMembershipType")
    Call<GetMembershipTypeResponse> GetMembershipType(@Body BasicRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/PurchaseMemberShip")
    Call<BasicResponse> PurchaseMemberShip(@Body PurchaseMemberShipRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetAllCoupons")
    Call<GetAllCouponsResponse> GetAllCoupons(@Body PurchaseMemberShipRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/RedeemCoupon")
    Call<BasicResponse> RedeemCoupon(@Body PurchaseMemberShipRequest request);
}
