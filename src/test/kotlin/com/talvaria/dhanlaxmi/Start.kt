/*
 * Manual run: pays amount (default 100) as customer (default CX0001), opens the link if an order
 * came back, waits for Success or Error, then prints the wallets.
 */
package com.talvaria.dhanlaxmi

import com.talvaria.dhanlaxmi.viewModel.PaymentViewModel.PaymentState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The start: pays -Damount as -Dcustomer
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = Device.pay(System.getProperty("customer", "CX0001"), System.getProperty("amount", "100"))
        if (Device.runUntil(activity) { it !is PaymentState.Idle } is PaymentState.ReadyToPay) {
            println("Payment link opened: " + Device.openStartedLink(activity))
            Device.runUntil(activity) { it is PaymentState.Success || it is PaymentState.Error }
        }
        println("wallets: " + Device.server.wallets)
    }
}
