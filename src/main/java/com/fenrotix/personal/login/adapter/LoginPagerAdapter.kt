/*
 * Serves a fixed list of fragments as pager pages and titles them from string resources: the first
 * page is account password, the second is the mobile dynamic code. Titles are looked up by page
 * position, so the fragment list is expected to hold its pages in that same order.
 */
package com.fenrotix.personal.login.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.fenrotix.personal.R

class LoginPagerAdapter(fm: FragmentManager, private val fragmentList: List<Fragment>, loginDeatilesActivity: Context) : FragmentPagerAdapter(fm) {
    private var titleList : ArrayList<String>

    init {
        this.titleList=ArrayList()
        titleList.add(loginDeatilesActivity.getString(R.string.accountPassworld))
        titleList.add(loginDeatilesActivity.getString(R.string.mobilePhoneDynamicCode))
    }


    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }
}
