/*
 * Declares Retrofit calls for update info, deposit-order creation and form submission; each
 * returns an unexecuted Call.
 */
package com.jaldevo.library;

import com.jaldevo.library.ui.data.PayData;
import com.jaldevo.library.ui.data.ResultData;
import com.jaldevo.library.ui.data.UpdateInfo;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface BaseApi {
    /**
     * The request URL comes entirely from the argument; a relative value is resolved against the
     * base URL.
     */
    @GET
    Call<UpdateInfo> updateApk(@Url String url);



    @POST("front/despositOrder/v2/create")
    Call<PayData> getPayParam(@Body JsonObject body);

    @POST()
    Call<ResultData> submitForm(@Url String url,
                                @Body Map<String, Object> map
    );

}
