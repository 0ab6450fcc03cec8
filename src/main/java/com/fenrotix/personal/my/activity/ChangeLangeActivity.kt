/*
 * Lets the user pick Chinese or English. The choice is written to AppSpInfo.language and the
 * activity finishes with RESULT_OK, which SettingActivity reads to refresh its label. Cancel
 * returns the custom code -10 instead.
 */
package com.fenrotix.personal.my.activity

import android.content.Intent
import android.os.Bundle

import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.LanguageType

import android.widget.TextView

class ChangeLangeActivity : BaseActivity() {
    private val tv_cancle: TextView get() = findViewById(R.id.tv_cancle)
    private val tv_china: TextView get() = findViewById(R.id.tv_china)
    private val tv_english: TextView get() = findViewById(R.id.tv_english)


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_lange)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        tv_cancle.setOnClickListener {
            val intent = Intent()
            // -10 is neither RESULT_OK nor RESULT_CANCELED, and the caller ignores it.
            setResult(-10,intent)
            finish()
        }
    }

    override fun initLogic() {

        tv_china.setOnClickListener {
            // The language is stored before finish, so the caller can read it back when its
            // onActivityResult runs.
            AppSpInfo.language = LanguageType.CHINESE.language
            setResult(RESULT_OK)
            finish()
        }

        tv_english.setOnClickListener {
            AppSpInfo.language = LanguageType.ENGLISH.language
            setResult(RESULT_OK)
            finish()
        }


    }
}
