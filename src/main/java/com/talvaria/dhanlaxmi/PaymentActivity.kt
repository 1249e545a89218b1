/*
 * Builds the payment screen in code, passes taps to PaymentViewModel, and renders its state flow
 * as status text. Pay sends the token and the parsed amount. When the state becomes ReadyToPay,
 * the screen opens the payment URL and asks the model to poll the check link with the same token.
 * The collector runs in MainScope, so it lives from onCreate until onDestroy cancels it.
 */
package com.talvaria.dhanlaxmi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.talvaria.dhanlaxmi.viewModel.PaymentViewModel
import com.talvaria.dhanlaxmi.viewModel.PaymentViewModel.PaymentState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

// The payment screen; its caller hands on "customer_id" and "token"
class PaymentActivity : Activity() {

    private val scope = MainScope()
    /**
     * This is a plain field, so every activity instance builds its own view model.
     */
    val viewModel = PaymentViewModel()
    /**
     * The views are public so that tests can type and click; touching them before onCreate throws.
     */
    lateinit var amount: EditText
    lateinit var pay: Button
    lateinit var cancel: Button
    lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the caller passes no token, an empty string is sent instead.
        val token = intent.getStringExtra("token") ?: ""
        viewModel.setUserId(intent.getStringExtra("customer_id"))

        amount = EditText(this).apply { hint = "Amount" }
        pay = Button(this).apply { text = "Pay" }
        cancel = Button(this).apply { text = "Cancel" }
        status = TextView(this)
        // Text that is not a number, such as "" or "12a", is sent as 0 rather than throwing.
        pay.setOnClickListener { viewModel.createPayment(token, amount.text.toString().toIntOrNull() ?: 0) }
        cancel.setOnClickListener { viewModel.resetState() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(amount, pay, cancel, status).forEach(::addView)
        })

        scope.launch {
            viewModel.state.collect { state ->
                status.text = when (state) {
                    PaymentState.Idle -> "Enter an amount"
                    PaymentState.Loading -> "Loading…"
                    is PaymentState.ReadyToPay -> "Waiting for payment of order ${state.result.orderId}"
                    is PaymentState.Success -> state.message
                    is PaymentState.Error -> state.message
                }
                if (state is PaymentState.ReadyToPay) {
                    // ACTION_VIEW lets any app that handles the link open it; the screen itself
                    // only waits for the polling result.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(state.result.paymentUrl)))
                    viewModel.startPolling(state.result.checkLink, token)
                }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        viewModel.resetState()
        super.onDestroy()
    }
}
