/*
 * Shows a web page whose address comes from the launching intent's "uri" extra. setContentView
 * runs before super.onCreate, so the layout is already in place when the base class's onCreate
 * runs.
 */
package com.fenrotix.personal.index.activity

import android.os.Bundle
import android.webkit.WebView

import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity

class AllTemperaturesActivity:BaseWebActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_all_temperatures)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
    }

    override fun initLogic() {
        super.initLogic()
        val uri = intent.getStringExtra("uri")
        val wv = findViewById<WebView>(R.id.wv)
        wv.loadUrl(uri)
    }
}
