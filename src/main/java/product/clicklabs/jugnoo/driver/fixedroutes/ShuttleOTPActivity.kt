/*
 * Checks the OTP a driver types for one rider at one stop and, on a match, returns the stop,
 * rider, engagement status and OTP to the caller with RESULT_OK. createIntent writes the "stop",
 * "rider" and "engagement_status" extras that parseIntentData reads, so the keys in both places
 * must stay the same. PinEditTextLayout's callback keeps otpInput current, and the accept button
 * reads it. That check compares the input with the value getOtpFromEngagementId gives for the
 * rider's engagement id.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Stops
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.getOtpFromEngagementId
import product.clicklabs.jugnoo.driver.widgets.PinEditTextLayout

class ShuttleOTPActivity:BaseFragmentActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.backBtn->{
                finish()
            }
        }
    }

    private var pinEditTextLayout: PinEditTextLayout? = null
    private var stop: Stops? = null
    private var rider: Riders? = null
    /**
     * This is used only when the launching intent has no "engagement_status" extra.
     */
    private var engagementStatus: Int = ShuttleRideStatus.STARTED.type
    /**
     * Empty until the pin layout's callback first fires, so pressing accept before typing shows
     * the enter-OTP toast.
     */
    private var otpInput:String =""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuttle_otp)
        Utils.setStatusBarColor(R.color.white, this)
        parseIntentData(intent)
        setToolbar()
        setOtpEditText()
        setClickListeners()
    }

    /**
     * Missing extras leave stop or rider null; the accept button then shows a retry toast instead
     * of crashing.
     */
    private fun parseIntentData(intent: Intent) {
        stop = intent.getSerializableExtra("stop") as Stops?
        rider = intent.getSerializableExtra("rider") as Riders?
        engagementStatus = intent.getIntExtra("engagement_status", engagementStatus)
    }

    private fun setToolbar(){
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).text = getString(R.string.shuttle_otp_screen_tv_enter_otp)
        findViewById<RelativeLayout>(R.id.topRl).findViewById<AppCompatTextView>(R.id.title).typeface = Fonts.mavenMedium(this)
    }
    private fun setOtpEditText() {
        // Every change to the pin boxes overwrites otpInput; the callback's second argument is
        // ignored.
        pinEditTextLayout = PinEditTextLayout(findViewById<LinearLayout>(R.id.llEditText)) { otp, _ ->
            this@ShuttleOTPActivity.otpInput = otp
        }
        pinEditTextLayout?.typeface = Fonts.mavenMedium(this)
        // Focus is requested 200 ms later through the view's message queue, after onCreate has
        // returned, rather than immediately.
        findViewById<LinearLayout>(R.id.llEditText).postDelayed({
            pinEditTextLayout?.requestFocus()
        }, 200)
    }
    private fun setClickListeners(){
        findViewById<Button>(R.id.shuttle_request_btn_accept).setOnClickListener {
            // The checks run in this order: both extras present, then non-empty input, then an OTP
            // match. Each failure shows its own toast and keeps the screen open.
            if(stop!=null && rider!=null){
                if(TextUtils.isEmpty(otpInput)){
                    Utils.showToast(
                        this,
                        getString(R.string.shuttle_otp_screen_tv_please_enter_otp_of_customer)
                    )
                    return@setOnClickListener
                }
                // The comparison ignores case, so input that differs from the derived OTP only in
                // letter case is accepted.
                if(getOtpFromEngagementId(rider!!.engagementId.toString()).equals(otpInput,
                    true)){
                    val intent = Intent()
                    intent.putExtra("stop",this.stop)
                    intent.putExtra("rider",this.rider)
                    intent.putExtra("engagement_status", this.engagementStatus)
                    // Along with the three launch extras, the entered "otp" is returned so the
                    // caller gets everything in one Intent.
                    intent.putExtra("otp",otpInput)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }else{
                    Utils.showToast(
                        this,
                        getString(R.string.shuttle_otp_screen_tv_invalid_otp)
                    )
                    return@setOnClickListener
                }
            }else{
                Utils.showToast(
                    this,
                    getString(R.string.alert_some_error_occurred_please_retry)
                )
                return@setOnClickListener
            }
        }
    }

    companion object {
        /**
         * Builds the launch Intent; callers should start it for a result, because success is
         * reported only through setResult.
         */
        fun createIntent(
            context: Context,
            stop: Stops,
            rider: Riders,
            engagementStatus: Int
        ): Intent {
            val intent = Intent(context, ShuttleOTPActivity::class.java)
            intent.putExtra("stop",stop)
            intent.putExtra("rider",rider)
            intent.putExtra("engagement_status",engagementStatus)
            return intent
        }
    }
}
