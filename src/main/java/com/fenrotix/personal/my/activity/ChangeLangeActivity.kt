package com.fenrotix.personal.my.activity

import android.content.Intent
import android.os.Bundle

import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.LanguageType

import kotlinx.android.synthetic.main.activity_change_lange.*

class ChangeLangeActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_lange)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        tv_cancle.setOnClickListener {
            val intent = Intent()
            setResult(-10,intent)
            finish()
        }
    }

    override fun initLogic() {

        tv_china.setOnClickListener {
            AppSpInfo.setLanguage(LanguageType.CHINESE.language)
            finish()
        }

        tv_english.setOnClickListener {
            AppSpInfo.setLanguage(LanguageType.ENGLISH.language)
            finish()
        }


    }
}
