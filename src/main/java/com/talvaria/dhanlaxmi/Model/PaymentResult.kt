/*
 * Holds an order id plus four link strings, all declared non-null.
 */
package com.talvaria.dhanlaxmi.Model

import com.google.gson.annotations.SerializedName

data class PaymentResult(
    @SerializedName("orderId") val orderId: String,
    @SerializedName("payment_url") val paymentUrl: String,
    @SerializedName("paytm_link") val paytmLink: String,
    @SerializedName("bhim_link") val bhimLink: String,
    @SerializedName("check_link") val checkLink: String
)
