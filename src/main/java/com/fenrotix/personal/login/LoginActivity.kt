/*
 * Entry login screen: it picks the welcome logo by the current app language and sends taps to the
 * detailed login screen, the registration screen, or a web view showing the user agreement or
 * privacy page. The layout is set before super.onCreate, and every view is fetched through
 * findViewById each time it is read rather than being cached.
 */
package com.fenrotix.personal.login

import android.os.Bundle
import com.elvishew.xlog.XLog
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.activity.LoginDeatilesActivity
import com.fenrotix.personal.login.activity.RegisteredActivity
import com.fenrotix.personal.utiles.AppUtiles
import com.fenrotix.personal.utiles.LanguageType
import com.fenrotix.personal.web.AppWebActivity
import android.widget.ImageView
import com.flyco.roundview.RoundRelativeLayout
import android.widget.TextView
import org.jetbrains.anko.startActivity

/**
 * 登陆页面
 */
class LoginActivity : BaseActivity() {
    /**
     * Each getter repeats the findViewById lookup on every use, so it only finds its view after
     * setContentView has run.
     */
    private val iv_wecome_log: ImageView get() = findViewById(R.id.iv_wecome_log)
    private val round_login: RoundRelativeLayout get() = findViewById(R.id.round_login)
    private val round_regest: RoundRelativeLayout get() = findViewById(R.id.round_regest)
    private val tv_user_protocol: TextView get() = findViewById(R.id.tv_user_protocol)
    private val tv_privacy: TextView get() = findViewById(R.id.tv_privacy)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login)
        super.onCreate(savedInstanceState)
    }

    override fun initLogic() {
        XLog.e(AppUtiles.getLocalLanguage())
        // The English logo is used only when the stored language string equals ENGLISH's language
        // value; any other value falls back to the default logo.
        if (AppUtiles.getLocalLanguage() == LanguageType.ENGLISH.language) {
            iv_wecome_log.setBackgroundResource(R.drawable.wecome_logo_en)
        } else {
            iv_wecome_log.setBackgroundResource(R.drawable.wecome_logo)
        }
    }

    override fun initListener() {
        round_login.setOnClickListener {
            startActivity<LoginDeatilesActivity>()
        }

        round_regest.setOnClickListener {
            startActivity<RegisteredActivity>()
        }
        tv_user_protocol.setOnClickListener {
            // Both agreement links open AppWebActivity and pass the page address under the "uri"
            // extra, which is the key that activity reads.
            startActivity<AppWebActivity>("uri" to "http://h5.meter-portal.example:7001/app/h5/personal/#/pages/myCenter/agrees/agrees")
        }
        tv_privacy.setOnClickListener {
            startActivity<AppWebActivity>("uri" to "http://h5.meter-portal.example:7001/app/h5/personal/#/pages/myCenter/agrees/agreeSelf")
        }
    }
}
