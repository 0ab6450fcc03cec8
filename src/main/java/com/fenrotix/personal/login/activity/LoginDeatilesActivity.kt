/*
 * Detailed login screen with two tabs, account-and-password login and phone login, each a fragment
 * held in a ViewPager. initLogic wires the pager to the TabLayout, and the agreement and privacy
 * links open AppWebActivity with a page address under "uri".
 */
package com.fenrotix.personal.login.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.adapter.LoginPagerAdapter
import com.fenrotix.personal.login.fragment.AccountPasswordFragment
import com.fenrotix.personal.login.fragment.PhoneLoginFragment
import com.fenrotix.personal.web.AppWebActivity
import com.google.android.material.tabs.TabLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.startActivity

/**
 *
 * 描述：登录
 */
class LoginDeatilesActivity : BaseActivity() {
    private val tv_user_protocol: TextView get() = findViewById(R.id.tv_user_protocol)
    private val tv_privacy: TextView get() = findViewById(R.id.tv_privacy)
    private val view_pager: ViewPager get() = findViewById(R.id.view_pager)
    private val tab_layout: TabLayout get() = findViewById(R.id.tab_layout)

    /**
     * Pages appear in the order they are added: index 0 is account-password login and index 1 is
     * phone login.
     */
    private val fragmentList = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login_deatiles)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        tv_user_protocol.setOnClickListener {
            startActivity<AppWebActivity>("uri" to "http://h5.meter-portal.example:7001/app/h5/personal/#/pages/myCenter/agrees/agrees")
        }
        tv_privacy.setOnClickListener {
            startActivity<AppWebActivity>("uri" to "http://h5.meter-portal.example:7001/app/h5/personal/#/pages/myCenter/agrees/agreeSelf")
        }
    }

    override fun initLogic() {
        fragmentList.add(AccountPasswordFragment())
        fragmentList.add(PhoneLoginFragment())
        val adapter = LoginPagerAdapter(supportFragmentManager, fragmentList, this)
        view_pager.adapter = adapter
        // setupWithViewPager builds the tabs from the pager's adapter, so it must run after the
        // adapter is set; without an adapter it would have no pages to make tabs for.
        tab_layout.setupWithViewPager(view_pager)
    }
}
