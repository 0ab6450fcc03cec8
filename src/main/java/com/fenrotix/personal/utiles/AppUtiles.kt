/*
 * Small app-wide helpers: one starts an activity for a result, the other returns a language code,
 * preferring the value in AppSpInfo over the system locale.
 */
package com.fenrotix.personal.utiles

import android.content.Intent
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.fenrotix.personal.App
import com.fenrotix.personal.sp.AppSpInfo

object AppUtiles {

    fun startCodeActivity(cn: FragmentActivity, cls: Class<*>, requestCode: Int) {
        cn.startActivityForResult(Intent(cn, cls), requestCode)
    }

    /**
     * 获取当前系统语言 zh：中文，en：英文
     */
    fun getLocalLanguage(): String {
        if (!StringUtils.isEmpty(AppSpInfo.language)) {
            return AppSpInfo.language
        }
        var language = ""
        // From API 24 (N) the first entry of the locale list is used; older releases read the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = App.app.resources.configuration.locales.get(0)?.language!!

        } else {
            language = App.app.resources.configuration.locale.language
        }
        return language
    }


}
