/*
 * Shows the identity-verification web page, passing the caller's "state" intent extra to the page
 * as its status query parameter after the BaseWebActivity setup runs.
 */
package com.fenrotix.personal.my.activity

import android.os.Bundle

import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity

import android.webkit.WebView

class AuthenticationActivity : BaseWebActivity() {
    private val wv: WebView get() = findViewById(R.id.wv)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_authentication)
        super.onCreate(savedInstanceState)
    }


    override fun initListener() {
        super.initListener()
    }

    override fun initLogic() {
        super.initLogic()

        val state = intent.getStringExtra("state")
        val idenUrl = "http://h5.example:7001/app/h5/personal/#/pages/setUp/identity"
        // If no "state" extra was sent, the null value is concatenated as the text "null".
        wv.loadUrl(idenUrl+"?status="+state)

    }

}
