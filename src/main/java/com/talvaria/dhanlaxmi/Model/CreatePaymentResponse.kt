/*
 * Reply to create: message, gateway result, or both may be absent.
 */
package com.talvaria.dhanlaxmi.Model

data class CreatePaymentResponse(
    val message: String?,
    val gatewayResponse: GatewayResponse?
)

data class GatewayResponse(
    val result: PaymentResult?
)
