/*
 * Fetches paged patient lists and the bound device list, and uploads heart, step and temperature
 * readings given as JSON strings, through the FenrotixApi service. Every method follows the same
 * path. It builds the service and enqueues one call. In the callback, any received HTTP response
 * goes to succes; on a transport failure it calls faile and logs the throwable's message. The
 * class keeps no state, so its methods can be called in any order, and enqueued calls do not
 * affect each other.
 */
package com.fenrotix.personal.api.index

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.api.FenrotixApi
import com.fenrotix.personal.index.model.BindDeviceListModel
import com.fenrotix.personal.index.model.IndexPidemicModel
import com.fenrotix.personal.index.model.MeaasgeModel
import com.fenrotix.personal.net.RetrfitInstance
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each method builds a fresh service from FenrotixApi and enqueues one asynchronous call. The result
 * reaches the caller only through the RetrofitCallBack.
 */
class IndexRetrofit {
    /**
     * The paging values are strings and are passed to getepidemicList unchanged. The method
     * returns right after enqueue, before any result exists.
     */
    fun getepidemicListData(
        patientId: String,
        pageIndex: String,
        pageSize: String,
        ca: RetrofitCallBack<IndexPidemicModel>
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .getepidemicList(patientId, pageIndex, pageSize).enqueue(object :
                Callback<IndexPidemicModel> {
                override fun onResponse(
                    call: Call<IndexPidemicModel>?,
                    response: Response<IndexPidemicModel>?
                ) {
                    // Retrofit calls onResponse for every HTTP reply, including 4xx and 5xx. So
                    // succes also receives error statuses, and the receiver has to check
                    // response.isSuccessful or the body, which is null on an error status.
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                // This is reached when no usable HTTP reply is obtained, such as a network error,
                // a cancelled call or a body that cannot be converted. faile gets no details, so
                // the throwable only reaches the log.
                override fun onFailure(call: Call<IndexPidemicModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    // t?.message is null for an exception thrown without a message, so the log
                    // line may then carry no text.
                    XLog.e(t?.message)
                }
            })
    }


    /**
     * This follows the same flow as getepidemicListData, but it calls getMessageList and parses
     * the body as MeaasgeModel.
     */
    fun getMessageList(
        patientId: String,
        pageIndex: String,
        pageSize: String,
        ca: RetrofitCallBack<MeaasgeModel>
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .getMessageList(patientId, pageIndex, pageSize).enqueue(object :
                Callback<MeaasgeModel> {
                override fun onResponse(
                    call: Call<MeaasgeModel>?,
                    response: Response<MeaasgeModel>?
                ) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<MeaasgeModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }


    /**
     * Only the patient id is sent, so the device list comes back from one request with no paging
     * values.
     */
    fun getDeviceList(
        patientId: String, ca: RetrofitCallBack<BindDeviceListModel>
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .getDeviceList(patientId).enqueue(object :
                Callback<BindDeviceListModel> {
                override fun onResponse(
                    call: Call<BindDeviceListModel>?,
                    response: Response<BindDeviceListModel>?
                ) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<BindDeviceListModel>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Here ca is nullable. Passing null makes the upload fire-and-forget: the null checks in both
     * callbacks skip delivery, while failures are still logged.
     */
    fun sendSave(
        heartJson: String,
        ca: RetrofitCallBack<ResponseBody>?
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .saveHeart(heartJson).enqueue(object :
                Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>?,
                    response: Response<ResponseBody>?
                ) {
                    // The reply is passed on as a raw ResponseBody, so no model is parsed here and
                    // the caller reads the body itself.
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Uploads stepJson through saveStep, with the same nullable callback and fire-and-forget
     * option as sendSave.
     */
    fun sendSaveStep(
        stepJson: String,
        ca: RetrofitCallBack<ResponseBody>?
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .saveStep(stepJson).enqueue(object :
                Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>?,
                    response: Response<ResponseBody>?
                ) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }

    /**
     * Uploads tempJson through saveTemp. The string is forwarded as given, so building valid JSON
     * is left to the caller.
     */
    fun sendSaveTemp(
        tempJson: String,
        ca: RetrofitCallBack<ResponseBody>?
    ) {

        RetrfitInstance.getRerfitInstance().create(FenrotixApi::class.java)
            .saveTemp(tempJson).enqueue(object :
                Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>?,
                    response: Response<ResponseBody>?
                ) {
                    if (response != null && ca != null) {
                        ca.succes(response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    if (ca != null) {
                        ca.faile()
                    }
                    XLog.e(t?.message)
                }
            })
    }


}
