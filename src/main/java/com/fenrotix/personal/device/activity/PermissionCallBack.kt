/*
 * A callback pair through which a permission request reports grant or refusal.
 */
package com.fenrotix.personal.device.activity

interface PermissionCallBack {

    /**
     * 权限申请成功
     */
     fun rePermissionSucces()

    /**
     * 权限申请失败
     */
     fun rePermissionFailure()
}
