/*
 * Wraps three device-related FenrotixApi calls as asynchronous requests. Each method creates the
 * service from the Retrofit instance that RetrfitInstance.getRerfitInstance returns, enqueues the
 * call and forwards the outcome to the supplied RetrofitCallBack. Any reply that reaches
 * onResponse goes to succes whatever its HTTP status, so the receiver has to check the status and
 * body itself. A transport failure goes to faile, and its message is logged.
 */
package com.fenrotix.personal.api.device

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.api.FenrotixApi
import com.fenrotix.personal.device.model.TempLineModel
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.net.RetrfitInstance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceRetrofit {
    //获取最新的体温曲线数据
    fun getTempLineData(ca: RetrofitCallBack<TempLineModel>) {
        // create builds a new service proxy on every call, and enqueue returns at once; the
        // callback methods run later, when the request completes.
        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java).getTempLineData()
            .enqueue(object : Callback<TempLineModel> {
                override fun onResponse(
                    call: Call<TempLineModel>,
                    response: Response<TempLineModel>
                ) {
                    if (response != null && ca != null)
                        ca.succes(response)

                }
                // t is declared nullable here, so the safe call lets the log step run even without
                // a Throwable.
                override fun onFailure(call: Call<TempLineModel>, t: Throwable?) {
                    ca?.faile()
                    XLog.e(t?.message)
                }
            })
    }

    //申请绑定设备
    fun sendBindDeviceData(patientId:String,deviceId:String,deviceName:String,type:String,ca: RetrofitCallBack<LoginModel>) {
        // The four arguments pass straight to startBindDevice in the same order and become its
        // query parameters.
        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java).startBindDevice(patientId, deviceId, deviceName, type)
            .enqueue(object : Callback<LoginModel> {
                override fun onResponse(
                    call: Call<LoginModel>,
                    response: Response<LoginModel>?
                ) {
                    if (response != null && ca != null)
                        ca.succes(response)
                    XLog.e("绑定设备成功")

                }

                override fun onFailure(call: Call<LoginModel>, t: Throwable?) {
                    ca?.faile()
                    XLog.e(t?.message)
                }
            })
    }

    //申请解绑设备
    fun startUnBindDevice(deviceId:String,ca: RetrofitCallBack<LoginModel>) {
        // Unbinding is a GET keyed only by deviceId, with no patientId, unlike binding.
        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java).startUnBindDevice(deviceId)
            .enqueue(object : Callback<LoginModel> {
                override fun onResponse(
                    call: Call<LoginModel>,
                    response: Response<LoginModel>?
                ) {
                    if (response != null && ca != null)
                        ca.succes(response)

                }

                override fun onFailure(call: Call<LoginModel>, t: Throwable?) {
                    ca?.faile()
                    XLog.e(t?.message)
                }
            })
    }

}
