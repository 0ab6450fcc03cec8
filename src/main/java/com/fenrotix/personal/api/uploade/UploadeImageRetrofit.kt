/*
 * Uploads one image file as a multipart form through the shared Retrofit API and reports the raw
 * response body to a RetrofitCallBack. The form is built first and then sent asynchronously. Any
 * HTTP reply goes to succes, and a transport failure goes to faile.
 */
package com.fenrotix.personal.api.uploade

import android.util.Log
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.api.FenrotixApi
import com.fenrotix.personal.net.RetrfitInstance
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadeImageRetrofit {

    fun uploadeImage(file: File, ca: RetrofitCallBack<ResponseBody>) {
        val fenrotixApi = RetrfitInstance.getRerfitInstance()
                .create(FenrotixApi::class.java)

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

        // Only a regular file is attached; a missing path or a directory adds no part.
        if (file.isFile) {
            val fileBody = file.asRequestBody("image/*".toMediaTypeOrNull())
            builder.addFormDataPart("file", file?.name, fileBody).build()
        }

        fenrotixApi.upLoad(builder.build()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                ca?.succes(response)
                Log.e("up", "success")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                ca?.faile()
                Log.e("up", "onFailure")
            }

        })
    }
}
