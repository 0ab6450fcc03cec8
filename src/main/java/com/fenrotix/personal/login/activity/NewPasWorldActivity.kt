/*
 * Collects a password on one screen for two flows chosen by the "type" extra: "1" changes the
 * password for the "phone" extra using the "code" extra, and "2" registers the "phone" extra with
 * the new password. initLogic sets the hint and titles for the flow once at start, and
 * initListener checks the input before sending either request through LoginRetrofit. When the
 * server's body code is "1", either request goes on to startLogin with the same phone and
 * password. startLogin then saves the login state to AppSpInfo and posts a LoginStateEvent on
 * EventBus, and other outcomes are shown as toasts.
 */
package com.fenrotix.personal.login.activity

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.douban.kt.api.RetrofitCallBack
import com.flyco.roundview.RoundRelativeLayout
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.RegexUtils
import com.fenrotix.personal.utiles.StringUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast
import retrofit2.Response

class NewPasWorldActivity : BaseActivity() {
    /**
     * Each of these getters calls findViewById on every access, so the views are looked up each
     * time rather than held in a field.
     */
    private val et_pas: EditText get() = findViewById(R.id.et_pas)
    private val tv_regist_title: TextView get() = findViewById(R.id.tv_regist_title)
    private val tv_long_tex: TextView get() = findViewById(R.id.tv_long_tex)
    private val iv_pas_state: ImageView get() = findViewById(R.id.iv_pas_state)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the content view is already in place when
        // BaseActivity's onCreate runs.
        setContentView(R.layout.activity_new_pas_world)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        findViewById<RoundRelativeLayout>(R.id.round_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty input only gets the blank-password toast; non-empty input must also pass
                // RegexUtils.isMatchesPasworld, or the click ends with a toast and no request is
                // sent.
                val pasworld = et_pas.text.toString()
                if (StringUtils.isNotEmpty(pasworld)) {
                    if (RegexUtils.isMatchesPasworld(pasworld).not()) {
                        toast(getString(R.string.pleaseSetTheCorrectPassworld))
                        return
                    }
                    // A "type" other than "1" or "2", or none at all, makes the click do nothing
                    // once the input has passed the checks.
                    when (intent.getStringExtra("type")) {
                        "1" -> {
                            changePasworld(pasworld)
                            tv_regist_title.text = getString(R.string.setNewPassworld)
                        }
                        "2" -> {
                            startRegist(pasworld)
                            tv_regist_title.text = getString(R.string.setPassworld)
                            tv_long_tex.text = getString(R.string.registered)
                        }
                    }
                } else {
                    toast(getString(R.string.passwordCanNotBeBlank))
                }
            }
        })
    }

    private fun startRegist(pasworld: String) {
        val loginRetrofit = LoginRetrofit()
        // The reply is handled in three cases: an HTTP error gives the server-error toast, a body
        // with code "1" logs in with the same password, and any other non-null body shows its msg,
        // while a null body shows nothing.
        loginRetrofit.sendStartRegisteredPhone(intent.getStringExtra("phone"), pasworld, object : RetrofitCallBack<LoginModel> {
            override fun succes(response: Response<LoginModel>) {
                if (response.isSuccessful) {
                    val bean = response.body()
                    if ("1" == bean?.code) {
                        startLogin(pasworld)
                    } else if (bean != null) {
                        toast(bean.msg)
                    }
                } else {
                    toast(getString(R.string.internalServerError))
                }
            }

            override fun faile() {
                toast(getString(R.string.requestFailed))
            }
        })
    }

    private fun changePasworld(pasworld: String) {
        val loginRetrofit = LoginRetrofit()
        // Reply handling is the same as in startRegist, but this request also carries the "code"
        // extra from the intent alongside phone and password.
        loginRetrofit.sendStartChangePas(intent.getStringExtra("phone"), pasworld, intent.getStringExtra("code"), object : RetrofitCallBack<LoginModel> {
            override fun succes(response: Response<LoginModel>) {
                if (response.isSuccessful) {
                    val bean = response.body()
                    if ("1" == bean?.code) {
                        startLogin(pasworld)
                    } else if (bean != null) {
                        toast(bean.msg)
                    }
                } else {
                    toast(getString(R.string.internalServerError))
                }
            }

            override fun faile() {
                toast(getString(R.string.requestFailed))
            }
        })
    }

     /**
      * Logs in with the "phone" extra and the password just set, passing "0" as the first
      * argument; the dialog opened here is closed first thing in both callbacks, so it does not
      * stay up after a reply or a failure.
      */
     fun startLogin(pasworld: String) {
        showDiaglog()
        val loginRetrofit = LoginRetrofit()
        loginRetrofit.getLoginDate("0", intent.getStringExtra("phone"), pasworld, object : RetrofitCallBack<LoginModel> {
            override fun succes(response: Response<LoginModel>) {
                closeDiaglog()
                if (response.isSuccessful) {
                    val body = response.body()
                    if ("1" == body?.code) {
                        //登录成功后
                        AppSpInfo.isLogin = true
                        // The stored flag, authorization and personId are written before the event
                        // is posted, so anything handling a LoginStateEvent with type "1" can
                        // already read them from AppSpInfo.
                        AppSpInfo.authorization = body?.data!!.authorization
                        AppSpInfo.personId = body?.data!!.personId
                        val loginState = LoginStateEvent()
                        loginState.type = "1"
                        EventBus.getDefault().post(loginState)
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

    override fun initLogic() {
        // The flag starts true, so the first tap takes the else branch and shows the text through
        // HideReturnsTransformationMethod; the next tap masks it again with
        // PasswordTransformationMethod, and the icon changes with each tap.
        iv_pas_state.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isShowPasworld.not()) {
                    isShowPasworld = true
                    et_pas.transformationMethod = PasswordTransformationMethod.getInstance();
                    iv_pas_state.setBackgroundResource(R.drawable.pas_gone_icon);
                } else {
                    isShowPasworld = false
                    et_pas.transformationMethod = HideReturnsTransformationMethod.getInstance();
                    iv_pas_state.setBackgroundResource(R.drawable.pas_visibility_icon);
                }

            }
        })

        // An unknown or missing type leaves the hint and titles as the layout defines them.
        when (intent.getStringExtra("type")) {
            "1" -> {
                et_pas.hint = getString(R.string.inputNewPas)
                tv_regist_title.text = getString(R.string.setNewPassworld)


            }
            "2" -> {
                et_pas.hint = getString(R.string.pleaseInputPas)
                tv_regist_title.text = getString(R.string.setPassworld)
                tv_long_tex.text = getString(R.string.registered)

            }
        }
    }

    /**
     * Toggle state for the eye icon; while true, the next tap unmasks the password.
     */
    var isShowPasworld = true
}
