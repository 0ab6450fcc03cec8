/*
 * Minimal list adapter that shows only each discovered Bluetooth device's name; BaseQuickAdapter
 * inflates item_rv_device_list and calls convert for each visible position.
 */
package com.fenrotix.personal.device.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrotix.personal.R
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent

class SerachListRvAdapter(data: ArrayList<BluetoothDeviceInfoEvent>)
    : BaseQuickAdapter<BluetoothDeviceInfoEvent, BaseViewHolder>(R.layout.item_rv_device_list,data){
    override fun convert(helper: BaseViewHolder, item: BluetoothDeviceInfoEvent) {
        helper.setText(R.id.tv_devcie_name,item.name)
    }
}
