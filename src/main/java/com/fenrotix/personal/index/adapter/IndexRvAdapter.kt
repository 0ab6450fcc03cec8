/*
 * Binds each record to one row of item_rv_index_data, showing its title and subtitle as text and
 * loading its picture with Glide.
 */
package com.fenrotix.personal.index.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenrotix.personal.R
import com.fenrotix.personal.index.model.IndexPidemicModel

class IndexRvAdapter(data: List<IndexPidemicModel.DataBean.RecordsBean>)
    :BaseQuickAdapter<IndexPidemicModel.DataBean.RecordsBean, BaseViewHolder>(R.layout.item_rv_index_data, data){
    override fun convert(helper: BaseViewHolder, item: IndexPidemicModel.DataBean.RecordsBean) {
        helper.setText(R.id.tv_disease_name, item.title)
        helper.setText(R.id.tv_doctor_name, item.subTitle)
        val ivNotify = helper.getView<ImageView>(R.id.iv_notfication)
        // Glide uses the adapter's mContext, and man_top_bg is shown both while the picture loads
        // and if it fails to load.
        Glide.with(mContext).load(item.pic)
            .error(R.drawable.man_top_bg).placeholder(R.drawable.man_top_bg)
            .into(ivNotify)
    }
}
