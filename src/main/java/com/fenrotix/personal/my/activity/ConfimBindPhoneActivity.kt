/*
 * Confirms a phone-number change with an SMS code and lets the user ask for that code again.
 * Tapping the next button sends three values through LoginRetrofit: the phone stored in AppSpInfo,
 * the new phone from the "phone" intent extra, and the typed code. A reply code of "1" saves the
 * new phone and posts a LoginStateEvent. A successful resend starts a 60-second countdown in
 * timer. The link stays disabled during the countdown, and only destoryTimer enables it again.
 */
package com.fenrotix.personal.my.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.StringUtils
import android.widget.EditText
import com.flyco.roundview.RoundRelativeLayout
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class ConfimBindPhoneActivity : BaseActivity() {
    /**
     * Each of these getters runs findViewById on every access and holds no reference, so they only
     * work once the layout is set.
     */
    private val round_nex: RoundRelativeLayout get() = findViewById(R.id.round_nex)
    private val et_phone_code: EditText get() = findViewById(R.id.et_phone_code)
    private val tv_again_get_code get() = findViewById<TextView>(R.id.tv_again_get_code)

    /**
     * Null until a code is sent successfully, and destoryTimer sets it back to null.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so any view lookup that the base class's
        // onCreate triggers finds these views.
        setContentView(R.layout.activity_confim_bind_phone)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        round_nex.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var phoneCode = et_phone_code.text.toString()
                // An empty code gets a toast and no request is made.
                if (StringUtils.isNotEmpty(phoneCode)) {
                    LoginRetrofit().sendStartChangePhone(AppSpInfo.phone, intent.getStringExtra("phone"), phoneCode, object : RetrofitCallBack<LoginModel> {

                        override fun faile() {
                            Toast.makeText(this@ConfimBindPhoneActivity,getString(R.string.requestFailed), Toast.LENGTH_SHORT).show()
                        }

                        override fun succes(response: Response<LoginModel>) {
                            if (response.isSuccessful) {
                                var data = response.body()
                                // Only a body code of "1" counts as success. Any other code with a
                                // body shows the server's msg, and a null body shows nothing.
                                if ("1".equals(data?.code)) {
                                    // The stored phone is overwritten only after the server
                                    // accepts the code. The activity is not finished here.
                                    AppSpInfo.phone = intent.getStringExtra("phone")
                                    var event = LoginStateEvent()
                                    event.type = "1"
                                    EventBus.getDefault().post(event)
                                } else if (data != null) {
                                    Toast.makeText(this@ConfimBindPhoneActivity, data.msg, Toast.LENGTH_SHORT).show()
                                }
                            }else{
                                Toast.makeText(this@ConfimBindPhoneActivity,getString(R.string.internalServerError), Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                } else {
                    Toast.makeText(this@ConfimBindPhoneActivity, getString(R.string.verificationCodeMustBeFilled), Toast.LENGTH_SHORT).show()
                }
            }
        })
        tv_again_get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both callbacks of sendPhoneCode close the dialog opened here.
                showDiaglog()
                sendPhoneCode()
            }
        })
    }

    private fun sendPhoneCode() {
        // The phone and "type" come from the launching intent, and "2" is passed as a fixed third
        // argument.
        LoginRetrofit().getPhoneCodeData(intent.getStringExtra("phone"), intent.getStringExtra("type"), "2", object : RetrofitCallBack<LoginModel> {

            override fun faile() {
                closeDiaglog()
                Toast.makeText(this@ConfimBindPhoneActivity,getString(R.string.requestFailed), Toast.LENGTH_SHORT).show()
            }

            override fun succes(response: Response<LoginModel>) {
                closeDiaglog()
                if (response.isSuccessful) {
                    var data = response.body()
                    if ("1".equals(data?.code)) {
                        // The countdown starts only once the server confirms the send, so a failed
                        // request leaves the link enabled for another try.
                        startTimer()
                        Toast.makeText(this@ConfimBindPhoneActivity,getString(R.string.captchaHasBeenSent), Toast.LENGTH_SHORT).show()
                    } else if (data != null) {
                        Toast.makeText(this@ConfimBindPhoneActivity, data?.msg, Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(this@ConfimBindPhoneActivity,getString(R.string.internalServerError), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun startTimer() {
        tv_again_get_code.setEnabled(false)
        // A countdown already running is replaced, not left ticking.
        timer?.cancel()
        timer = object : CountDownTimer(60000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 45300 ms left shows "45s".
                var i = (millisUntilFinished / 1000).toInt()
                tv_again_get_code.setText("${i}s")
            }

            override fun onFinish() {
                // Uses the shared cleanup path, which enables the link again and restores its
                // label when the 60 seconds run out.
                destoryTimer()
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a countdown that is still running, so its ticks no longer update this destroyed
        // screen's views.
        destoryTimer()
    }

    /**
     * Calling this again has no further effect on timer: once it is null, only the link's state
     * and label are reset.
     */
    private fun destoryTimer() {
        if (tv_again_get_code != null) {
            tv_again_get_code?.setEnabled(true)
        }
        if (tv_again_get_code != null) {
            tv_again_get_code.setText(getString(R.string.retrieveTheVerficationCode))
        }
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    override fun initLogic() {

    }
}
