/*
 * Shared helpers: a base activity, view scaling, font loading, a connectivity check, loading
 * dialogs and alerts, a status bar colour setter, a toast helper, and an OTP taken from an
 * engagement id.
 */
package product.clicklabs.jugnoo.driver.utils

import android.app.*
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.util.TypedValue
import android.view.*
import android.widget.*
import androidx.fragment.app.FragmentActivity

open class BaseFragmentActivity : FragmentActivity()

class ASSL(activity: Activity, root: View, designHeight: Int, designWidth: Int, keepAspect: Boolean) {
    /**
     * The scale comes from width alone, for example 1080 screen pixels over a 720 design width
     * gives 1.5.
     */
    private val x = activity.resources.displayMetrics.widthPixels / designWidth.toFloat()

    /**
     * Scaling runs in the constructor, so the root must already be inflated and its children
     * added.
     */
    init { scale(root) }

    private fun scale(view: View) {
        // Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left as they
        // are, and a width of 100 becomes 150 at scale 1.5.
        view.layoutParams?.run {
            if (width > 0) width = (width * x).toInt()
            if (height > 0) height = (height * x).toInt()
        }
        // textSize is in pixels, so the scaled value is set back in pixels to avoid a second
        // density conversion.
        if (view is TextView) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize * x)
        // Recurses so every descendant of the root is scaled once.
        if (view is ViewGroup) for (i in 0 until view.childCount) scale(view.getChildAt(i))
    }
}

object Fonts {
    fun mavenMedium(context: Context): Typeface = Typeface.createFromAsset(context.assets, "fonts/maven_medium.ttf")
}

object AppStatus {
    fun getInstance(context: Context) = this

    /**
     * Returns false when there is no active network, because the null-safe chain then yields null.
     */
    fun isOnline(context: Context) = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
}

object DialogPopup {
    /**
     * Holds only the latest dialog; a second show replaces the reference, so dismiss closes just
     * the newest one.
     */
    private var loadingDialog: Dialog? = null

    fun showLoadingDialog(activity: Activity, message: String) {
        loadingDialog = ProgressDialog.show(activity, "", message)
    }

    fun dismissLoadingDialog() = loadingDialog?.dismiss()

    fun alertPopup(activity: Activity, title: String, message: String) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show()
    }
}

object Utils {
    fun setStatusBarColor(colorRes: Int, activity: Activity) {
        activity.window.statusBarColor = activity.getColor(colorRes)
    }

    fun showToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * Returns the last four characters: "12345" gives "2345", and a shorter string is returned whole.
 */
fun getOtpFromEngagementId(engagementId: String) = engagementId.takeLast(4)
