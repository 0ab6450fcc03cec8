/*
 * Second step of a phone-code login flow. The user types the SMS code, which is checked against
 * the server for the phone number held in the intent. On success the next screen opens with phone,
 * code and type. A 60-second CountDownTimer, started as soon as initLogic runs, locks the resend
 * label. Tapping the label shows a dialog, asks the server for a new code and restarts the
 * countdown only if the server accepts. The single timer field is shared by startTimer and
 * destoryTimer, and destoryTimer is called from both onFinish and onDestroy to re-enable the
 * label.
 */
package com.fenrotix.personal.login.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import android.widget.Toast

import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.utiles.StringUtils

import android.widget.EditText
import com.flyco.roundview.RoundRelativeLayout

import org.jetbrains.anko.startActivity

import retrofit2.Response

class VerificationCodeActivity : BaseActivity() {
    /**
     * Each of these getters calls findViewById on every access instead of caching the view.
     */
    private val round_nex: RoundRelativeLayout get() = findViewById(R.id.round_nex)
    private val et_phone_code: EditText get() = findViewById(R.id.et_phone_code)
    private val tv_again_get_code get() = findViewById<TextView>(R.id.tv_again_get_code)
    private var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_verification_code)
        super.onCreate(savedInstanceState)
    }


    override fun initListener() {
        round_nex.setOnClickListener {
            val etPhoneCode = et_phone_code.text.toString()
            if (StringUtils.isNotEmpty(etPhoneCode)) {
                LoginRetrofit().sendConfimPhoneCode(intent.getStringExtra("phone"), etPhoneCode, object : RetrofitCallBack<LoginModel> {
                    override fun succes(response: Response<LoginModel>) {
                        if (response.isSuccessful) {
                            val body = response.body()
                            // The server signals acceptance with code "1". Any other code shows
                            // the server's msg, and a null body or null msg shows nothing at all.
                            if ("1" == body?.code) {
                                // The next screen gets the code as typed here, together with the
                                // phone and type extras passed through unchanged.
                                startActivity<NewPasWorldActivity>(
                                    "phone" to intent.getStringExtra("phone"),
                                    "code" to etPhoneCode,
                                    "type" to intent.getStringExtra("type")
                                )
                            } else {
                                body?.msg?.let { it1 -> Toast.makeText(this@VerificationCodeActivity, it1, Toast.LENGTH_SHORT).show() }
                            }
                        } else {
                            Toast.makeText(this@VerificationCodeActivity, getString(R.string.internalServerError), Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun faile() {
                        Toast.makeText(this@VerificationCodeActivity, getString(R.string.parsingFailed), Toast.LENGTH_SHORT).show()
                    }

                })
            } else {
                Toast.makeText(this, getString(R.string.verificationCodeMustBeFilled), Toast.LENGTH_SHORT).show()
            }


        }
        // The dialog shown here is closed in both callbacks of sendPhoneCode, so it does not stay
        // open when the request fails.
        tv_again_get_code.setOnClickListener {
            showDiaglog()
            sendPhoneCode()
        }
    }

    override fun initLogic() {
        // The countdown starts on entry, so the resend label is locked for the first 60 seconds on
        // this screen.
        startTimer()

    }

    private fun sendPhoneCode() {
    // The timer restarts only when the server accepted the request; a refused or failed call
    // leaves the button as it was.
    LoginRetrofit().getPhoneCodeData(intent.getStringExtra("phone"),intent.getStringExtra("type"),"2",object : RetrofitCallBack<LoginModel>{
        override fun succes(response: Response<LoginModel>) {
            closeDiaglog()
            if (response.isSuccessful){
                val body = response.body()
                if ("1" != body?.code){
                    body?.msg?.let { it1 -> Toast.makeText(this@VerificationCodeActivity, it1, Toast.LENGTH_SHORT).show() }
                } else {
                    startTimer()
                }

            } else {
                Toast.makeText(this@VerificationCodeActivity, getString(R.string.internalServerError), Toast.LENGTH_SHORT).show()
            }
        }

        override fun faile() {
            closeDiaglog()
            Toast.makeText(this@VerificationCodeActivity, getString(R.string.requestFailed), Toast.LENGTH_SHORT).show()
        }

    })
    }

    // Disables the resend button and counts down 60 seconds before it can be used again
    fun startTimer() {
        tv_again_get_code.isEnabled = false
        // Ticks every 1000 ms for 60000 ms, so the label counts down from about 59s and is
        // restored in onFinish.
        // A countdown already running is replaced, not left ticking.
        timer?.cancel()
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onFinish() {
                destoryTimer()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, e.g. 59400 ms left gives 59 and the label
                // reads "59s".
                tv_again_get_code.text = "${millisUntilFinished / 1000}s"
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so onTick no longer writes to the label of a destroyed screen.
        destoryTimer()
    }

    /**
     * Re-enables the label, restores its text and clears the timer. A second call finds timer
     * already null, so it only resets the label again.
     */
    private fun destoryTimer() {
        tv_again_get_code?.isEnabled = true
        tv_again_get_code?.let {
            it.text = getString(R.string.retrieveTheVerficationCode)
        }
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }
}
