/*
 * Forgot-password or change-password screen: it checks the entered phone number, asks the server
 * to send a verification code, and on success opens VerificationCodeActivity with the phone and
 * type "1". A "type" extra of 1 only swaps the title to the change-password text. The area-code
 * view launches AreaCodeActivity for a result and then shows the returned code. A loading dialog
 * covers the request and is closed in both callbacks.
 */
package com.fenrotix.personal.login.activity

import android.content.Intent
import android.os.Bundle
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.StringUtils
import android.widget.EditText
import com.flyco.roundview.RoundRelativeLayout
import android.widget.TextView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import retrofit2.Response

/**
 * 忘记密码
 */
class ForgetActivity : BaseActivity() {
    private val tv_ps: TextView get() = findViewById(R.id.tv_ps)
    private val round_nex: RoundRelativeLayout get() = findViewById(R.id.round_nex)
    private val et_pas: EditText get() = findViewById(R.id.et_pas)
    private val iv_pas: TextView get() = findViewById(R.id.iv_pas)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_forget)
        super.onCreate(savedInstanceState)
    }

    override fun initLogic() {
        // A missing extra defaults to -1, which leaves the default title.
        if (1 == intent.getIntExtra("type", -1)) {
            tv_ps.text = getString(R.string.changePassworld)
        }
        round_nex.setOnClickListener {
            var phone = et_pas.text.toString()
            // An empty field stops here with a toast, and no request is sent.
            if (StringUtils.isNotEmpty(phone)) {
                // When a phone is already stored, the entered number must match it once the "86"
                // prefix is stripped from both, so "86138…" matches "138…".
                if ( StringUtils.isNotEmpty(AppSpInfo.phone) && phone.removePrefix("86") != AppSpInfo.phone.removePrefix("86")){
                    toast(getString(R.string.pleaseEnterLoginActivity))
                    return@setOnClickListener
                }
                sendPhoneCode(phone)
            } else {
                toast(getString(R.string.phoneNumberCannotBeEmpty))
            }

        }
        iv_pas.setOnClickListener {
            startActivityForResult(Intent(this, AreaCodeActivity::class.java), 100)
        }
    }

    /**
     * Each call builds a new LoginRetrofit. The dialog opened here must be closed in both succes
     * and faile, or it would stay on screen.
     */
    private fun sendPhoneCode(phone: String) {
        showDiaglog()
        val mLoginRetrofit = LoginRetrofit()
        mLoginRetrofit.getPhoneCodeData(phone, "1", "2", object : RetrofitCallBack<LoginModel> {
            override fun succes(response: Response<LoginModel>) {
                closeDiaglog()
                if (response.isSuccessful) {
                    val body = response.body()
                    // Only code "1" counts as sent. Other codes show the server message, and a
                    // null body closes the dialog without a toast.
                    if ("1" == body?.code) {
                        toast(getString(R.string.captchaHasBeenSent))
                        startActivity<VerificationCodeActivity>("phone" to phone, "type" to "1")
                    } else if (body != null) {
                        toast(body.msg)
                    }
                } else {
                    toast(getString(R.string.internalServerError))
                }
            }

            override fun faile() {
                closeDiaglog()
                toast(getString(R.string.requestFailed))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when AreaCodeActivity is left without a selection, so code is null and the
        // view keeps its text. Only the request code and a non-empty code are checked, not
        // resultCode.
        val code = data?.getStringExtra(Constan.CITY_CODE)
        if (requestCode == 100 && StringUtils.isNotEmpty(code)) {
            iv_pas.text = code
        }
    }

    override fun initListener() {
    }
}
