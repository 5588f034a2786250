/*
 * Shows the driver the list of fixed routes for their current location and opens a chosen route.
 * onResume calls routesApi, so the list is fetched again every time the screen comes to the
 * foreground, including the first time after onCreate. routesApi sends the access token and
 * HomeActivity's last known location to the server. On success it either hands the routes to
 * setRecyclerView or shows the empty-state text. Tapping a route starts FixedRouteHomeActivity for
 * a result, and an OK result triggers another fetch.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.SplashNewActivity
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.fixedroutes.adapter.RoutesOptionAdapter
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Routes
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.RoutesData
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

// Request code for opening a selected route; an OK result reloads the routes.
private const val REQUEST_CODE = 1012

class RoutesActivity : BaseFragmentActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.backBtn->{
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routes)
        ASSL(this, findViewById<ConstraintLayout>(R.id.clRoutes), 1134, 720, false)
        setToolbar()
    }

    /**
     * Only an OK result for REQUEST_CODE reloads here; other results are ignored, though onResume
     * still refetches when this screen returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                REQUEST_CODE->{
                    routesApi()
                }
            }
        }
    }

    /**
     * If the device is offline, nothing is sent and no loading dialog is shown. Otherwise the
     * typed RoutesData supplies the list, while the raw body is parsed again as JSON for the flag
     * and message.
     */
    private fun routesApi() {
        if (AppStatus.getInstance(this@RoutesActivity).isOnline(this@RoutesActivity)) {
            DialogPopup.showLoadingDialog(this@RoutesActivity, "")
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["latitude"] = HomeActivity.myLocation.latitude.toString()
            params["longitude"] = HomeActivity.myLocation.longitude.toString()
            HomeUtil.putDefaultParams(params)
            RestClient.getApiServices().getRoutes(params, object : Callback<RoutesData> {
                override fun success(routesData: RoutesData, response: Response) {
                    DialogPopup.dismissLoadingDialog()
                    try {
                        // This assumes the body is a TypedByteArray; any other body type throws,
                        // and the catch below turns that into the generic connection-lost popup.
                        val jsonString = String((response.body as TypedByteArray).bytes)
                        val jObj = JSONObject(jsonString)
                        // A response without a "flag" key is treated as ACTION_COMPLETE, so its
                        // routes are shown.
                        var flag = ApiResponseFlags.ACTION_COMPLETE.ordinal
                        if (jObj.has("flag")) {
                            flag = jObj.getInt("flag")
                        }
                        val message = JSONParser.getServerMessage(jObj)
                        // When the shared trivial-error check reports true, it has already dealt
                        // with the response, and this callback shows nothing more.
                        if (!SplashNewActivity.checkIfTrivialAPIErrors(this@RoutesActivity, jObj, flag, null)) {
                            if (ApiResponseFlags.ACTION_FAILED.ordinal == flag) {
                                DialogPopup.alertPopup(this@RoutesActivity, "", message)
                            } else if (ApiResponseFlags.ACTION_COMPLETE.ordinal == flag) {
                                // A null list and an empty list are handled the same way: the
                                // no-routes text is shown, and the heading and list are hidden.
                                if ((routesData.routes != null) && !routesData.routes.isEmpty()) {
                                    findViewById<AppCompatTextView>(R.id.tvNoRoutes).visibility = View.GONE
                                    findViewById<AppCompatTextView>(R.id.tvRoutesHeading).visibility = View.VISIBLE
                                    // The cast needs the parsed list to be an ArrayList; another
                                    // List type throws and ends in the catch below.
                                    setRecyclerView(routesData.routes as ArrayList<Routes>)
                                } else {
                                    findViewById<AppCompatTextView>(R.id.tvNoRoutes).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.tvRoutesHeading).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.rvRoutes).visibility = View.GONE
                                }
                            } else {
                                DialogPopup.alertPopup(this@RoutesActivity, "", message)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        DialogPopup.alertPopup(this@RoutesActivity, "", "Connection lost. Please try again later.")
                        // The dialog is dismissed again here because the exception may have been
                        // thrown before the dismiss at the top ran.
                        DialogPopup.dismissLoadingDialog()
                    }

                }

                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()
                    DialogPopup.alertPopup(this@RoutesActivity, "", "Connection lost. Please try again later.")
                }
            })
        } else {
            DialogPopup.alertPopup(this@RoutesActivity, "", "Check your internet connection.")
        }
    }

    private fun setToolbar() {
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).text = getString(R.string.routes_screen_tv_title_routes)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).typeface = Fonts.mavenMedium(this@RoutesActivity)
    }

    /**
     * Each successful load builds a new layout manager and adapter, replacing the previous ones
     * instead of updating them.
     */
    private fun setRecyclerView(routes: ArrayList<Routes>) {
        findViewById<RecyclerView>(R.id.rvRoutes).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvRoutes).layoutManager = LinearLayoutManager(
            this@RoutesActivity
        )
        val routeSelectListener = object : RoutesOptionAdapter.RouteSelectListener{
            override fun onRouteSelected(route: Routes) {
                // The route screen is opened as ACCEPTED and online (startOffline = false), and
                // its result comes back through onActivityResult under REQUEST_CODE.
                startActivityForResult(
                    FixedRouteHomeActivity.callingIntent(
                        this@RoutesActivity,
                        route,
                        ShuttleRideStatus.ACCEPTED.type,
                        startOffline = false
                    ),
                    REQUEST_CODE
                )
            }
        }
        val routeAdapter = RoutesOptionAdapter(routeSelectListener)
        findViewById<RecyclerView>(R.id.rvRoutes).adapter = routeAdapter
        routeAdapter.setList(routes)
    }

    override fun onResume() {
        super.onResume()
        routesApi()
    }
}
