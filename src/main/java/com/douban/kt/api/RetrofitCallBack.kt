package com.douban.kt.api

import retrofit2.Response

/**
 * The result of one request: succes gets every HTTP reply, faile a transport or parsing error.
 */
interface RetrofitCallBack<T> {
    fun succes(response: Response<T>)
    fun faile()
}
