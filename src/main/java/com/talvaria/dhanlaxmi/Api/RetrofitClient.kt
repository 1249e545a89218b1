/*
 * Declares the three backend calls and builds one shared Retrofit implementation of them. Create
 * and confirm post JSON bodies with the caller's Authorization header, while the status check
 * sends a GET to whatever link it is given and returns the body as raw text.
 */
package com.talvaria.dhanlaxmi.Api

import com.talvaria.dhanlaxmi.Model.CreatePaymentRequest
import com.talvaria.dhanlaxmi.Model.CreatePaymentResponse
import com.talvaria.dhanlaxmi.Model.PaymentSuccessRequest
import com.talvaria.dhanlaxmi.Model.PaymentSuccessResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.*

interface ApiService {
    @POST("api/payment/create")
    suspend fun createPayment(@Header("Authorization") token: String, @Body request: CreatePaymentRequest): Response<CreatePaymentResponse>

    // With @Url, an absolute link such as a check link replaces the base URL rather than being
    // appended to it.
    @GET
    suspend fun checkPaymentStatus(@Url checkLink: String): Response<String>

    @POST("api/payment/success")
    suspend fun confirmPayment(@Header("Authorization") token: String, @Body body: PaymentSuccessRequest): Response<PaymentSuccessResponse>
}

object RetrofitClient {
    private val api = Retrofit.Builder()
        .baseUrl(System.getProperty("dhanlaxmi.baseUrl", "http://localhost:8080/"))
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun getInstance(): ApiService = api
}
