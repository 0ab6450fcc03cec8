/*
 * Wraps the login and account requests as asynchronous FenrotixApi calls: password login, code
 * login, requesting and confirming a phone code, changing the password or phone number,
 * registering, and fetching the area-code list. Each public method builds the service and enqueues
 * one call. Any HTTP response goes to succes, and any transport failure goes to faile plus a log
 * entry. Every phone or username argument passes through getPhoneNumber before sending, except
 * beforePhoneNum in sendStartChangePhone, which goes out as given.
 */
package com.fenrotix.personal.api.login

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.api.FenrotixApi
import com.fenrotix.personal.login.model.CountyListModel
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.net.RetrfitInstance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields. Each method creates its own service and call, so one instance can serve any
 * number of requests.
 */
class LoginRetrofit {
    /**
     * username is normalised by getPhoneNumber, so an account name not starting with "86" also
     * gets the prefix. password is sent unchanged.
     */
    fun getLoginDate(
        loginType: String,
        username: String,
        password: String,
        ca: RetrofitCallBack<LoginModel>
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .startLogin(loginType, getPhoneNumber(username), password).enqueue(object :
                Callback<LoginModel> {
                // Any HTTP reply lands here, including an error status, so succes has to check the
                // status and body itself.
                override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                // This is called only when no usable reply is obtained. The caller learns just
                // that the request failed, while the cause goes to the log.
                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Same flow as getLoginDate, but the second credential is a code rather than a password.
     */
    fun getPhoneLoginDate(
        loginType: String,
        username: String,
        code: String,
        ca: RetrofitCallBack<LoginModel>
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .startPhoneLogin(loginType, getPhoneNumber(username), code).enqueue(object :
                Callback<LoginModel> {
                override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Only the phone is prefixed; type and clientType are forwarded unchanged. The reply is parsed
     * as LoginModel, like the login calls.
     */
    fun getPhoneCodeData(
        phone: String, type: String, clientType: String, ca: RetrofitCallBack<LoginModel>
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .startPhoneCode(getPhoneNumber(phone), type, clientType).enqueue(object :
                Callback<LoginModel> {
                override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Prefixes "86" unless the string already starts with it. For example, "13812345678" becomes
     * "8613812345678", "8613812345678" stays as is, and an empty string becomes "86". The check
     * looks only at the leading characters, so any input that happens to begin with 8 then 6 is
     * left untouched.
     */
    private fun getPhoneNumber(username: String): String {
        return if (!username.startsWith("86")) {
            "86" + username
        } else {
            username
        }
    }

    /**
     * randomNum is forwarded as given. The phone goes through the same prefixing as in
     * getPhoneCodeData, so both requests carry the number in the same form.
     */
    fun sendConfimPhoneCode(
        phone: String, randomNum: String, ca: RetrofitCallBack<LoginModel>
    ) {
        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .confimPhoneCode(getPhoneNumber(phone), randomNum).enqueue(object :
                Callback<LoginModel> {
                override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Sends the prefixed phone, the new password and randomNum together in one request. The three
     * strings are not checked here.
     */
    fun sendStartChangePas(
        phone: String,
        password: String,
        randomNum: String,
        ca: RetrofitCallBack<LoginModel>
    ) {
        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .startChangePas(getPhoneNumber(phone), password, randomNum).enqueue(object :
                Callback<LoginModel> {
                override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    fun sendStartChangePhone(
        beforePhoneNum: String,
        afterPhoneNum: String,
        randomNum: String,
        ca: RetrofitCallBack<LoginModel>
    ) {
        // beforePhoneNum goes out exactly as given, skipping the prefix step, while afterPhoneNum
        // is normalised. As a result, two numbers passed in the same form can reach the server in
        // different forms.
        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .getChangePhoneUrl(beforePhoneNum, getPhoneNumber(afterPhoneNum), randomNum)
            .enqueue(object : Callback<LoginModel> {
                override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    fun sendStartRegisteredPhone(
        phoneNum: String, ps: String, ca: RetrofitCallBack<LoginModel>
    ) {
        // ps is forwarded unchanged next to the prefixed phone number.
        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .getRegisteredUrl(getPhoneNumber(phoneNum), ps).enqueue(object : Callback<LoginModel> {
                override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Takes no input. The list arrives parsed as CountyListModel through the same succes and faile
     * paths as the other calls.
     */
    fun getAreaCodeList(ca: RetrofitCallBack<CountyListModel>) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java).startGetCountList()
            .enqueue(object : Callback<CountyListModel> {
                override fun onResponse(
                    call: Call<CountyListModel>?,
                    response: Response<CountyListModel>?
                ) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<CountyListModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }
}
