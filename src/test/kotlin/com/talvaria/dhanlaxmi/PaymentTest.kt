/*
 * Robolectric tests of the payment flow through Device. They cover order creation and a zero
 * amount, the confirmation of a paid order and its wallet credit, the not-confirmed outcome for
 * unpaid or unreachable checks, and Cancel. Each test uses its own customer id. The wallet
 * assertions expect the numeric part as key, so CX0042 is credited at wallets[42].
 */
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
        // The opened intent must carry exactly the order's paymentUrl.
        assertEquals(result.paymentUrl, shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(PaymentState.Error("Enter an amount above zero"), ready("CX0002", "0").viewModel.state.value)
    }

    private val notConfirmed = PaymentState.Error("Payment not confirmed. Contact support.")

    @Test
    fun paidOrderIsConfirmedAndCreditsTheWalletOrShowsRefusal() {
        val activity = ready("CX0042")
        // Fetching the link hits the server's /pay/ path, which marks the order paid, so the check
        // can report SUCCESS.
        Device.openStartedLink(activity)
        assertEquals(PaymentState.Success("Payment successful!"), Device.runUntil(activity) { it is PaymentState.Success })
        // 250 is ready's default amount, which is expected as the new balance of wallet 42.
        assertEquals(250, Device.server.wallets[42])
        // After a refused Pay, the open order's confirmation is refused
        val refused = ready("CX0045").apply { amount.setText("0"); pay.performClick() }
        Device.openStartedLink(refused)
        assertEquals(notConfirmed, Device.runUntil(refused) { it is PaymentState.Success || it == notConfirmed })
    }

    @Test
    fun unpaidOrUncheckableOrderEndsNotConfirmed() {
        assertEquals(notConfirmed, Device.runUntil(ready("CX0043")) { it is PaymentState.Error })
        // Polling is restarted on a localhost port-1 link; this too must end not confirmed.
        val unreachable = ready("CX0046").apply { viewModel.startPolling("http://localhost:1/", "token") }
        assertEquals(notConfirmed, Device.runUntil(unreachable) { it is PaymentState.Error })
    }

    @Test
    fun cancelResetsAndStopsPolling() {
        val activity = ready("CX0044")
        activity.cancel.performClick()
        // The order is paid only after Cancel, so no confirmation may follow.
        Device.openStartedLink(activity)
        // The predicate never holds, so this runs all 400 steps and returns the final state, which
        // must still be Idle.
        assertEquals(PaymentState.Idle, Device.runUntil(activity, seconds = 40) { false })
        assertNull(Device.server.wallets[44])
    }
}
