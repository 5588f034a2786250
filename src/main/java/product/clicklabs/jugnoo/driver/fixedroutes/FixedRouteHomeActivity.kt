/*
 * Shows one route, passed in the intent, as a list with one row per rider. Tapping a row opens
 * ShuttleOTPActivity for that stop and rider, passing along the incoming "status" extra with
 * request code 1. When that screen returns RESULT_OK, this screen sets RESULT_OK itself and
 * finishes, so success travels back to the screen that opened it. callingIntent is the way to
 * build the launching intent with the route and status extras.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.content.*
import android.os.Bundle
import android.view.View
import android.widget.*
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity

class FixedRouteHomeActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fixed_route_home)
        // The cast throws if the "route" extra is missing or is not a Routes.
        val route = intent.getSerializableExtra("route") as Routes
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title).text = route.name
        val llRiders = findViewById<LinearLayout>(R.id.llRiders)
        // Rows are flattened in stop order: stop A with riders x and y, then stop B with rider z,
        // gives "A: x", "A: y", "B: z".
        for (stop in route.stops) for (rider in stop.riders) {
            val row = layoutInflater.inflate(android.R.layout.simple_list_item_1, llRiders, false) as TextView
            row.text = "${stop.name}: ${rider.name}"
            row.setOnClickListener {
                // Status is read from the intent at click time and defaults to 0 when absent.
                startActivityForResult(ShuttleOTPActivity.createIntent(this, stop, rider, intent.getIntExtra("status", 0)), 1)
            }
            llRiders.addView(row)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the OTP screen being closed with Back, leaves this screen
        // open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        fun callingIntent(context: Context, route: Routes, status: Int, startOffline: Boolean): Intent =
            Intent(context, FixedRouteHomeActivity::class.java).putExtra("route", route).putExtra("status", status)
                .putExtra("start_offline", startOffline)
    }
}
