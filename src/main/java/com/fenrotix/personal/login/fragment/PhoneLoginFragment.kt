/*
 * Signs a user in with a phone number and a verification code, and asks the server to send that
 * code. The code button sends a request; when the reply code is "1", a 60-second countdown
 * disables the button and shows the seconds left, until `destoryTimer` enables it again and
 * restores its label. The login button sends the number and the code, stores the login state in
 * `AppSpInfo` on success and posts a `LoginStateEvent`. Tapping the area-code label opens
 * `AreaCodeActivity`, and its result under request code 100 becomes the label text.
 */
package com.fenrotix.personal.login.fragment

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseFragment
import com.fenrotix.personal.login.activity.AreaCodeActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.StringUtils
import android.widget.EditText
import com.flyco.roundview.RoundRelativeLayout
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class PhoneLoginFragment:BaseFragment() {
    private val round_login: RoundRelativeLayout get() = requireView().findViewById(R.id.round_login)
    private val et_user_account: EditText get() = requireView().findViewById(R.id.et_user_account)
    private val et_phone_code: EditText get() = requireView().findViewById(R.id.et_phone_code)
    /**
     * Unlike the other views, this one is looked up through `view?`. Timer callbacks and
     * `destoryTimer` that run after the view is gone therefore get null instead of an exception.
     */
    private val tv_again_get_code: TextView? get() = view?.findViewById(R.id.tv_again_get_code)
    private val tv_phone_area_code: TextView get() = requireView().findViewById(R.id.tv_phone_area_code)



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View {
       return    inflater.inflate(R.layout.fragment_phone_login,container,false)
    }

    override fun initListener() {




        round_login.setOnClickListener {
            val userAccount =et_user_account.text.toString()
            val phoneCode=et_phone_code.text.toString()
            // Both fields must be non-empty before the dialog opens and the request goes out;
            // otherwise only a toast is shown.
            if(StringUtils.isNotEmpty(userAccount)&&StringUtils.isNotEmpty(phoneCode)){
                showDiaglog()
                // This anonymous callback closes the dialog on both success and failure, pairing
                // with `showDiaglog` above.
                LoginRetrofit().getPhoneLoginDate("1",userAccount,phoneCode,object :RetrofitCallBack<LoginModel>{
                    override fun succes(response: Response<LoginModel>) {
                        closeDiaglog()
                        if (response.isSuccessful){
                            val model=response.body()
                            // Only code "1" is a login. `AppSpInfo` is written before the event is
                            // posted, so subscribers see the new state.
                            if("1"==model?.code){
                                AppSpInfo.isLogin = true
                                AppSpInfo.authorization = model?.data!!.authorization
                                AppSpInfo.personId = model?.data!!.personId

                                val event = LoginStateEvent()
                                event.type = "1"
                                EventBus.getDefault().post(event)


                            }else if(model != null){
                                // Any other code shows the server's msg; a null body shows
                                // nothing.
                                activity?.let {
                                    Toast.makeText(it, model.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }else{
                            // A non-2xx status shows a generic server error toast.
                            activity?.let {
                                Toast.makeText(it, getString(R.string.internalServerError), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // A failed login request closes the dialog without any message.
                    override fun faile() {
                        closeDiaglog()
                    }

                })
            }else{
                activity?.let {
                    Toast.makeText(it, getString(R.string.accountOrPassworldCannotBeEmpty), Toast.LENGTH_SHORT).show()
                }
            }

        }

        tv_again_get_code?.setOnClickListener {
            val userAccount =et_user_account.text.toString()
            // No dialog is shown for this request. The countdown starts only after the server
            // answers code "1", so a rejected or failed request leaves the button enabled for
            // another try.
            if(StringUtils.isNotEmpty(userAccount)){
                LoginRetrofit().getPhoneCodeData(userAccount,"4","2",object:RetrofitCallBack<LoginModel>{
                    override fun succes(response: Response<LoginModel>) {
                        if (response.isSuccessful){
                            val model=response.body()
                            if("1"==model?.code){
                                startTimer()

                            }else if(model != null){
                                activity?.let {
                                    Toast.makeText(it, model.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }else{
                            activity?.let {
                                Toast.makeText(it, getString(R.string.internalServerError), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun faile() {
                        // Unlike a failed login, a failed code request tells the user with a
                        // toast.
                        activity?.let {
                            Toast.makeText(it, getString(R.string.requestFailed), Toast.LENGTH_SHORT).show()
                        }
                    }

                })
            }else{
                activity?.let {
                    // An empty phone number sends no request at all.
                    Toast.makeText(it, getString(R.string.pleaseInputPhone), Toast.LENGTH_SHORT).show()
                }
            }

            
        }

    }

    override fun initLogic() {
        tv_phone_area_code.setOnClickListener {
            val intent=Intent(context, AreaCodeActivity::class.java)
                // Request code 100 must match the check in `onActivityResult`, which ignores any
                // other code.
                startActivityForResult(intent,100)





        }

    }


    private var timer: CountDownTimer?=null

    fun startTimer(){
        // The button is disabled so that no new code request can be sent while the countdown runs.
        tv_again_get_code?.isEnabled=false
        // The countdown lasts 60000 ms and ticks every 1000 ms.
        // A countdown already running is replaced, not left ticking.
        timer?.cancel()
        timer = object : CountDownTimer(60000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder: 59400 ms left shows "59s", and 999 ms
                // would show "0s".
                val time:Int=(millisUntilFinished/1000).toInt()

                tv_again_get_code?.text = "${time}s"
            }

            override fun onFinish() {
               // At the end the timer runs the same cleanup as `onDestroy`, which enables the
               // button again and restores its label.
               destoryTimer()

            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running countdown is cancelled here so it stops ticking once the fragment is
        // destroyed.
        destoryTimer()
    }

    /**
     * Enables the code button, resets its label, then cancels and clears the timer. Every step
     * checks for null first, so it also runs when there is no view or no timer.
     */
    private fun destoryTimer(){
        if (null!=tv_again_get_code)
            tv_again_get_code?.isEnabled = true
        if (null!=tv_again_get_code)
        tv_again_get_code?.text = getString(R.string.getVerificationCode)
        if(null!=timer) {
            timer?.cancel()
            timer = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
         // `name` is null when the activity returns no data. `resultCode` is not checked, so only
         // request code 100 and a non-empty name decide whether the label changes.
         val  name=  data?.getStringExtra(Constan.CITY_CODE)

        if(100==requestCode&&StringUtils.isNotEmpty(name)){
            tv_phone_area_code.text=name
        }
    }


}
