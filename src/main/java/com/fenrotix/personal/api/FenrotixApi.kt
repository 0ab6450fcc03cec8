/*
 * Declares the Retrofit service contract for the patient backend: each method maps to one relative
 * endpoint, and Retrofit generates the implementation from the annotations, turning every @Query
 * argument into a URL query parameter and every return type into a Call that the caller runs with
 * execute or enqueue. The verification-code, sign-up, login, password, phone and bind/unbind calls
 * all decode into LoginModel, while the version, country, profile, device-list, paged-list and
 * temperature-line calls each have their own model. The upload and save calls return a raw
 * ResponseBody, leaving parsing to the caller.
 */
package com.fenrotix.personal.api

import com.fenrotix.personal.device.model.TempLineModel
import com.fenrotix.personal.index.model.AppVersionModel
import com.fenrotix.personal.index.model.BindDeviceListModel
import com.fenrotix.personal.index.model.IndexPidemicModel
import com.fenrotix.personal.index.model.MeaasgeModel
import com.fenrotix.personal.login.model.CountyListModel
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.my.model.UserInfoModel
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FenrotixApi {
    @POST("ewap/patient/sign-up-by-phone")//手机注册接口
    fun getRegisteredUrl(@Query("phoneNum") beforePhoneNum:String, @Query("password") afterPhoneNum:String):Call<LoginModel>

    /**
     * type and clientType are sent unchanged as strings; this interface does no checking of their
     * values.
     */
    @POST("ewap/patient/send_phone_verify_code")//发送验证码
    fun startPhoneCode(@Query("phoneNum") phoneNum:String, @Query("type") type:String, @Query("clientType") clientType:String):Call<LoginModel>

    /**
     * randomNum carries the code to check; startChangePas and getChangePhoneUrl below also take a
     * randomNum parameter.
     */
    @POST("ewap/patient/confirm_verify_code")//验证发送的验证码 是否正确
    fun confimPhoneCode(@Query("phoneNum") phoneNum:String, @Query("randomNum") randomNum:String):Call<LoginModel>

    /**
     * Takes no arguments; like every path here, it has no leading slash, so Retrofit resolves it
     * against the base URL of whichever Retrofit instance creates this interface.
     */
    @GET("ewap/common/person/version")//获取App版本号
    fun startGetAppVersion():Call<AppVersionModel>

    //通过密码或者验证码登录
    @POST("ewap/patient/login")//通过密码或者验证码登录
    fun startPhoneLogin(@Query("loginType") loginType:String, @Query("username") username:String, @Query("verifyCode") verifyCode:String):Call<LoginModel>

    @GET("ewap/sysCountry/country_list")//获取国家地区代码
    fun startGetCountList():Call<CountyListModel>

    //发送修改密码请求
    @POST("ewap/patient/modify-password")
    fun startChangePas(@Query("phoneNum") phoneNum:String, @Query("password") password:String, @Query("randomNum") randomNum:String):Call<LoginModel>


    //发送修改手机号请求
    @POST("ewap/patient/modify-phone")
    fun getChangePhoneUrl(@Query("beforePhoneNum") beforePhoneNum:String, @Query("afterPhoneNum") afterPhoneNum:String, @Query("randomNum") randomNum:String):Call<LoginModel>

    //发送登录请求
    @POST("ewap/patient/login")
    fun startLogin(@Query("loginType") loginType:String, @Query("username") username:String, @Query("password") password:String):Call<LoginModel>

    //获取用户信息
    @GET("ewap/patient/info")
    fun getUserInfo(@Query("patientId") patientId:String):Call<UserInfoModel>

    /**
     * getUserInfo and this list are both keyed by patientId, sent as a string query parameter.
     */
    @GET("ewap/device/device_list")//获取列表
    fun getDeviceList(@Query("patientId") patientId:String):Call<BindDeviceListModel>

    //申请绑定设备

    @POST("ewap/device/bind")
    fun startBindDevice(@Query("patientId") patientId:String, @Query("deviceId") deviceId:String, @Query("deviceName") deviceName:String, @Query("type") type:String):Call<LoginModel>

    //申请解绑
    @GET("ewap/device/un-bind")
    fun startUnBindDevice(@Query("deviceId") deviceId:String):Call<LoginModel>

    //获取列表
    @POST("ewap/patient/outbreak-information-list-by-type")//获取列表
    fun getepidemicList(@Query("patientId") patientId:String,@Query("pageIndex") pageIndex:String,@Query("pageSize") pageSize:String):Call<IndexPidemicModel>

    //获取列表
    @POST("ewap/patient/patient-electronic-bracelet-msg-by-patient-id")//获取列表
    fun getMessageList(@Query("patientId") patientId:String,@Query("pageIndex") pageIndex:String,@Query("pageSize") pageSize:String):Call<MeaasgeModel>


    //获取最新的体温曲线数据
    @POST("ewap/organ_api/temp_line")
    fun getTempLineData():Call<TempLineModel>



    /**
     * The whole RequestBody goes out as the POST body, so the caller sets the content type by how
     * it builds that body.
     */
    @POST("ewap/upload")//上传接口
    fun  upLoad( @Body body: RequestBody): Call<ResponseBody>

    /**
     * Each save call sends its samples as one string in a query parameter; the Kotlin name
     * heartJson is shared by all three, but the server sees temperatures, heartRates or
     * stepNumbers.
     */
    @POST("ewap/sysPatient/temperature/save")//数据的上传
    fun  saveTemp( @Query("temperatures")heartJson: String): Call<ResponseBody>

    @POST("ewap/sysPatient/rate/save")//数据的上传
    fun  saveHeart( @Query("heartRates")heartJson: String): Call<ResponseBody>

    @POST("ewap/sysPatient/step/save")//数据的上传
    fun  saveStep( @Query("stepNumbers")heartJson: String): Call<ResponseBody>
}
