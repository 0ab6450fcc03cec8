/*
 * Opens a fixed H5 suggestion page in the WebView and adds no behaviour beyond the base web
 * activity.
 */
package com.fenrotix.personal.my.activity

import android.os.Bundle
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity
import android.webkit.WebView

class SuggestActivity : BaseWebActivity() {
    private val wv: WebView get() = findViewById(R.id.wv)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_suggest)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
    }

    override fun initLogic() {
        super.initLogic()
        // Loaded during initLogic, after the base class's own setup has run.
        wv.loadUrl("http://h5.portal.example:7001/app/h5/personal/#/pages/myCenter/others/suggest")
    }
}
