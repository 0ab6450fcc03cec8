/*
 * Builds the OkHttp client for the app's requests. Every request passes first through
 * ReceivedCookiesInterceptor, which adds language, authorization and osType headers and inspects
 * the reply, and then through a body-level logger whose lines are masked before printing. Because
 * the header interceptor is added first, the logger sees those headers, and redactHeader hides the
 * authorization value in the log. A reply whose JSON code is -999 posts a LoginStateEvent on the
 * default EventBus for any subscriber.
 */
package com.fenrotix.personal.api

import com.elvishew.xlog.XLog
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.AppUtiles
import com.fenrotix.personal.utiles.StringUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

object OkHttpClientInstance {
    /**
     * A new client is built on each call, so a caller wanting one connection pool must keep the
     * returned instance.
     */
    fun getOkhttp(): OkHttpClient {
        val logInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                HttpLoggingInterceptor.Logger.DEFAULT.log(maskCredentials(message))
            }
        })
        logInterceptor.level =HttpLoggingInterceptor.Level.BODY
        logInterceptor.redactHeader("authorization")
        val builder = OkHttpClient.Builder()
            .addInterceptor(ReceivedCookiesInterceptor())
            .addInterceptor(logInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        return builder.build()
    }

    /**
     * Group 1 keeps the ?name= or &name= prefix and the value is matched up to the next & or
     * whitespace; for example ?username=a&password=xyz is logged as ?username=a&password=***.
     */
    private val credentialQueryParams = Regex("([?&](?:password|verifyCode|randomNum)=)[^&\\s]*")

    private fun maskCredentials(message: String): String =
        credentialQueryParams.replace(message, "\$1***")


    class ReceivedCookiesInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val requestBuilder = original.newBuilder()
                .header("language",AppUtiles.getLocalLanguage())
                .header("authorization",AppSpInfo.authorization)
                .header("osType","1")
            val response = chain.proceed(requestBuilder.build())
            //校验是否过期

            val source = response.body!!.source()
            // Buffers the whole body and reads a clone of that buffer, so the Response returned
            // below still has an unread body for Retrofit to parse.
            source.request(java.lang.Long.MAX_VALUE)
            val bufferClone = source.buffer.clone()
            val charset = Charset.forName("UTF-8")
            val body = bufferClone.readString(charset)
            if (StringUtils.isNotEmpty(body)){
                try {
                    val jsonObject = JSONObject(body)
                    // getString throws when code is missing or the body is not a JSON object; the
                    // catch only logs, and the response is returned unchanged.
                    val code: String = jsonObject.getString("code")
                    if (code == "-999"){
                        EventBus.getDefault().post(LoginStateEvent())
                    }
                }catch (e : Exception){
                    XLog.e(e.message)
                }
            }
            return response
        }
    }

}
