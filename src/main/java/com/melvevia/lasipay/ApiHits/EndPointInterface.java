/*
 * Declares the backend calls as a Retrofit interface. Each method POSTs its request object as the
 * JSON body to a path under App/, and Retrofit parses the reply into the declared response type.
 * The paths have no leading slash, so Retrofit resolves them against the base URL, which must end
 * in "/" for App/ to be appended rather than replace its last segment. A method only returns an
 * unstarted Call: nothing is sent until a caller executes or enqueues it, and each Call can be run
 * once.
 */
package com.melvevia.lasipay.ApiHits;

import com.melvevia.lasipay.Api.Request.BasicRequest;
import com.melvevia.lasipay.Api.Request.GetProductRequest;
import com.melvevia.lasipay.Api.Request.ProductRequest;
import com.melvevia.lasipay.Api.Request.PurchaseMemberShipRequest;
import com.melvevia.lasipay.Api.Request.ShoppingFilterRequest;
import com.melvevia.lasipay.Api.Response.BasicResponse;
import com.melvevia.lasipay.Api.Response.CartDetailResponse;
import com.melvevia.lasipay.Api.Response.GetAddressListResponse;
import com.melvevia.lasipay.Api.Response.GetAllCouponsResponse;
import com.melvevia.lasipay.Api.Response.GetMembershipTypeResponse;
import com.melvevia.lasipay.Api.Response.GetOrderListResponse;
import com.melvevia.lasipay.Api.Response.GetProductResponse;
import com.melvevia.lasipay.Api.Response.GetTrendingProductsResponse;
import com.melvevia.lasipay.Api.Response.ProductDescriptionResponse;
import com.melvevia.lasipay.Api.Response.ShoppingFilterResponse;
import com.melvevia.lasipay.Api.Response.ShoppingMenuResponse;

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

    /**
     * Coupon listing and coupon redemption reuse the membership-purchase request type, so a field
     * change in PurchaseMemberShipRequest alters the bodies of three endpoints.
     */
    @Headers("Content-Type: application/json")
    @POST("App/GetAllCoupons")
    Call<GetAllCouponsResponse> GetAllCoupons(@Body PurchaseMemberShipRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/RedeemCoupon")
    Call<BasicResponse> RedeemCoupon(@Body PurchaseMemberShipRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetShoppingMenu")
    Call<ShoppingMenuResponse> GetShoppingMenu(@Body BasicRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetProductList")
    Call<GetProductResponse> GetProductList(@Body GetProductRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetTrendingProducts")
    Call<GetTrendingProductsResponse> GetTrendingProducts(@Body BasicRequest request);

    /**
     * New arrivals come back in the same response type as trending products, so both replies can
     * go through the same parsing and display code.
     */
    @Headers("Content-Type: application/json")
    @POST("App/GetNewArrivalProducts")
    Call<GetTrendingProductsResponse> GetNewArrivalProducts(@Body BasicRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetProductDescription")
    Call<ProductDescriptionResponse> GetProductDescription(@Body ProductRequest request);

    /**
     * Adding to the cart sends the same ProductRequest shape as fetching a product description.
     */
    @Headers("Content-Type: application/json")
    @POST("App/AddToCart")
    Call<BasicResponse> AddToCart(@Body ProductRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetCartDetails")
    Call<CartDetailResponse> GetCartDetails(@Body BasicRequest request);

    /**
     * The filter list is the one call that takes a ShoppingFilterRequest; the address and order
     * lists below need only a BasicRequest body.
     */
    @Headers("Content-Type: application/json")
    @POST("App/GetAllFiltersList")
    Call<ShoppingFilterResponse> GetAllFiltersList(@Body ShoppingFilterRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetAddressList")
    Call<GetAddressListResponse> GetAddressList(@Body BasicRequest request);

    @Headers("Content-Type: application/json")
    @POST("App/GetOrderList")
    Call<GetOrderListResponse> GetOrderList(@Body BasicRequest request);
}
