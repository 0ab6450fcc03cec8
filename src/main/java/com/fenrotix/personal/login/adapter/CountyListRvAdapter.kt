/*
 * Binds each country entry into an item_rv_county_list row, showing only its countryName in
 * tv_county_name. The rows come from the list handed to the constructor.
 */
package com.fenrotix.personal.login.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrotix.personal.R
import com.fenrotix.personal.login.model.CountyListModel

class CountyListRvAdapter(data: ArrayList<CountyListModel.DataBean>) :
    BaseQuickAdapter<CountyListModel.DataBean, BaseViewHolder>(R.layout.item_rv_county_list, data) {
    override fun convert(helper: BaseViewHolder, item: CountyListModel.DataBean) {
        helper.setText(R.id.tv_county_name, item.countryName)
    }

}
