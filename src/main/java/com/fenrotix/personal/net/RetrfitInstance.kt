package com.fenrotix.personal.net

import com.fenrotix.personal.api.OkHttpClientInstance
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrfitInstance {
    fun getRerfitInstance(): Retrofit {
        val retrofit = Retrofit.Builder().client(OkHttpClientInstance.okhttp)
            .baseUrl("http://api.vendor.example:7080/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        return retrofit
    }
}
