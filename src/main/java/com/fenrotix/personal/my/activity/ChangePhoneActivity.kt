/*
 * Starts a phone-number change by requesting a verification code for the typed number. On a "1"
 * reply it opens ConfimBindPhoneActivity with the number and type "6". A progress dialog is shown
 * before the request and closed in both callbacks. A separate picker, AreaCodeActivity, returns an
 * area code through onActivityResult under request code 100, and that code only updates the area
 * label.
 */
package com.fenrotix.personal.my.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.activity.AreaCodeActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.utiles.StringUtils

import android.widget.EditText
import com.flyco.roundview.RoundRelativeLayout
import android.widget.TextView

import org.jetbrains.anko.startActivity

import retrofit2.Response

class ChangePhoneActivity : BaseActivity() {
    private val round_nex: RoundRelativeLayout get() = findViewById(R.id.round_nex)
    private val et_phone_code: EditText get() = findViewById(R.id.et_phone_code)
    private val tv_phone_area_code: TextView get() = findViewById(R.id.tv_phone_area_code)
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_phone)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        round_nex.setOnClickListener {
            val phone = et_phone_code.text.toString()
            // An empty number shows a toast and sends no request.
            if(StringUtils.isNotEmpty(phone)) {
                // The dialog opened here is closed in both succes and faile, so it stays up until
                // the request ends.
                showDiaglog()
                // The typed number, "6" and "2" are passed as they are. The same "6" is also
                // forwarded as "type" to the next screen.
                LoginRetrofit().getPhoneCodeData(
                    phone, "6",
                    "2", object : RetrofitCallBack<LoginModel> {
                        override fun succes(response: Response<LoginModel>) {
                            closeDiaglog()
                            // There are two levels of check: the HTTP status, then the body's code
                            // field. Only code "1" moves on to the next screen.
                            if (response.isSuccessful) {
                                val model = response.body()
                                if ("1" == model?.code) {
                                    var toast: Toast = Toast.makeText(
                                        this@ChangePhoneActivity,
                                        getString(R.string.captchaHasBeenSent),
                                        Toast.LENGTH_SHORT
                                    )
                                    toast.show()
                                    // The number and type "6" are passed as String extras for the
                                    // confirmation step.
                                    startActivity<ConfimBindPhoneActivity>(
                                        "phone" to phone,
                                        "type" to "6"
                                    )
                                } else if (model != null) {
                                    var toast: Toast = Toast.makeText(
                                        this@ChangePhoneActivity,
                                        model.msg,
                                        Toast.LENGTH_SHORT
                                    )
                                    toast.show()
                                }
                            } else {
                                // A non-2xx HTTP status gets the generic server-error toast,
                                // whatever the body says.
                                var toast: Toast = Toast.makeText(
                                    this@ChangePhoneActivity,
                                    getString(R.string.internalServerError),
                                    Toast.LENGTH_SHORT
                                )
                                toast.show()
                            }
                        }

                        override fun faile() {
                            closeDiaglog()
                            // Reached when no response arrived at all, as opposed to an error
                            // status.
                            var toast: Toast = Toast.makeText(
                                this@ChangePhoneActivity,
                                getString(R.string.requestFailed),
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                        }
                    })
            }else{
                var toast: Toast = Toast.makeText(this, getString(R.string.phoneNumberCannotBeEmpty),Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        tv_phone_area_code.setOnClickListener {
            val intent = Intent(this, AreaCodeActivity::class.java)
            // Request code 100 is the one onActivityResult checks before it takes an area code.
            startActivityForResult(intent,100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the picker returns without an intent, giving a null cityCode. The
        // result code is not checked, so only a non-empty code updates the label.
        val cityCode = data?.getStringExtra(Constan.CITY_CODE)
        if(requestCode == 100 && StringUtils.isNotEmpty(cityCode)){
            tv_phone_area_code.text = cityCode
        }
    }

    override fun initLogic() {
    }


}
