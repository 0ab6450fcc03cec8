/*
 * Shows the case-file web page, and wires the native save button to a JavaScript function inside
 * that page, so the page itself handles saving.
 */
package com.fenrotix.personal.my.activity

import android.os.Bundle

import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity

import android.widget.TextView
import android.webkit.WebView

class CaseFileActivity : BaseWebActivity() {
    private val tv_save: TextView get() = findViewById(R.id.tv_save)
    private val wv: WebView get() = findViewById(R.id.wv)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_case_file)
        super.onCreate(savedInstanceState)
    }


    override fun initListener() {
        super.initListener()
        tv_save.setOnClickListener {
            // A javascript: URL runs clickNaviRight in the page that is already loaded, so this
            // only works once the page from initLogic has finished loading.
            wv.loadUrl("javascript:clickNaviRight()")
        }
    }

    override fun initLogic() {
        super.initLogic()
        wv.loadUrl("http://h5.example:7001/app/h5/personal/#/pages/myCenter/cases/caseFile")
    }

}
