package com.talvaria.dhanlaxmi

import com.talvaria.dhanlaxmi.viewModel.PaymentViewModel.PaymentState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private fun ready(customerId: String, amount: String = "250") =
        Device.pay(customerId, amount).also { Device.runUntil(it) { state -> state !is PaymentState.Idle } }

    @Test
    fun payCreatesOrderOrShowsWhyNot() {
        val activity = ready("CX0001")
        val result = (activity.viewModel.state.value as PaymentState.ReadyToPay).result
        assertEquals(result.paymentUrl, shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("Waiting for payment of order ${result.orderId}", "${activity.status.text}")
        assertEquals(PaymentState.Error("Enter an amount above zero"), ready("CX0002", "0").viewModel.state.value)
    }

    @Test
    fun paidOrderIsConfirmedAndCreditsTheWallet() {
        val activity = ready("CX0042")
        Device.openStartedLink(activity)
        assertEquals(PaymentState.Success("Payment successful!"), Device.runUntil(activity) { it is PaymentState.Success })
        assertEquals(250, Device.server.wallets[42])
    }

    @Test
    fun unpaidOrderEndsNotConfirmed() {
        val activity = ready("CX0043")
        assertEquals(PaymentState.Error("Payment not confirmed. Contact support."), Device.runUntil(activity) { it is PaymentState.Error })
    }

    @Test
    fun cancelResetsAndStopsPolling() {
        val activity = ready("CX0044")
        activity.cancel.performClick()
        Device.openStartedLink(activity)
        assertEquals(PaymentState.Idle, Device.runUntil(activity, seconds = 40) { false })
        assertNull(Device.server.wallets[44])
    }
}
