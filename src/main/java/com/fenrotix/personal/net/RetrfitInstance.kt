/*
 * Builds a new Retrofit client on each call, using the shared OkHttp client, the server base URL,
 * and Gson to convert JSON bodies.
 */
package com.fenrotix.personal.net

import com.fenrotix.personal.Constan
import com.fenrotix.personal.api.OkHttpClientInstance
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrfitInstance {
    fun getRerfitInstance(): Retrofit {
        val retrofit = Retrofit.Builder().client(OkHttpClientInstance.getOkhttp())
            .baseUrl(Constan.SERVER_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
        return retrofit
    }
}
