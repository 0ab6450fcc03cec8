/*
 * Hosts a WebView page and connects it to native features through a JavaScript bridge exposed as
 * "App". initListener adds a full-screen error overlay with a retry button, and initLogic
 * configures the WebView and its client. After each page load, the client hands the user's token,
 * person id and language to the page. When the page asks for photos, the chosen images go to the
 * picker, then through compression, and are uploaded one by one. Each upload's download address is
 * passed back to the page through callbackUploadHead. JSON pushed by the page also sets the
 * navigation titles.
 */
package com.fenrotix.personal.base

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.uploade.UploadeImageRetrofit
import com.fenrotix.personal.js.JsJavaBridge
import com.fenrotix.personal.js.data.WebAppJsUserData
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.AppUtiles
import com.fenrotix.personal.web.data.UpdateModel
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity

import java.io.File
import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

open class BaseWebActivity : BaseActivity(),JsJavaBridge.JsBrdageIn {
    private lateinit var updateModel: UpdateModel//当前所有的数据类
    private var ll_net_errow:LinearLayout?=null//加载页面时出错的页面布局
    private var tv_retry:TextView?=null//加载出错时的重试按钮

    //每次访问时从布局中查找控件
    private val wv: WebView get() = findViewById(R.id.wv)
    /**
     * Like wv, these getters call findViewById on every access, so they only work once the content
     * view containing these ids is set.
     */
    private val tv_save: TextView get() = findViewById(R.id.tv_save)
    private val tv_title: TextView get() = findViewById(R.id.tv_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        // MATCH_PARENT in both directions lets the overlay added by addContentView cover the whole
        // window above the page.
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val netErrowLayout= View.inflate(this,R.layout.net_errow_layout,null)
        ll_net_errow=netErrowLayout.findViewById(R.id.ll_net_errow)
        tv_retry=netErrowLayout.findViewById(R.id.tv_retry)
        tv_retry?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The overlay is hidden before reloading; onReceivedError shows it again if the
                // reload also fails.
                ll_net_errow?.setVisibility(View.GONE)
                wv.reload()
            }
        })
        addContentView(netErrowLayout, params)
    }

    override fun initLogic() {
        /**
         * 配置WebView及JavaScript回调
         *
         */
        val javaJsBridge= JsJavaBridge(wv,this)
        val webSettings:WebSettings=wv.getSettings()
        webSettings.javaScriptEnabled=true
        //调试版在4.4以上开启WebView调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.domStorageEnabled = true;
        // Caps the application cache at 8 * 1024 * 1024 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        val appCachePath: String = applicationContext.cacheDir.absolutePath
        webSettings.setAppCachePath(appCachePath ) ;
        webSettings.allowFileAccess = true ;
        webSettings.setAppCacheEnabled( true) ;
        webSettings.setJavaScriptEnabled(true) ;
        // File access stays on, but pages loaded from file URLs may not read other files or reach
        // other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // 其他网站的链接交给浏览器打开，不带App桥和token
                if (Uri.parse(url).host != Uri.parse(view.url ?: url).host) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
                view.loadUrl(url)
                Log.e("Loading",url)
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling the handler stops loading of any page whose certificate fails
                // verification.
                handler?.cancel(); // 证书校验失败时取消加载
            }

            //加载页面碰到错误
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
               ll_net_errow?.setVisibility(View.VISIBLE)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The optional callback set through setWebViewCallBack runs before the user data
                // is injected.
                jn?.onPageFinished()
                val userInfo=WebAppJsUserData()
                userInfo.setToken(AppSpInfo.authorization)
                userInfo.setPersonId(AppSpInfo.personId)
                userInfo.setLanguage(AppUtiles.getLocalLanguage())
                // The user data is embedded in single quotes as the string argument of the page's
                // userInfo function, and this runs again after every finished page.
                wv.loadUrl("javascript:userInfo('${gs.toJson(userInfo)}')")
            }
        }
        javaJsBridge.setJsBrdageIn(this)
        // The page reaches the bridge under the name "App"; the bridge was given this activity as
        // its JsBrdageIn on the line above.
        wv.addJavascriptInterface(javaJsBridge, "App");
    }

    interface onPageLoadCallBack{
        fun onPageFinished()
    }
    /**
     * Stays null until a caller uses setWebViewCallBack; only one callback is held, and each new
     * one replaces the last.
     */
    var jn:onPageLoadCallBack?=null
    open fun setWebViewCallBack(op:onPageLoadCallBack){
        this.jn=op
    }
    /**
     * 返回图片回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //返回图片回调
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Request code 100 pairs this branch with the picker started in startOpenPhotos. A
            // null intent or any other code shows the noData toast.
            if (data != null && requestCode == 100) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                val imgList=ArrayList<File>()
                for (i in 0..images.size - 1) {
                    imgList.add(File(images[i].path))
                }
                // Each picked path becomes a File and the whole list is compressed; uploads start
                // in compressComple.
                compressImage(imgList)
            } else {
                Toast.makeText(this, getString(R.string.noData), Toast.LENGTH_SHORT).show();
            }
        }
    }
    //压缩图片完成
    override fun compressComple(path: ArrayList<File>) {
        // Each file is uploaded separately, so the page gets one callbackUploadHead call per
        // successful upload, in whatever order the responses arrive.
        for (t in path) {
            /**
             * 上传图片
             */
            UploadeImageRetrofit().uploadeImage(File(t.path),object:RetrofitCallBack<ResponseBody>{
                override fun succes(response: Response<ResponseBody>) {
                    // 出错的状态没有返回内容，即上传失败
                    val picPath= response.body()?.string() ?: return faile()
                    // 页面重建后updateModel未赋值，地址取自Constan
                    XLog.e("path===\""+Constan.SERVISER_UPLOADE_URL+"ewap/downloadFile?fileName="+picPath)
                    // With base address B and body a.jpg, the page receives B +
                    // "ewap/downloadFile?fileName=a.jpg".
                    wv.loadUrl("javascript:callbackUploadHead('${Constan.SERVISER_UPLOADE_URL}ewap/downloadFile?fileName=$picPath')")
                }

                override fun faile() {
                    Toast.makeText(this@BaseWebActivity, getString(R.string.requestFailed), Toast.LENGTH_SHORT).show()
                }
            })
        }
      Log.e("compressComple", "compressComple")
    }

    /**
     * 打开图片选择页面
     */
    override fun startOpenPhotos(str: String) {
        // This is the only assignment of the lateinit updateModel. The upload base address is also
        // copied into Constan, so compressComple can read it from there.
        updateModel = gs.fromJson(str, UpdateModel::class.java)
        Constan.SERVISER_UPLOADE_URL=updateModel.getIp()
        val imagePicker: ImagePicker = ImagePicker.getInstance()
        // The picker limit comes from the page's num value and is set on the shared ImagePicker
        // instance before the grid opens.
        imagePicker.setSelectLimit(updateModel.getNum())
        startActivityForResult(Intent(this, ImageGridActivity::class.java), 100)
    }

    override fun setNaviRightTitle(str: String?) {
        // The page must send JSON with a "title" key; getString throws JSONException otherwise.
        val json = JSONObject (str)
        tv_save.setText(json.getString("title"))
        tv_save.setVisibility(View.VISIBLE)
        XLog.e(str)
    }

    override fun setNaviTitle(str: String?) {
        val json = JSONObject (str)
        tv_title.setText(json.getString("title"))
        XLog.e(str)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The lookup is checked first because the wv getter declares a non-null WebView and would
        // fail if the view is absent.
        if (findViewById<WebView>(R.id.wv) != null) {
            wv.setWebViewClient(null);
            wv.setWebChromeClient(null);
            wv.destroy();
        }
    }

    /**
     * 重写返回键，网页可后退时先后退
     */
    override fun onBackPressed() {
        // Back first walks the WebView's history, and the activity finishes only when there is no
        // earlier page.
        if(wv.canGoBack()){
            wv.goBack()
        }else{
            super.onBackPressed()
        }

    }
}
