/*
 * Builds the settings screen: it masks and shows the stored phone number, shows the app version
 * and the current language, and routes taps to the password, phone and language screens. Logging
 * out stops the HardSdk scan, disconnects the device and posts a LoginStateEvent on EventBus. A
 * language chosen in ChangeLangeActivity comes back through onActivityResult, which refreshes the
 * label and posts a LoginStateEvent with type "1". The version check passes this activity as the
 * SplishRetrofit callback, so the reply lands in succes or faile.
 */
package com.fenrotix.personal.my

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.R
import com.fenrotix.personal.api.splish.SplishRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.help.AppVersionHelp
import com.fenrotix.personal.index.model.AppVersionModel
import com.fenrotix.personal.login.activity.ForgetActivity
import com.fenrotix.personal.my.activity.ChangeLangeActivity
import com.fenrotix.personal.my.activity.ChangePhoneActivity
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.AppUtiles
import com.fenrotix.personal.utiles.LanguageType
import com.fenrotix.personal.utiles.StringUtils

import com.walnutin.hardsdk.ProductList.sdk.HardSdk

import android.widget.RelativeLayout
import com.flyco.roundview.RoundRelativeLayout
import android.widget.TextView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import retrofit2.Response

class SettingActivity : BaseActivity(),RetrofitCallBack<AppVersionModel>,AppVersionHelp.onAppUpdateCallBack {
    /**
     * Each of these getters calls findViewById on every access, so they only return views after
     * setContentView in onCreate has run.
     */
    private val round_exit_login: RoundRelativeLayout get() = findViewById(R.id.round_exit_login)
    private val tv_edit_ps: TextView get() = findViewById(R.id.tv_edit_ps)
    private val tv_edit_phone: TextView get() = findViewById(R.id.tv_edit_phone)
    private val tv_edit_data: TextView get() = findViewById(R.id.tv_edit_data)
    private val rl_language_setting: RelativeLayout get() = findViewById(R.id.rl_language_setting)
    private val rl_check_cersion: RelativeLayout get() = findViewById(R.id.rl_check_cersion)
    private val tv_phone: TextView get() = findViewById(R.id.tv_phone)
    private val tv_version: TextView get() = findViewById(R.id.tv_version)
    private val tv_select_language: TextView get() = findViewById(R.id.tv_select_language)

    /**
     * Sends the version request; its reply comes back through this activity's succes or faile.
     */
    var splishRetrofit = SplishRetrofit()

    /**
     * Request code for the language picker; onActivityResult acts only when this code comes back
     * with RESULT_OK.
     */
    val CHANGE_LANGE_ACTIVITY_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_setting)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        round_exit_login.setOnClickListener {
            SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.prompt))
                .setContentText(getString(R.string.areYouSureYouWantToLogOut))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener{ sDialog ->
                    sDialog.dismissWithAnimation()
                    // The scan is stopped and the device disconnected before the logout event is
                    // posted.
                    HardSdk.getInstance().stopScan()
                    HardSdk.getInstance().disconnect()
                    val  loginStateEvent = LoginStateEvent()
                    // The event's type is left unset here, while the language path sets it to "1",
                    // so receivers can tell logout apart from a language change.
                    EventBus.getDefault().post(loginStateEvent)
                }
                .setCancelButton(getString(R.string.cancle)) { sDialog -> sDialog.dismissWithAnimation() }
                .show()


        }

        tv_edit_ps.setOnClickListener {
            // The extra is passed as an Int, not a String.
            startActivity<ForgetActivity>("type" to 1)
        }

        tv_edit_phone.setOnClickListener {
            startActivity<ChangePhoneActivity>()
        }

        tv_edit_data.setOnClickListener {
            // Only shows a toast; nothing is cleared.
            var toast: Toast = Toast.makeText(this@SettingActivity, getString(R.string.noCache),Toast.LENGTH_SHORT)
            toast.show()
        }

        rl_language_setting.setOnClickListener {
            startChangeLangeActivity()
        }

        rl_check_cersion.setOnClickListener {
            // Passing this registers the activity as the RetrofitCallBack for the reply.
            splishRetrofit.checkAppVersion(this)
        }


    }

    private fun startChangeLangeActivity(){
        val intent = Intent(this, ChangeLangeActivity::class.java)
        startActivityForResult(intent,CHANGE_LANGE_ACTIVITY_CODE)
    }

    override fun initLogic() {
        initLanguage(AppUtiles.getLocalLanguage())

        val phone = AppSpInfo.phone
        // Example: "13812345678" becomes "138" + "****" + "5678" = "138****5678". A number of
        // seven digits or fewer gives an empty tail, so "12345" shows "123****".
        if (StringUtils.isNotEmpty(phone)) {
            // Mask the middle digits of the phone number
            val maskedPhone = StringBuilder().append(phone.take(3)).append("****").append(
                phone.drop(7)
            ).toString()
            tv_phone.text = maskedPhone
        }

        // Shows the versionName that PackageManager reads for this app's own package.
        tv_version.text = packageManager.getPackageInfo(packageName, 0).versionName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK is returned when a language was chosen; cancel returns -10, back RESULT_CANCELED
        if(requestCode == CHANGE_LANGE_ACTIVITY_CODE && resultCode == RESULT_OK){
            var loginStateEvent = LoginStateEvent()
            loginStateEvent.type =  "1"
            // Reloads the label from the stored language before the event goes out.
            initLanguage(AppUtiles.getLocalLanguage())
            EventBus.getDefault().post(loginStateEvent)
    }
    }

    /**
     * The Chinese label is a literal and the English label comes from a string resource. Any other
     * value leaves the label as it was.
     */
    private fun initLanguage(selectLangeType: String?){
        if(selectLangeType == LanguageType.CHINESE.language){
            tv_select_language.text = "中文简体"
        }else if(selectLangeType == LanguageType.ENGLISH.language){
            tv_select_language.text = getString(R.string.english)
        }
    }

    /**
     * A body code of "1" hands the model to AppVersionHelp with this activity as the update
     * callback. Any other code shows the server's msg. A failed HTTP status or a null body shows
     * nothing.
     */
    override fun succes(response: Response<AppVersionModel>) {
        if(response.isSuccessful){
            val model = response.body()
            if("1" == model?.code){
                AppVersionHelp.checkedVersion(model,this,this)
            }else if(model != null){
                var toast: Toast = Toast.makeText(this, model.msg,Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    /**
     * Called when the request fails without a response.
     */
    override fun faile() {
        Toast.makeText(this, getString(R.string.requestFailed), Toast.LENGTH_SHORT).show()
    }

    override fun updateAppConfim() {
    }


}
