/*
 * Signs a user in with an account and a password. A button click checks that both fields are
 * filled, shows a dialog and sends the request with this fragment as the callback. `succes` or
 * `faile` then closes that dialog. When the reply code is "1", the login state, token and person
 * id go into `AppSpInfo` and a `LoginStateEvent` is posted; other replies end in a toast. Each
 * view property looks its view up again through `requireView()`, so the properties can only be
 * used while the fragment's view exists.
 */
package com.fenrotix.personal.login.fragment

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.Toast
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseFragment
import com.fenrotix.personal.login.activity.ForgetActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.StringUtils
import android.widget.EditText
import android.widget.ImageView
import com.flyco.roundview.RoundRelativeLayout
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import retrofit2.Response

/**密码登录*/
class AccountPasswordFragment:BaseFragment(),RetrofitCallBack<LoginModel> {
    private val iv_clear_account: ImageView get() = requireView().findViewById(R.id.iv_clear_account)
    private val et_user_account: EditText get() = requireView().findViewById(R.id.et_user_account)
    private val iv_pas_state: ImageView get() = requireView().findViewById(R.id.iv_pas_state)
    private val et_pas: EditText get() = requireView().findViewById(R.id.et_pas)
    private val round_login: RoundRelativeLayout get() = requireView().findViewById(R.id.round_login)
    private val tv_forget_pas: TextView get() = requireView().findViewById(R.id.tv_forget_pas)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
     return inflater.inflate(R.layout.fragment_account_password,container,false)
    }

    override fun initListener() {
        iv_clear_account.setOnClickListener {

            et_user_account.setText("")
        }


     iv_pas_state.setOnClickListener {
         // With the flag false, a click masks the text and sets the flag true; otherwise it
         // reveals the text and sets it false.
         if(isShowPasworld==false){
             isShowPasworld=true
             et_pas.transformationMethod = PasswordTransformationMethod.getInstance();
             iv_pas_state.setBackgroundResource(R.drawable.pas_gone_icon)
         }else{
             isShowPasworld=false
             et_pas.transformationMethod = HideReturnsTransformationMethod.getInstance();
             iv_pas_state.setBackgroundResource(R.drawable.pas_visibility_icon)

         }
     }


        round_login.setOnClickListener {
            val userAccount =et_user_account.text.toString()
            val pas=et_pas.text.toString()
            // Both fields must be non-empty according to `StringUtils`; otherwise only a toast
            // appears and no request is sent.
            if(StringUtils.isNotEmpty(userAccount)&&StringUtils.isNotEmpty(pas)){
                showDiaglog()
                // The reply comes back through `succes` or `faile` on this fragment, and both of
                // them close the dialog opened above.
                LoginRetrofit().getLoginDate("0",userAccount,pas,this)

            }else{
                activity?.let {
                    Toast.makeText(it, getString(R.string.accountOrPassworldCannotBeEmpty), Toast.LENGTH_SHORT).show()
                }
            }

        }

        tv_forget_pas.setOnClickListener {
            context?.startActivity<ForgetActivity>()
        }

    }

    /**
     * Only the visibility toggle reads or writes this flag; because it starts true, the first
     * click reveals the password.
     */
    var isShowPasworld:Boolean=true

    override fun initLogic() {


    }





    override fun succes(response: Response<LoginModel>) {
        closeDiaglog()
        if (response.isSuccessful){
            val model=response.body()
            // Only code "1" counts as a login. The values are written to `AppSpInfo` before the
            // event is posted, so subscribers already read the new ones.
            if("1"==model?.code){
                AppSpInfo.isLogin = true
                AppSpInfo.authorization = model?.data!!.authorization
                AppSpInfo.personId = model?.data!!.personId

                val event = LoginStateEvent()
                event.type = "1"
                EventBus.getDefault().post(event)


            }else if(model != null){
                // A body with any other code shows the server's msg; a null body shows nothing.
                activity?.let {
                    Toast.makeText(it, model.msg, Toast.LENGTH_SHORT).show()
                }

            }
        }else{
            // A non-2xx HTTP status gets a generic server error toast instead of the body's
            // message.
            activity?.let {
                Toast.makeText(it, getString(R.string.internalServerError), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A failed request only closes the dialog, and the user sees no message.
     */
    override fun faile() {
        closeDiaglog()
    }

}
