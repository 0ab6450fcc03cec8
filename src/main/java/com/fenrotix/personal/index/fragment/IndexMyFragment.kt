/*
 * Shows the user's personal page. It inflates the layout, wires each entry to open its screen, and
 * on every resume fetches the user's info for AppSpInfo.personId to fill in the name, avatar,
 * message dot and authentication status. The authentication status from the response is kept in
 * state and passed as an extra when the authentication screen is opened. Replies are dropped once
 * the view is gone. A body whose code is not "1" shows the server's message, and an unsuccessful
 * HTTP response shows a fixed error toast.
 */
package com.fenrotix.personal.index.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.douban.kt.api.RetrofitCallBack
import com.flyco.roundview.RoundRelativeLayout
import com.fenrotix.personal.R
import com.fenrotix.personal.api.my.MyRetrofit
import com.fenrotix.personal.base.BaseFragment
import com.fenrotix.personal.device.EmptyDeviceActivity
import com.fenrotix.personal.device.activity.MyDeviceListActivity
import com.fenrotix.personal.my.SettingActivity
import com.fenrotix.personal.my.activity.AboutActivity
import com.fenrotix.personal.my.activity.AuthenticationActivity
import com.fenrotix.personal.my.activity.AuthorizedInstituionWebActivity
import com.fenrotix.personal.my.activity.CaseFileActivity
import com.fenrotix.personal.my.activity.EditUserWebActivity
import com.fenrotix.personal.my.activity.HealthWebActivity
import com.fenrotix.personal.my.activity.MessageListWebActivity
import com.fenrotix.personal.my.activity.SuggestActivity
import com.fenrotix.personal.my.model.UserInfoModel
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.StringUtils

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity

import retrofit2.Response

class IndexMyFragment : BaseFragment() {
    var myRetrofit = MyRetrofit()

    /**
     * Holds the last fetched status as a string, for example "2" for status 2. It stays empty
     * until a fetch succeeds, so an early tap on the authentication entry passes an empty value.
     */
    var state = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_index_my, container, false)
    }

    /**
     * Every lookup goes through requireView(), so this must run only after onCreateView has
     * returned a view.
     */
    override fun initListener() {
        requireView().findViewById<RoundRelativeLayout>(R.id.round_setting).setOnClickListener {
            context?.startActivity<SettingActivity>()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_user).setOnClickListener {
            context?.startActivity<EditUserWebActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_health).setOnClickListener {
            context?.startActivity<HealthWebActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_case_file).setOnClickListener {
            context?.startActivity<CaseFileActivity>()
        }
        requireView().findViewById<RoundRelativeLayout>(R.id.round_my_device).setOnClickListener {
            // The flag is read at click time, so binding a device elsewhere changes the target
            // screen without reloading this page.
            if(AppSpInfo.isBindDevice){
                context?.startActivity<MyDeviceListActivity>()
            } else {
                context?.startActivity<EmptyDeviceActivity>()
            }
        }
        requireView().findViewById<RoundRelativeLayout>(R.id.round_authentication).setOnClickListener {
            context?.startActivity<AuthenticationActivity>("state" to state)
        }
        requireView().findViewById<RoundRelativeLayout>(R.id.round_question_suggestion).setOnClickListener {
            context?.startActivity<SuggestActivity>()
        }
        requireView().findViewById<RoundRelativeLayout>(R.id.round_about).setOnClickListener {
            context?.startActivity<AboutActivity>()
        }

        requireView().findViewById<RoundRelativeLayout>(R.id.fr_authorize).setOnClickListener {
            context?.startActivity<AuthorizedInstituionWebActivity>()
        }
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            context?.startActivity<MessageListWebActivity>()
        }
    }

    /**
     * Fetching in onResume rather than once at creation refreshes the profile each time the user
     * returns, for example from the edit-user or authentication screens.
     */
    override fun onResume() {
        super.onResume()

        myRetrofit.getUserInfo(AppSpInfo.personId,object :RetrofitCallBack<UserInfoModel>{

            override fun succes(response: Response<UserInfoModel>) {
                // The screen may be gone before the answer arrives.
                if (view == null) return

                if(response.isSuccessful){

                    val model = response.body()
                    // A null body is treated like a failed code, but the else branch shows a toast
                    // only when the body exists, so a null body shows nothing.
                    if(model !=null && model.code == "1"){

                        if(StringUtils.isNotEmpty(model.data.username) ){
                            if(StringUtils.isEmpty(model.data.patientName)){
                                // Hide characters 3..6 of the username (as many as it has)
                                val username = model.data.username.take(3)+"****"+model.data.username.drop(7)
                                requireView().findViewById<TextView>(R.id.tv_user).text = username
                            }
                        }

                        // The masked username is written only when patientName is empty, so the
                        // two writes never both happen. If both fields are empty, tv_user keeps
                        // whatever text it had before.
                        if (!(StringUtils.isEmpty(model.data.patientName))) {
                            requireView().findViewById<TextView>(R.id.tv_user).text = model.data.patientName
                        }

                        // The phone number is saved into shared app storage on every successful
                        // fetch, overwriting any earlier value.
                        AppSpInfo.phone = model.data.phoneNum
                        state = model.data.status.toString()
                        // The message dot is shown only for messageState 1. Any other value
                        // removes it from the layout with GONE.
                        requireView().findViewById<ImageView>(R.id.iv_message_state).visibility =
                            if (model.data.messageState == 1) View.VISIBLE else View.GONE
                        Glide.with(activity!!).load(model.data.headPic)
                            .error(R.drawable.ic_launcher)
                            .placeholder(R.drawable.ic_launcher)
                            .into(requireView().findViewById<CircleImageView>(R.id.profile_image))

                        // Only statuses 0 to 3 set a label. Any other value leaves tv_auth_state
                        // showing its previous text.
                        when (model.data.status) {
                            0 -> requireView().findViewById<TextView>(R.id.tv_auth_state).text =
                                getString(R.string.successfulAuthentication)
                            1 -> requireView().findViewById<TextView>(R.id.tv_auth_state).text =
                                getString(R.string.faileAuthentication)
                            2 -> requireView().findViewById<TextView>(R.id.tv_auth_state).text =
                                getString(R.string.notAuthentication)
                            3 -> requireView().findViewById<TextView>(R.id.tv_auth_state).text =
                                getString(R.string.underReview)
                        }

                    } else {
                        if (model != null) {
                            activity?.let {
                                Toast.makeText(activity, model.msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    activity?.let {
                        Toast.makeText(activity, "服务器内部错误", Toast.LENGTH_SHORT).show()
                    }
                }
            }


            // A failed request leaves the screen as it was, with state keeping its previous value.
            override fun faile() {
            }
        })
    }
    
    override fun initLogic() {
        
    }


}
