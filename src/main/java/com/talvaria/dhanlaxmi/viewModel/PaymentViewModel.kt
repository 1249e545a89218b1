/*
 * Runs a UPI payment for the UI. createPayment asks the backend for an order and publishes the
 * gateway result as ReadyToPay. startPolling then checks a status link every three seconds, up to
 * ten times. On a success or PAID status it confirms the payment with the backend before
 * publishing Success. Amount, order id and user id are kept in fields between these calls, so
 * setUserId and createPayment must run before a poll confirms. resetState stops any poll and
 * returns the state to Idle.
 */
package com.talvaria.dhanlaxmi.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvaria.dhanlaxmi.Api.RetrofitClient
import com.talvaria.dhanlaxmi.Model.CreatePaymentRequest
import com.talvaria.dhanlaxmi.Model.PaymentResult
import com.talvaria.dhanlaxmi.Model.PaymentSuccessRequest
import com.google.gson.JsonParser
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PaymentViewModel : ViewModel() {

    // ── UI States ─────────────────────────────────────────────
    sealed class PaymentState {
        object Idle : PaymentState()
        object Loading : PaymentState()
        data class ReadyToPay(val result: PaymentResult) : PaymentState()
        data class Success(val message: String) : PaymentState()
        data class Error(val message: String) : PaymentState()
    }

    /**
     * Starts at Idle; only this class writes it, and the UI reads the read-only state view.
     */
    private val _state = MutableStateFlow<PaymentState>(PaymentState.Idle)
    val state: StateFlow<PaymentState> = _state

    // Stored for the payment confirmation request
    private var storedAmount: Int = 0
    /**
     * Stays empty until createPayment gets a result; polling falls back to it when the status
     * response carries no order_id.
     */
    private var storedOrderId: String = ""

    /**
     * Stays 0 when no id was set or it did not parse.
     */
    private var storedUserId: Int = 0

    /**
     * Example: "CX00042" becomes "00042", then "42", then 42. "CX000" trims to "", which fails to
     * parse and gives 0, as does null. Every "CX" in the string is removed, not just a leading
     * one.
     */
    fun setUserId(customerId: String?) {
        // Strip the "CX" prefix and leading zeros, keep just the number
        storedUserId = customerId
            ?.replace("CX", "")
            ?.trimStart('0')
            ?.toIntOrNull() ?: 0

        Log.d("PAYMENT", "storedUserId = $storedUserId")
    }
    /**
     * Holds the running poll so that startPolling and resetState can cancel it.
     */
    private var pollingJob: Job? = null

    // ── Step 1: Create Order ──────────────────────────────────
    fun createPayment(token: String?, amount: Int) {
        // Kept even if the request below fails, and sent later as the confirmed amount.
        storedAmount = amount
        Log.d("PAYMENT", "storedAmount = $storedAmount")
        viewModelScope.launch {
            try {
                val response = RetrofitClient.getInstance()
                    .createPayment(token = token ?: "", request = CreatePaymentRequest(amount, "upi"))

                // Null when the body, its gatewayResponse or the result is missing; both null and
                // a non-2xx code lead to Error.
                val result = response.body()?.gatewayResponse?.result

                if (response.isSuccessful && result != null) {
                    storedOrderId = result.orderId ?: ""
                    _state.value = PaymentState.ReadyToPay(result)
                    Log.d("PAYMENT","storedOrderId = "+storedOrderId)
                } else {
                    _state.value = PaymentState
                        .Error(response.body()?.message ?: "Failed to create payment")
                }
            } catch (e: Exception) {
                // Network and parsing exceptions end up here as Error.
                _state.value = PaymentState.Error(e.message ?: "Network error")
            }
        }
    }

    // ── Step 2: Start Polling ─────────────────────────────────
    fun startPolling(checkLink: String, token: String) {
        // Cancels any earlier loop, so two polls cannot both confirm the same payment.
        pollingJob?.cancel()

        pollingJob = viewModelScope.launch {
            // Attempts run 0 to 9, each after a three-second wait. The first check comes about 3 s
            // after the start and the last about 30 s after it.
            repeat(10) { attempt ->
                delay(3000)
                try {
                    // Check payment status
                    val response = RetrofitClient.getInstance()
                        .checkPaymentStatus(checkLink = checkLink)

                    val responseStr = response.body() ?: ""
                    Log.d("POLLING", "attempt=$attempt response=$responseStr")

                    // Reads the "status" field of a JSON object. If the body is not a JSON object,
                    // the trimmed raw body is used as the status, so a plain-text PAID still
                    // matches.
                    val status = try {
                        val json = JsonParser
                            .parseString(responseStr).asJsonObject
                        json.get("status")?.asString ?: ""
                    } catch (e: Exception) {
                        responseStr.trim()
                    }

                    Log.d("POLLING", "status=$status")

                    if (status.equals("success", ignoreCase = true) ||
                        status.equals("PAID", ignoreCase = true)
                    ) {

                        // Extract order_id from response
                        val orderId = try {
                            // Prefers the order id reported by the status check over the one
                            // stored from createPayment.
                            JsonParser
                                .parseString(responseStr).asJsonObject
                                .get("order_id")?.asString ?: storedOrderId
                        } catch (e: Exception) {
                            storedOrderId
                        }

                        Log.d("POLLING", "✅ SUCCESS → orderId=$orderId amount=$storedAmount")

                        // Confirm payment with the backend
                        try {
                            val confirmResponse = RetrofitClient.getInstance().confirmPayment(
                                token = token,
                                body = PaymentSuccessRequest(
                                    orderId = orderId,
                                    amount  = storedAmount,
                                    status  = "success",
                                    method  = "upi",
                                    userId  = storedUserId
                                )
                            )
                            Log.d("POLLING", "confirmPayment code=${confirmResponse.code()}")
                            Log.d("POLLING", "confirmPayment body=${confirmResponse.body()}")
                            Log.e("POLLING", "confirmPayment error=${confirmResponse.errorBody()?.string()}")

                            // Parse response to get updated balance
                            if (confirmResponse.isSuccessful && confirmResponse.body()?.success == true) {
                                Log.d("POLLING", "✅ Wallet updated → ${confirmResponse.body()?.balance}")
                            } else {
                                // A rejected confirmation ends the whole poll with Error and is
                                // not retried.
                                _state.value = PaymentState.Error("Payment not confirmed. Contact support.")
                                return@launch
                            }
                        } catch (e: Exception) {
                            Log.e("POLLING", "confirmPayment exception: ${e.message}")
                            _state.value = PaymentState.Error("Payment not confirmed. Contact support.")
                            return@launch
                        }

                        // Reached only after the backend confirmed. The return below exits the
                        // coroutine, which ends the repeat loop.
                        _state.value = PaymentState.Success("Payment successful!")
                        return@launch

                    } else if (attempt == 9) {
                        // Only the last attempt turns a non-success status into Error; earlier
                        // attempts simply wait and check again.
                        _state.value = PaymentState.Error("Payment not confirmed. Contact support.")
                    }

                } catch (e: Exception) {
                    Log.e("Polling", "Check failed: ${e.message}")
                    // A failed check is likewise retried, and it becomes Error only on the tenth
                    // attempt.
                    if (attempt == 9) _state.value = PaymentState.Error("Payment not confirmed. Contact support.")
                }
            }
        }
    }

    fun resetState() {
        // The loop is cancelled before Idle is set, so it stops at its next delay or request
        // instead of writing over Idle later.
        pollingJob?.cancel()
        _state.value = PaymentState.Idle
    }
}
