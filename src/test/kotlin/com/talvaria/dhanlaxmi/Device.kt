package com.talvaria.dhanlaxmi

import android.content.Intent
import android.os.Looper
import com.talvaria.dhanlaxmi.viewModel.PaymentViewModel.PaymentState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.net.URL
import java.time.Duration

// The phone around the app: it starts the stub backend, opens the payment screen, types an amount and
// clicks Pay, opens the link the app starts as a UPI app would, and runs the main looper
object Device {
    val server = StubServer().also { System.setProperty("dhanlaxmi.baseUrl", it.url) }
    private var shown = ""

    fun pay(customerId: String, amount: String): PaymentActivity {
        val intent = Intent().putExtra("customer_id", customerId).putExtra("token", "token")
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        activity.amount.setText(amount)
        activity.pay.performClick()
        return activity
    }

    fun openStartedLink(activity: PaymentActivity) = URL(shadowOf(activity).nextStartedActivity.dataString).readText()

    // Runs the looper, 100 ms of its clock a step, till done or the seconds are up; prints each new screen
    fun runUntil(activity: PaymentActivity, seconds: Int = 60, done: (PaymentState) -> Boolean): PaymentState {
        repeat(seconds * 10) {
            "${activity.status.text}".let { if (it != shown) println("screen: $it"); shown = it }
            if (done(activity.viewModel.state.value)) return activity.viewModel.state.value
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        return activity.viewModel.state.value
    }
}
