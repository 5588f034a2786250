/*
 * Robolectric tests that walk the driver flow from splash to routes, route home and OTP. They also
 * check how the routes screen handles each kind of reply from a local HTTP server, and check the
 * OTP screen when no rider is given. waitFor runs the main looper and polls, because Retrofit
 * replies arrive from background threads. acceptOtp types digits into the PIN boxes, taps accept
 * and returns the latest toast. routesWith resets the shared RestClient endpoint and Data.userData
 * before opening a routes screen, so each case starts with its own server.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.content.Intent
import android.location.*
import android.net.ConnectivityManager
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import product.clicklabs.jugnoo.driver.fixedroutes.*
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.*

@RunWith(RobolectricTestRunner::class)
class FixedRoutesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(done: () -> Boolean) {
        // Up to 100 rounds with 50 ms sleeps gives about five seconds; on timeout the latest
        // alert's message becomes the failure text.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail(alert())
    }

    // Gives "null" when no alert dialog has been shown.
    private fun alert() = "${ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message }}"

    private fun <T : Activity> open(type: Class<T>, intent: Intent?) = Robolectric.buildActivity(type, intent).setup().get()

    // innerText joins the visible texts with spaces; printing it shows each screen in the test
    // log.
    private fun show(screen: Activity) = ShadowView.innerText(screen.window.decorView).also { println("${screen.localClassName}: $it") }

    private fun acceptOtp(otp: Activity, digits: String): String? {
        // Digit i goes into box i; an empty string types nothing, so accept is tapped with all
        // boxes empty.
        digits.forEachIndexed { i, digit -> (otp.findViewById<ViewGroup>(R.id.llEditText).getChildAt(i) as EditText).setText("$digit") }
        otp.findViewById<View>(R.id.shuttle_request_btn_accept).performClick()
        // This is the latest toast overall, so it can be left over from an earlier tap if this tap
        // shows none.
        return ShadowToast.getTextOfLatestToast()
    }

    // atHome gives the home's result code.
    private fun openRoute(routes: RoutesActivity, row: Int, atHome: (Intent) -> Int) {
        val list = routes.findViewById<RecyclerView>(R.id.rvRoutes)
        // Tapping a row goes through the adapter's listener, which starts the route home screen.
        list.getChildAt(row).performClick()
        val home = shadowOf(routes).nextStartedActivity
        assertEquals(FixedRouteHomeActivity::class.java.name, home.component?.className)
        val shown = list.adapter
        // The result is fed back to the routes screen, which the test expects to reload and set a
        // new adapter; waitFor watches for that new instance.
        shadowOf(routes).receiveResult(home, atHome(home), null)
        waitFor { list.adapter != shown }
        show(routes)
    }

    // The README's start.
    @Test
    fun driverWalksARouteThroughItsOtp() {
        // A distinct latitude lets the test confirm that the splash copies the fix.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation("gps", Location("").apply { latitude = 3.0 })
        val splash = open(SplashNewActivity::class.java, null)
        assertEquals(3.0, HomeActivity.myLocation.latitude, 0.0)
        val toRoutes = shadowOf(splash).nextStartedActivity
        assertEquals(RoutesActivity::class.java.name, toRoutes.component?.className)
        val routes = open(RoutesActivity::class.java, toRoutes)
        waitFor { show(routes) == "Routes Select a route Morning Loop Airport Express" }
        openRoute(routes, 0) {
            val home = open(FixedRouteHomeActivity::class.java, it)
            assertEquals("Morning Loop Bus Stand: Asha Bus Stand: Ravi City Mall: Meera", show(home))
            home.findViewById<ViewGroup>(R.id.llRiders).getChildAt(2).performClick()
            val otpIntent = shadowOf(home).nextStartedActivity
            assertEquals(ShuttleOTPActivity::class.java.name, otpIntent.component?.className)
            val otp = open(ShuttleOTPActivity::class.java, otpIntent)
            show(otp)
            // Empty boxes give the prompt toast, "4561" is rejected, and "4562" is accepted.
            assertEquals("Please enter OTP of customer", acceptOtp(otp, ""))
            assertEquals("Invalid OTP", acceptOtp(otp, "4561"))
            acceptOtp(otp, "4562")
            val stop = (it.getSerializableExtra("route") as Routes).stops[0]
            // The OTP result must carry the stop, its second rider, status 1 and the typed OTP.
            assertEquals(listOf(stop, stop.riders[1], 1, "4562"), listOf("stop", "rider", "engagement_status", "otp").map { shadowOf(otp).resultIntent.extras?.get(it) })
            // Handing the OTP result to the home screen should finish it, and its result code
            // becomes the value that openRoute passes back to the routes screen.
            shadowOf(home).receiveResult(otpIntent, shadowOf(otp).resultCode, null)
            assertTrue(home.isFinishing)
            shadowOf(home).resultCode
        }
        routes.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(routes.isFinishing)
    }

    private fun routesWith(reply: String): RoutesActivity {
        // Port 0 lets the system pick a free port; every path answers 200 with the same body.
        val server = HttpServer.create(InetSocketAddress(0), 0)
        // A length of 0 makes the response chunked, and closing the body stream ends it.
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { it.write(reply.toByteArray()) } }
        server.start()
        RestClient.setupRestClient("http://localhost:${server.address.port}")
        Data.userData = UserData("driver-1")
        return open(RoutesActivity::class.java, null)
    }

    @Test
    fun routesOpenAndReloadOrShowWhatWentWrong() {
        val routes = routesWith("""{"routes":[{"name":"Loop"},{"name":"Express"}]}""")
        waitFor { show(routes) == "Routes Select a route Loop Express" }
        openRoute(routes, 1) {
            assertEquals("Express", (it.getSerializableExtra("route") as Routes).name)
            Activity.RESULT_OK
        }
        // An empty routes list should show the no-routes view.
        routesWith("""{"routes":[]}""").run { waitFor { findViewById<View>(R.id.tvNoRoutes).isShown } }
        // Flag 1 (ACTION_FAILED) and flag 2 (INVALID_ACCESS_TOKEN) should both show the server's
        // message in an alert.
        routesWith("""{"flag":1,"message":"No duty"}""")
        waitFor { alert() == "No duty" }
        routesWith("""{"flag":2,"message":"Signed out"}""")
        waitFor { alert() == "Signed out" }
        // No server is started on this port, so the request fails and the connection-lost alert is
        // expected.
        RestClient.setupRestClient("http://localhost:1")
        open(RoutesActivity::class.java, null)
        waitFor { alert() == "Connection lost. Please try again later." }
        // With no active network, isOnline is false and the alert appears at once, so no waitFor
        // is needed.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open(RoutesActivity::class.java, null)
        assertEquals("Check your internet connection.", alert())
    }

    // A stop extra with no rider should make accept show the generic error toast.
    @Test
    fun otpWithoutARiderIsAnError() = assertEquals("Some error occurred. Please retry",
        acceptOtp(open(ShuttleOTPActivity::class.java, Intent().putExtra("stop", Stops("Mall", listOf()))), ""))
}
