/*
 * Decides whether a newer app build is available and, if so, asks the user with a warning dialog
 * before downloading it through AppUpdater. On every path (no update, confirm or cancel) the
 * caller's updateAppConfim callback fires, so the caller can go on once the user has answered or
 * no question was needed.
 */
package com.fenrotix.personal.help

import android.content.Context

import cn.pedant.SweetAlert.SweetAlertDialog

import com.fenrotix.personal.R
import com.fenrotix.personal.index.model.AppVersionModel
import com.king.app.updater.AppUpdater

object AppVersionHelp {

    interface onAppUpdateCallBack{
        fun updateAppConfim()
    }
    fun checkedVersion(appVersionModel: AppVersionModel, cn: Context, app: onAppUpdateCallBack) {
        val version = appVersionModel.data.version
        // version is a numeric string compared with a built-in build number; text that is not an
        // integer throws NumberFormatException from toInt.
        if (version.toInt() > 1010424) {
            val dialog = SweetAlertDialog(cn, SweetAlertDialog.WARNING_TYPE)
            dialog.setTitleText(cn.getString(R.string.prompt))
            dialog.setContentText(cn.getString(R.string.appUpdate))
            dialog.setConfirmText(cn.getString(R.string.confirm))
            dialog.setConfirmClickListener { sweetAlertDialog ->
                sweetAlertDialog.dismissWithAnimation()
                //下载apk去了
                val downloadUrl = appVersionModel.data.downloadUrl
               AppUpdater(cn,downloadUrl).start()
                // The callback fires right after the download starts and does not wait for it to
                // finish.
                app.updateAppConfim()
            }
            dialog.setCancelButton(cn.getString(R.string.cancle)) { sweetAlertDialog ->
                app.updateAppConfim()
                sweetAlertDialog.dismiss()
            }
            // Back presses cannot dismiss the dialog, so one of its two buttons is what triggers
            // the callback.
            dialog.setCancelable(false)
            dialog.show()
        } else { //不需更新
            app.updateAppConfim()
        }
    }


}
