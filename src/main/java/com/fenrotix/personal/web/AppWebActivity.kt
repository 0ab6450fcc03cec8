/*
 * Displays a web page: the URL comes from the intent's "uri" extra, is loaded into the layout's
 * WebView during logic initialization, and is then logged.
 */
package com.fenrotix.personal.web

import android.os.Bundle
import android.webkit.WebView
import com.elvishew.xlog.XLog
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity

/**
 * WebView加载URL界面
 */

class AppWebActivity : BaseWebActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_app_web)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
    }

    override fun initLogic() {
        super.initLogic()
        val url = intent.getStringExtra("uri")
        // Depends on the layout set in onCreate, since the WebView is looked up there by the id
        // wv.
        findViewById<WebView>(R.id.wv).loadUrl(url)
        XLog.e(url)
    }
}
