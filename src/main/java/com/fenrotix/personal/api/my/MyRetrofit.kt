/*
 * Requests a patient's user info through the shared Retrofit instance and hands the asynchronous
 * result to a RetrofitCallBack. Any non-null response, whatever its HTTP status, reaches succes.
 * Network or conversion failures call faile and log the throwable's message.
 */
package com.fenrotix.personal.api.my

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.api.FenrotixApi
import com.fenrotix.personal.my.model.UserInfoModel
import com.fenrotix.personal.net.RetrfitInstance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyRetrofit {

    fun getUserInfo(patientId: String, ca:RetrofitCallBack<UserInfoModel>) {
       RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
               .getUserInfo(patientId)
               .enqueue(object :  Callback<UserInfoModel> {
                   override fun onResponse(call: Call<UserInfoModel>?, response: Response<UserInfoModel>?) {
                       // Retrofit also calls onResponse for error statuses, so callers must check
                       // the response themselves.
                       if (response != null){
                           ca?.succes(response)
                       }

                   }

                   override fun onFailure(call: Call<UserInfoModel>?, t: Throwable?) {
                       ca?.faile()
                       XLog.e(t?.message)
                   }

               })



    }
}
