/*
 * Opens a news detail page in a WebView, building its address from the intent's "id" extra. The
 * layout is set before super.onCreate, and initLogic loads the page.
 */
package com.fenrotix.personal.index.activity

import android.os.Bundle
import android.webkit.WebView

import com.elvishew.xlog.XLog
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity

class NewInfoWebActivity : BaseWebActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_new_info_web)
        super.onCreate(savedInstanceState)

    }

    override fun initListener() {
        super.initListener()
    }

    override fun initLogic() {
        super.initLogic()
        val id = intent.getStringExtra("id")
        // Logs the id at error level; a missing extra logs, and embeds in the address, the text
        // "null".
        XLog.e(id.toString())
        findViewById<WebView>(R.id.wv).loadUrl("http://h5.example:7001/app/h5/personal/#/pages/home/newsInfo?id=$id")
    }
}
