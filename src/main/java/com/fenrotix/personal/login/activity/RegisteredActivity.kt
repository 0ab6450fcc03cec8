/*
 * Asks for a phone number, requests a verification code for it, and on success opens
 * VerificationCodeActivity with that phone and type "2". Tapping the area-code view opens
 * AreaCodeActivity for a result with request code 100, and a returned CITY_CODE string replaces
 * that view's text. The click handler shows the progress dialog before sendPhoneCode, and both of
 * its callbacks close it.
 */
package com.fenrotix.personal.login.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.douban.kt.api.RetrofitCallBack
import com.flyco.roundview.RoundRelativeLayout
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.utiles.StringUtils
import android.widget.EditText
import android.widget.TextView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import retrofit2.Response

class RegisteredActivity : BaseActivity() {
    /**
     * Despite the ids, et_pas holds the phone number and iv_pas is the TextView that shows the
     * chosen area code.
     */
    private val et_pas: EditText get() = findViewById(R.id.et_pas)
    private val iv_pas: TextView get() = findViewById(R.id.iv_pas)
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_registered)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        findViewById<RoundRelativeLayout>(R.id.round_nex).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phone = et_pas.text.toString()
                if (StringUtils.isNotEmpty(phone)) {
                    showDiaglog()
                    sendPhoneCode(phone)
                } else {
                    toast(getString(R.string.phoneNumberCannotBeEmpty))
                }
            }
        })
        iv_pas.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(Intent(this@RegisteredActivity, AreaCodeActivity::class.java), 100)
            }
        })

    }

    private fun sendPhoneCode(phone: String) {
        val loginRetrofit = LoginRetrofit()
        // The two "2" arguments are fixed. A body code of "1" opens the next screen with the typed
        // phone, any other non-null body shows its msg, and an HTTP error shows the server-error
        // toast.
        loginRetrofit.getPhoneCodeData(phone, "2", "2", object : RetrofitCallBack<LoginModel> {
            override fun succes(response: Response<LoginModel>) {
                closeDiaglog()
                if (response.isSuccessful) {
                    val bean = response.body()
                    if ("1" == bean?.code) {
                        startActivity<VerificationCodeActivity>("phone" to phone, "type" to "2")
                    } else if (bean != null) {
                        toast(bean.msg)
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

    override fun initLogic() {

    }

    /**
     * data is null when AreaCodeActivity finishes without setting a result intent, which gives a
     * null city. The text changes only for request code 100 with a non-empty city, whatever the
     * resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val city = data?.getStringExtra(Constan.CITY_CODE)
        if (requestCode == 100 && StringUtils.isNotEmpty(city)) {
            iv_pas.text = city
        }
    }
}
