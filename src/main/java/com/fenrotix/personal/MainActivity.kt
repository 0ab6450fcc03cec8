package com.fenrotix.personal

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.index.IndexDataFragment
import com.fenrotix.personal.index.fragment.IndexMyFragment
import com.fenrotix.personal.login.LoginActivity
import com.fenrotix.personal.sp.AppSpInfo
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.startActivity

/**
 * 启动页：未登录时打开登录页，已登录时显示首页和我的两个标签
 */
class MainActivity : BaseActivity() {
    private val vp: ViewPager get() = findViewById(R.id.vp)
    private val tab_layout: TabLayout get() = findViewById(R.id.tab_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
    }

    override fun initLogic() {
        if (!AppSpInfo.isLogin) {
            startActivity<LoginActivity>()
            finish()
            return
        }
        val fragmentList = listOf<Fragment>(IndexDataFragment(), IndexMyFragment())
        val titleList = listOf(getString(R.string.home), getString(R.string.mine))
        vp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragmentList[position]
            override fun getCount(): Int = fragmentList.size
            override fun getPageTitle(position: Int): CharSequence = titleList[position]
        }
        tab_layout.setupWithViewPager(vp)
    }
}
