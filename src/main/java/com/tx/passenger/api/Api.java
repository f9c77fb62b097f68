/*
 * Declares the server's endpoints for Retrofit, which builds the implementation in AppModule. Each
 * call returns an Observable that makes the request when subscribed and emits the decoded body.
 * Calls about one order put its id in the path. Date fields travel in the text format AppModule
 * sets up for Gson.
 */
package com.tx.passenger.api;

import com.tx.passenger.data.CancelReason;
import com.tx.passenger.data.Company;
import com.tx.passenger.data.Content;
import com.tx.passenger.data.DriverInfo;
import com.tx.passenger.data.DriverLocation;
import com.tx.passenger.data.Evaluation;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Route;
import com.tx.passenger.ui.fragments.OrderStatus;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/**
 * The taxi server's REST API. The api key and the client uuid travel as headers (see App).
 */
public interface Api {

    @GET("/companies")
    Observable<Company[]> getCompanies();

    /**
     * The reply is typed Object, so it is decoded as untyped JSON.
     */
    @FormUrlEncoded
    @POST("/phone/code")
    Observable<Object> requestCode(@Field("phone") String phone);

    /**
     * Answers the new client uuid.
     */
    @FormUrlEncoded
    @POST("/phone/confirm")
    Observable<String> confirmPhone(@Field("phone") String phone, @Field("code") String code,
                                    @Field("device_id") String deviceId);

    @GET("/orders/status")
    Observable<OrderStatus> getOrderStatus();

    @POST("/orders/price")
    Observable<Order> getPrice(@Body Order order);

    @POST("/orders")
    Observable<Order> createOrder(@Body Order order);

    /**
     * Paging values go in the query string. For example, a page size of 20 and a skip of 40 orders
     * would send limit 20 and offset 40.
     */
    @GET("/orders/archive")
    Observable<List<Order>> getArchive(@Query("limit") int limit, @Query("offset") int offset);

    @GET("/orders/{id}")
    Observable<Order> getOrder(@Path("id") int id);

    /**
     * Emits only the order's state, not the whole order that getOrder returns.
     */
    @GET("/orders/{id}/state")
    Observable<Order.State> getOrderState(@Path("id") int id);

    @GET("/orders/{id}/driver")
    Observable<DriverInfo> getDriverInfo(@Path("id") int id);

    @GET("/orders/{id}/driver/location")
    Observable<DriverLocation> getDriverLocation(@Path("id") int id);

    /**
     * This overload takes an order id. The other getRoute takes two points as text.
     */
    @GET("/orders/{id}/route")
    Observable<Route> getRoute(@Path("id") int id);

    /**
     * reason_id takes the id of one of the CancelReasons from getCancelReasons.
     */
    @FormUrlEncoded
    @POST("/orders/{id}/cancel")
    Observable<Object> cancelOrder(@Path("id") int id, @Field("reason_id") int reasonId);

    @POST("/orders/{id}/evaluation")
    Observable<Object> evaluateOrder(@Path("id") int id, @Body Evaluation evaluation);

    @GET("/cancel-reasons")
    Observable<CancelReason[]> getCancelReasons();

    @GET("/phones")
    Observable<List<String>> getPhones();

    @GET("/about")
    Observable<Content> getAbout();

    /**
     * A route between two points given as "lat,lng" (used by Router).
     */
    @GET("/route")
    Observable<Route> getRoute(@Query("from") String from, @Query("to") String to);
}
