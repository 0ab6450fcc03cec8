/*
 * Area-code picker: on start it requests the country list through LoginRetrofit, with the activity
 * itself as the callback, and fills the RecyclerView when a response arrives. Tapping a row
 * returns that row's area code to the caller under Constan.CITY_CODE with result code 100, then
 * closes the screen. The adapter is created only inside the success callback, so the list stays
 * empty after any failure.
 */
package com.fenrotix.personal.login.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.login.adapter.CountyListRvAdapter
import com.fenrotix.personal.login.model.CountyListModel
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.toast
import retrofit2.Response

/**
 * 地区面板
 */
class AreaCodeActivity : BaseActivity(), RetrofitCallBack<CountyListModel>, BaseQuickAdapter.OnItemClickListener {
    private val rv_area: RecyclerView get() = findViewById(R.id.rv_area)

    var mLoginRetrofit = LoginRetrofit()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_area_code)
        super.onCreate(savedInstanceState)
    }

    override fun initLogic() {

        mLoginRetrofit.getAreaCodeList(this)
    }

    override fun succes(response: Response<CountyListModel>) {
        if (response.isSuccessful) {
            val body = response.body()
            // Only a body whose code is "1" fills the list; any other code shows the server's msg,
            // and a null body shows nothing.
            if ("1" == body?.code) {
                val data = body.data
                val adapter = CountyListRvAdapter(data)
                rv_area.adapter = adapter
                adapter.onItemClickListener = this
            } else if (body != null) {
                toast(body.msg)
            }
        } else {
            toast(getString(R.string.internalServerError))
        }
    }

    override fun faile() {

        toast(getString(R.string.requestFailed))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The cast relies on the adapter holding CountyListModel.DataBean items, as built in
        // succes.
        val bean = adapter?.getItem(position) as CountyListModel.DataBean
        val intent = Intent(this, AreaCodeActivity::class.java)
        intent.putExtra(Constan.CITY_CODE, bean.areaCode)
        setResult(100, intent)
        finish()
    }

    override fun initListener() {
    }
}
