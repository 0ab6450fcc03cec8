/*
 * Deduplicates scan results by device address in a process-wide list that lasts until
 * cleanDeviceInfoList clears it.
 */
package com.fenrotix.personal.device.model

/**
 * 蓝牙设备过滤
 */

object BluetoohModel{
    //蓝牙设备过滤
    private val deviceInfoList: ArrayList<BluetoothDeviceInfoEvent> = ArrayList()
    fun filtrationDevice(bd: BluetoothDeviceInfoEvent?): Boolean {
        for (i in deviceInfoList) {
            if (i.deviceAddr == bd?.deviceAddr) {
                return false
            }
        }
        // Reached only for an address not yet stored; a null bd that gets this far throws here.
        deviceInfoList.add(bd!!)
        return true
    }
    @JvmStatic
    fun cleanDeviceInfoList(){
        deviceInfoList.clear()
    }

}
