/*
 * Starts the app and holds small shared singletons that other screens read. onCreate sets the
 * signed-in user from a string resource, copies the last GPS fix into HomeActivity.myLocation,
 * points RestClient at the server URL resource, then opens RoutesActivity and finishes.
 * Data.userData and the REST service are lateinit, so both must be set here (or by a test) before
 * any screen reads them. checkIfTrivialAPIErrors shows the server's message in an alert when the
 * flag is the invalid-token flag, and returns whether it did.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.content.Intent
import android.location.*
import android.os.Bundle
import java.util.Locale
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.fixedroutes.RoutesActivity
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.utils.*

class SplashNewActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sign-in stand-in: the access token is a setting.
        Data.userData = UserData(getString(R.string.access_token))
        // getLastKnownLocation returns null when there is no fix, and then myLocation keeps its
        // previous value.
        getSystemService(LocationManager::class.java).getLastKnownLocation("gps")?.let { HomeActivity.myLocation = it }
        // This must run before RoutesActivity starts, because RestClient's service is lateinit and
        // would throw if read first.
        RestClient.setupRestClient(getString(R.string.server_url))
        startActivity(Intent(this, RoutesActivity::class.java))
        // Finishing here takes the splash off the back stack, so Back on the routes screen leaves
        // the app.
        finish()
    }

    companion object {
        fun checkIfTrivialAPIErrors(activity: Activity, jObj: JSONObject, flag: Int, callback: Runnable?): Boolean {
            // The flag is compared by enum position, so INVALID_ACCESS_TOKEN matches 2; a flag of
            // 1 (ACTION_FAILED) returns false and shows no popup.
            val trivial = ApiResponseFlags.INVALID_ACCESS_TOKEN.ordinal == flag
            if (trivial) DialogPopup.alertPopup(activity, "", JSONParser.getServerMessage(jObj))
            return trivial
        }
    }
}

class UserData(val accessToken: String)

object Data {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var userData: UserData
}

object HomeActivity {
    /**
     * Until onCreate finds a fix, this is an empty-provider Location with latitude and longitude
     * 0.0.
     */
    var myLocation = Location("")
}

object HomeUtil {
    fun putDefaultParams(params: HashMap<String, String>) {
        params["device_type"] = "0"
        // Only the language code is sent, for example "en".
        params["locale"] = Locale.getDefault().language
    }
}

object JSONParser {
    /**
     * optString gives an empty string when the reply has no "message" key.
     */
    fun getServerMessage(jObj: JSONObject): String = jObj.optString("message")
}
