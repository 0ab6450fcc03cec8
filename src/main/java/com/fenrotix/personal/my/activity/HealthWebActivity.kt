/*
 * Loads a fixed H5 page into the WebView with temp, step and heart query values taken from
 * Constan, and makes the save label call the page's clickNaviRight function.
 */
package com.fenrotix.personal.my.activity

import android.os.Bundle
import android.view.View
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity
import android.widget.TextView
import android.webkit.WebView

class HealthWebActivity : BaseWebActivity() {
    private val tv_save: TextView get() = findViewById(R.id.tv_save)
    private val wv: WebView get() = findViewById(R.id.wv)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_health_web)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
        tv_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                wv.loadUrl("javascript:clickNaviRight()")
            }
        })
    }

    override fun initLogic() {
        super.initLogic()
        // The page receives whatever Constan.TEM, STEP and HEART hold when this runs. The URL is
        // not rebuilt later, so changed values appear only after a reload.
        wv.loadUrl("http://h5.portal.example:7001/app/h5/personal/#/pages/myCenter/healthData?temp="+Constan.TEM+"&step="+Constan.STEP+"&heart="+Constan.HEART)
    }
}
