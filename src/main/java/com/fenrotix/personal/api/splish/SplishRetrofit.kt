/*
 * Asks the server for the current app version through the shared Retrofit instance and reports
 * back through a RetrofitCallBack. A non-null response of any HTTP status goes to succes. A failed
 * call goes to faile, and its message is logged with XLog.
 */
package com.fenrotix.personal.api.splish

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.api.FenrotixApi
import com.fenrotix.personal.index.model.AppVersionModel
import com.fenrotix.personal.net.RetrfitInstance
import retrofit2.Call
import retrofit2.Response

class SplishRetrofit {

    fun checkAppVersion(ca: RetrofitCallBack<AppVersionModel>) {
        RetrfitInstance.getRerfitInstance()
                .create(FenrotixApi::class.java).startGetAppVersion()
                .enqueue(object : retrofit2.Callback<AppVersionModel>{
                    override fun onResponse(call: Call<AppVersionModel>?, response: Response<AppVersionModel>?) {
                        if (response != null){
                            ca?.succes(response)
                        }
                    }

                    // faile receives no error details; only the log keeps the throwable's message.
                    override fun onFailure(call: Call<AppVersionModel>?, t: Throwable?) {
                        ca?.faile()
                        XLog.e(t?.message)
                    }

                })

    }
}
