/*
 * Binds each scanned Bluetooth reading to a list row: its name, its formatted scan time, a marker
 * when the name equals the saved device name, and the temperature coloured by the bands in
 * temLine. BaseQuickAdapter calls convert for every row it shows, so a recycled row must have its
 * visibility reset there. Readings outside lowest..highest hide the row, and readings in the top
 * band also vibrate through the activity.
 */
package com.fenrotix.personal.device.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrotix.personal.R
import com.fenrotix.personal.device.activity.ScanDeviceActivity
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent
import com.fenrotix.personal.device.model.TempLineModel
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.TimeUtils
import com.fenrotix.personal.utiles.VibratorUtil

class ScanListRvAdapter(data: ArrayList<BluetoothDeviceInfoEvent>,
                        private val temLine: TempLineModel.DataBean,
                        private val scanDeviceActivity: ScanDeviceActivity)
    : BaseQuickAdapter<BluetoothDeviceInfoEvent, BaseViewHolder>(R.layout.item_rv_scan_device_list,data){
    override fun convert(helper: BaseViewHolder, item: BluetoothDeviceInfoEvent) {
        helper.setText(R.id.tv_devcie_name,item.name)
        helper.setText(R.id.tv_scan_time,TimeUtils.getTime(item.scanTime,TimeUtils.DATE_HOURSE_FORMAT_DATE))
        val tv_temperature = helper.getView<TextView>(R.id.tv_temperature)
        if ("--"==(item.temperature)){
            item.temperature = "-1"
        }
        val tem_value = item.temperature.toDouble()
        val tv_device_type = helper.getView<TextView>(R.id.tv_device_type)
        if (item.name == AppSpInfo.deviceName){
            tv_device_type.visibility = View.VISIBLE
        }else{
            tv_device_type.visibility = View.GONE
        }
        // A recycled row may have been hidden for an earlier reading
        helper.setGone(R.id.rl_device,true)
        // Branch order matters: the first case removes everything outside lowest..highest. A value
        // equal to normal, say 37.3 with normal at 37.3, lands in the green case before the orange
        // one is tested.
        when{
            // Outside the measurable range: hide the device row
            tem_value < temLine.lowest || tem_value >= temLine.highest ->{
                helper.setGone(R.id.rl_device,false)
            }
            tem_value <= temLine.normal && tem_value >= temLine.lowest ->{

                tv_temperature.setTextColor(Color.GREEN)
                tv_temperature.text = tem_value.toString() + "℃"
            }
            tem_value < temLine.high && tem_value >= temLine.normal ->{
                tv_temperature.setTextColor(Color.parseColor("#ffa500"))
                tv_temperature.text = tem_value.toString() + "℃"
            }
            tem_value <= temLine.highest && tem_value >= temLine.high ->{
                tv_temperature.setTextColor(Color.RED)
                tv_temperature.text = tem_value.toString() + "℃"
                // This runs on every bind of a red row, so scrolling the row back into view
                // vibrates again.
                VibratorUtil(scanDeviceActivity).apply {
                    startVibratorForRepeat(longArrayOf(1000,500,1000,500),-1)
                    cancleVibrator()
                    startVibrator(1000)
                }
            }
            else ->{
                tv_temperature.setTextColor(Color.parseColor("#ff999999"))
                tv_temperature.text = tem_value.toString() + "℃"
            }
        }
    }
}
