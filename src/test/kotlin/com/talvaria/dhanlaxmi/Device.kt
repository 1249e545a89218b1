/*
 * Test helper that points the dhanlaxmi.baseUrl property at a local StubServer when Device is
 * first touched, which happens before any activity creates the client. It builds a PaymentActivity
 * with a customer id and token, types an amount and presses Pay, then steps the main looper until
 * a state predicate holds.
 */
package com.talvaria.dhanlaxmi

import android.content.Intent
import android.os.Looper
import com.talvaria.dhanlaxmi.viewModel.PaymentViewModel.PaymentState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.net.URL
import java.time.Duration

// The phone: it opens the payment screen against the stub and pays, and opens links as a UPI app
object Device {
    val server = StubServer().also { System.setProperty("dhanlaxmi.baseUrl", it.url) }
    /**
     * Holds the last printed text, so each screen is printed only once.
     */
    private var shown = ""

    fun pay(customerId: String, amount: String): PaymentActivity {
        val intent = Intent().putExtra("customer_id", customerId).putExtra("token", "token")
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        activity.amount.setText(amount)
        activity.pay.performClick()
        return activity
    }

    /**
     * Each call takes one started intent off the queue and fetches its data URI.
     */
    fun openStartedLink(activity: PaymentActivity) = URL(shadowOf(activity).nextStartedActivity.dataString).readText()

    // Runs the looper till done; prints each new screen
    fun runUntil(activity: PaymentActivity, seconds: Int = 60, done: (PaymentState) -> Boolean): PaymentState {
        // Each step advances the looper clock 100 ms: seconds=60 gives 600 steps.
        repeat(seconds * 10) {
            "${activity.status.text}".let { if (it != shown) println("screen: $it"); shown = it }
            if (done(activity.viewModel.state.value)) return activity.viewModel.state.value
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        // Returns the last state even if done never held, so callers must check it.
        return activity.viewModel.state.value
    }
}
