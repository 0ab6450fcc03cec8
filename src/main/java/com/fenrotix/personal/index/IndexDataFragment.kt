/*
 * Shows a home data screen: a temperature line chart with step and heart totals from a bound
 * wearable, a rotating notice line, and a paged news list with pull-to-refresh and load-more.
 * onStart fetches the bound devices. If HardSdk already reports a connection, the chart is
 * refreshed from getData. Otherwise a Bluetooth connection starts, and bluetoothConnectSucces
 * reloads the chart. getData also uploads the readings. While started, a one-second RxJava timer
 * asks the device for a temperature, and EventBus events with state 318 update the live value.
 * Server answers can arrive after the view is gone, so every callback checks view before touching
 * widgets.
 */
package com.fenrotix.personal.index

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.index.IndexRetrofit
import com.fenrotix.personal.base.BaseFragment
import com.fenrotix.personal.device.EmptyDeviceActivity
import com.fenrotix.personal.device.activity.MyDeviceListActivity
import com.fenrotix.personal.device.activity.ScanDeviceActivity
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.fenrotix.personal.index.activity.AllTemperaturesActivity
import com.fenrotix.personal.index.activity.NewInfoWebActivity
import com.fenrotix.personal.index.adapter.IndexRvAdapter
import com.fenrotix.personal.index.model.BindDeviceListModel
import com.fenrotix.personal.index.model.IndexPidemicModel
import com.fenrotix.personal.index.model.MeaasgeModel
import com.fenrotix.personal.index.model.UploadeHeart
import com.fenrotix.personal.index.model.UploadeStep
import com.fenrotix.personal.index.model.UploadeTemp
import com.fenrotix.personal.my.activity.MessageListWebActivity
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.BluetoohDataUtiles
import com.fenrotix.personal.utiles.ChartUtils
import com.fenrotix.personal.utiles.TimeUtils
import com.fenrotix.personal.utiles.reserved2
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductNeed.entity.TempStatus
import com.yy.mobile.rollingtextview.RollingTextView
import com.yy.mobile.rollingtextview.strategy.Strategy

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import retrofit2.Response

/**
 * @Description 首页数据图表
 */
class IndexDataFragment : BaseFragment(), RetrofitCallBack<IndexPidemicModel>,
    BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Each getter searches the view tree on every access. requireView throws IllegalStateException
     * when there is no view, which is why the callbacks return early on view == null.
     */
    private val sw: SwipeRefreshLayout get() = requireView().findViewById(R.id.sw)
    private val tv_close: View get() = requireView().findViewById(R.id.tv_close)
    private val rl_notice: View get() = requireView().findViewById(R.id.rl_notice)
    private val iv_add: View get() = requireView().findViewById(R.id.iv_add)
    private val tv_start_scan: View get() = requireView().findViewById(R.id.tv_start_scan)
    private val tv_all_temperature: View get() = requireView().findViewById(R.id.tv_all_temperature)
    private val ll_step: View get() = requireView().findViewById(R.id.ll_step)
    private val ll_heart: View get() = requireView().findViewById(R.id.ll_heart)
    private val tv_news_title: View get() = requireView().findViewById(R.id.tv_news_title)
    // Null once the view is gone: the notice rotation keeps running after it.
    private val tv_notfication_tex: RollingTextView? get() = view?.findViewById(R.id.tv_notfication_tex)
    private val rv_outbreak_list: RecyclerView get() = requireView().findViewById(R.id.rv_outbreak_list)
    private val chart: LineChart get() = requireView().findViewById(R.id.chart)
    private val tv_total_steps: TextView get() = requireView().findViewById(R.id.tv_total_steps)
    private val tv_total_rate: TextView get() = requireView().findViewById(R.id.tv_total_rate)
    private val tv_temperature_count: TextView get() = requireView().findViewById(R.id.tv_temperature_count)
    private val tv_now_time: TextView get() = requireView().findViewById(R.id.tv_now_time)

    /**
     * Holds the temperature polling subscription from startGetTem, so stopGetTem can end it.
     */
    var disposable: Disposable? = null
    /**
     * Stays null until the first successful list load. succes uses that null to tell the first
     * load from a refresh or a load-more.
     */
    private var indexRvAdapter: IndexRvAdapter? = null
    var indexHttp = IndexRetrofit()
    var handler = Handler()
    /**
     * Replaced by getData with the latest sensor values, and also copied into Constan.
     */
    var tem = "0"
    var step = "0"
    var heart = "0"
    /**
     * Position in the notice rotation. It is kept across refreshes, so a new list starts from
     * wherever the old one stopped.
     */
    internal var idx = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_index_data, container, false)
    }

    override fun initListener() {
        sw.setOnRefreshListener { onRefresh() }
        tv_close.setOnClickListener { rl_notice.visibility = View.GONE }
        iv_add.setOnClickListener {
            // isBindDevice is written by getBindDeviceList, so this choice reflects the last
            // device-list answer, or the stored flag before that answer arrives.
            if (AppSpInfo.isBindDevice) {
                context?.startActivity<MyDeviceListActivity>()
            } else {
                context?.startActivity<EmptyDeviceActivity>()
            }
        }
        tv_start_scan.setOnClickListener { context?.startActivity<ScanDeviceActivity>() }
        // The temperature, step and heart rows all open AllTemperaturesActivity and differ only in
        // the page passed as the "uri" extra.
        tv_all_temperature.setOnClickListener {
            context?.startActivity<AllTemperaturesActivity>(
                Pair(
                    "uri",
                    "http://h5.health.example:7001/app/h5/personal/#/pages/home/tempTotalData"
                )
            )
        }
        ll_step.setOnClickListener {
            context?.startActivity<AllTemperaturesActivity>(
                Pair(
                    "uri",
                    "http://h5.health.example:7001/app/h5/personal/#/pages/home/stepTotalData"
                )
            )
        }
        ll_heart.setOnClickListener {
            context?.startActivity<AllTemperaturesActivity>(
                Pair(
                    "uri",
                    "http://h5.health.example:7001/app/h5/personal/#/pages/home/heartTotalData"
                )
            )
        }
        tv_notfication_tex?.setOnClickListener {
            context?.startActivity<MessageListWebActivity>()
        }
    }

    override fun initLogic() {
        // The chart is only set up here; its data arrives later through getBindDeviceList or
        // bluetoothConnectSucces.
        getMeaage()
        loadePidemicList()
        rv_outbreak_list.isNestedScrollingEnabled = false
        ChartUtils.initChart(context, chart)
        tv_notfication_tex?.setCharStrategy(Strategy.NoAnimation())
    }

    /**
     * Runs on every onStart and on pull-to-refresh. Any answer other than code "1" with a
     * non-empty list, including a network failure, clears isBindDevice.
     */
    private fun getBindDeviceList() {
        indexHttp.getDeviceList(
            AppSpInfo.personId,
            object : RetrofitCallBack<BindDeviceListModel> {
                override fun succes(response: Response<BindDeviceListModel>) {
                    // The screen may be gone before the answer arrives.
                    if (view == null) return
                    if (response.isSuccessful) {
                        val model = response.body()
                        if ("1" == model?.code) {
                            if (model.data.isNotEmpty()) {
                                // When already connected the chart is rebuilt at once. Otherwise
                                // the first bound device is connected, and the chart waits for the
                                // connection hook.
                                if (HardSdk.getInstance().isDevConnected) {
                                    XLog.e("设备已经连接蓝牙开始获取")
                                    // getData runs before deviceAddr is stored below, so its
                                    // uploads carry the address that was saved earlier.
                                    ChartUtils.notifyDataSetChanged(chart, getData(), 0)
                                } else {
                                    val bean = model.data.first()
                                    activity?.let {
                                        BluetoohDataUtiles.connectBluetooh(
                                            it,
                                            "ODM",
                                            bean.deviceName,
                                            bean.deviceId
                                        )
                                    }
                                    XLog.e("开始调用连接蓝牙")
                                }
                                AppSpInfo.isBindDevice = true
                                // Only the first bound device is used, both for the connection and
                                // for the address sent with uploads.
                                AppSpInfo.deviceAddr = model.data.first().deviceId

                            } else {
                                AppSpInfo.isBindDevice = false
                            }
                        } else {
                            AppSpInfo.isBindDevice = false
                            model?.let {
                                activity?.let { it1 ->
                                    Toast.makeText(it1, model.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } else {
                        AppSpInfo.isBindDevice = false
                        activity?.let { it1 ->
                            Toast.makeText(
                                it1,
                                getString(R.string.internalServerError),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun faile() {
                    AppSpInfo.isBindDevice = false
                    XLog.e("获取绑定设备列表失败")
                }

            })
    }

    /**
     * Fills the notice line. An empty result leaves rl_notice as it is, and a failed call does
     * nothing.
     */
    private fun getMeaage() {
        indexHttp.getMessageList(
            AppSpInfo.personId,
            "1",
            "3",
            object : RetrofitCallBack<MeaasgeModel> {
                override fun succes(response: Response<MeaasgeModel>) {
                    if (view == null) return
                    if (response.isSuccessful) {
                        val model = response.body()
                        if ("1" == model?.code) {
                            val data = model.data
                            if (data.isNotEmpty()) {
                                rl_notice.visibility = View.VISIBLE
                                // Rotate the notice titles every 3 seconds, replacing an earlier rotation.
                                handler.removeCallbacksAndMessages(null)
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                        // With 3 titles and idx 0, the runs show indices 1, 2, 0,
                                        // 1 and so on. With a single title, idx stays 0.
                                        if (idx >= data.size - 1) {
                                            idx = 0
                                        } else {
                                            idx += 1
                                        }
                                        tv_notfication_tex?.text = data[idx].title
                                        // The runnable reposts itself, so the rotation continues
                                        // until removeCallbacksAndMessages clears the handler.
                                        handler.postDelayed(this, 3000)
                                    }
                                }, 2000)
                            }
                        } else {
                            model?.let {
                                activity?.let { it1 ->
                                    Toast.makeText(
                                        it1,
                                        model.msg,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    } else {
                        activity?.let { it1 ->
                            Toast.makeText(
                                it1,
                                getString(R.string.internalServerError),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun faile() {
                }

            })
    }

    /**
     * pageIndex and pageSize decide which page is fetched. The answer comes back to this
     * fragment's succes or faile.
     */
    fun loadePidemicList() {
        indexHttp.getepidemicListData(
            AppSpInfo.personId,
            pageIndex.toString(),
            pageSize.toString(),
            this
        )
    }

    /**
     * 获取传感器数据
     */
    private fun getData(): MutableList<Entry> {
        // Everything below, including widget access and the uploads, sits inside the try. Any
        // exception is logged, and an empty list is returned, which leaves an empty chart.
        try {
            val tempList = ArrayList<UploadeTemp>()

            val needTemperature = BluetoohDataUtiles.needTemperature()
            step = BluetoohDataUtiles.needRunNum()
            heart = BluetoohDataUtiles.getHeart()

            // last() throws on an empty reading list, so no totals are shown and nothing is
            // uploaded in that case.
            val lastTemp = needTemperature.last()
            tem = lastTemp.temps.reserved2(lastTemp.temps)
            Constan.STEP = step
            Constan.HEART = heart
            Constan.TEM = tem
            tv_total_steps.text = "$step steps"
            tv_total_rate.text = "$heart bpm"

            val list = ArrayList<Entry>()
            // The x value is the reading's index and the y value is its temperature. For readings
            // 36.5, 36.7 and 36.6, the entries are (0, 36.5), (1, 36.7) and (2, 36.6).
            for ((i, value) in needTemperature.withIndex()) {
                list.add(Entry(i.toFloat(), value.temps))
                val uploadeTemp = UploadeTemp()
                uploadeTemp.dateTime = value.testMomentTime
                uploadeTemp.patientId = AppSpInfo.personId
                uploadeTemp.equipmentId = AppSpInfo.deviceAddr
                uploadeTemp.temperatureNum = value.temps.toString()
                uploadeTemp.type = "1"
                tempList.add(uploadeTemp)
            }

            // Uploads run heart, then step, then temperature. A non-numeric heart value throws in
            // toInt before anything is sent. A non-numeric step value throws after the heart
            // upload has been sent.
            saveHeart(heart)
            saveStep(step)
            saveTemp(tempList)
            return list
        } catch (e: Exception) {
            XLog.e(e.message)
        }
        return ArrayList()
    }

    private fun saveTemp(uploadeTemp: java.util.ArrayList<UploadeTemp>) {
        // Sends the whole list as one JSON body with a null callback, so the result is not handled
        // here.
        indexHttp.sendSaveTemp(gs.toJson(uploadeTemp), null)
    }

    private fun saveStep(step: String) {
        val stepsList = ArrayList<UploadeStep>()
        val uploadeStep = UploadeStep()
        uploadeStep.patientId = AppSpInfo.personId
        // Throws NumberFormatException for a non-numeric step. getData catches it.
        uploadeStep.stepNumber = step.toInt()
        uploadeStep.equipmentId = AppSpInfo.deviceAddr
        stepsList.add(uploadeStep)
        indexHttp.sendSaveStep(gs.toJson(stepsList), null)
    }

    private fun saveHeart(heart: String) {
        val heartList = ArrayList<UploadeHeart>()
        val uploadeLHeart = UploadeHeart()
        uploadeLHeart.patientId = AppSpInfo.personId
        uploadeLHeart.heartRate = heart.toInt()
        uploadeLHeart.equipmentId = AppSpInfo.deviceAddr
        heartList.add(uploadeLHeart)
        indexHttp.sendSave(gs.toJson(heartList), null)
    }

    /**
     * 实时测量的温度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMainEventBus(bluetoothStateEvent: BluetoothStateEvent?) {
        // Only events with state 318 are handled. Their obj is read as a TempStatus.
        super.onMainEventBus(bluetoothStateEvent)
        when (bluetoothStateEvent?.state) {
            318 -> {
                val model = bluetoothStateEvent.obj as TempStatus
                // A reading of zero or below is only logged; the shown value and its time stay
                // unchanged.
                if (model.bodyTemperature > 0) {
                    val temp = model.bodyTemperature.reserved2(model.bodyTemperature)
                    tv_temperature_count.text = temp + "℃"
                    tv_now_time.text =
                        TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_HOURSE_FORMAT_DATE)

                }
                XLog.e(" 实时温度：" + model.bodyTemperature + "  ")
            }

        }
    }

    override fun onStart() {
        super.onStart()
        XLog.e("获取绑定蓝牙数据")
        // The device list is fetched again on every start, so the chart and isBindDevice follow
        // the current binding.
        getBindDeviceList()
        startGetTem()
    }

    override fun onStop() {
        super.onStop()
        // Polling only runs between onStart and onStop.
        stopGetTem()
    }

    override fun succes(response: Response<IndexPidemicModel>) {
        if (view == null) return
        // This clears the spinner for a first load, a refresh or a load-more alike.
        sw.isRefreshing = false
        if (response.isSuccessful) {
            val model = response.body()
            if ("1" == model?.code) {
                val datas = model.data.records
                if (indexRvAdapter == null) {
                    if (datas.isEmpty()) {
                        // The title's visibility is set only on the first load, so later refreshes
                        // do not change it.
                        tv_news_title.visibility = View.GONE
                    } else {
                        tv_news_title.visibility = View.VISIBLE
                    }
                    isRefresh = false
                    indexRvAdapter = IndexRvAdapter(datas)
                    // Load-more requests come back through onLoadMoreRequested.
                    indexRvAdapter!!.setOnLoadMoreListener(
                        this,
                        rv_outbreak_list
                    )
                    rv_outbreak_list.adapter = indexRvAdapter
                    // The clicked record's id is passed as a string "id" extra.
                    indexRvAdapter!!.setOnItemClickListener { adapter, view, position ->
                        context?.startActivity<NewInfoWebActivity>(Pair("id", (adapter.getItem(position) as IndexPidemicModel.DataBean.RecordsBean).id.toString()))
                    }
                } else {
                    // isRefresh is set by onRefresh. A refresh replaces the list, while any other
                    // answer is treated as a load-more page.
                    if (isRefresh) {
                        isRefresh = false
                        indexRvAdapter!!.setNewData(datas)
                    } else {
                        if (!isRefresh) {
                            val isNomore = datas != null && datas.size == 0
                            // An empty page ends load-more. For example, if page 2 returns 0
                            // records, loadMoreEnd is called, and a non-empty page is appended
                            // instead.
                            if (isNomore) {
                                loadMoreComple()
                            } else if (!isNomore) {
                                loadMordData(datas)
                            }
                        }
                    }
                }

            } else {
                try {
                    model?.let {
                        activity?.let { it1 ->
                            Toast.makeText(
                                it1,
                                model.msg,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e: Exception) {
                    XLog.e(e.message)
                }
            }
        } else {
            activity?.let { it1 ->
                Toast.makeText(
                    it1,
                    getString(R.string.internalServerError),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Rebuilds the chart once the connection is reported, which covers the case where
     * getBindDeviceList started the connection.
     */
    override fun bluetoothConnectSucces() {
        super.bluetoothConnectSucces()
        ChartUtils.notifyDataSetChanged(chart, getData(), 0)

    }

    override fun faile() {
        if (view == null) return
        sw.isRefreshing = false
        // A failed load-more lets the list ask for the next page again.
        indexRvAdapter?.loadMoreComplete()
    }

    /**
     * 没有更多
     */
    private fun loadMoreComple() {
        // Passing false keeps the adapter's end-of-list footer visible.
        indexRvAdapter?.loadMoreEnd(false)
    }

    /**
     * 加载成功
     */
    private fun loadMordData(datas: List<IndexPidemicModel.DataBean.RecordsBean>?) {
        if (datas != null) {
            indexRvAdapter?.addData(datas)
        }
        // Calling this re-arms the adapter so it can request the next page.
        indexRvAdapter?.loadMoreComplete()
    }

    /**
     * 下拉刷新
     */
    private fun onRefresh() {
        // Resetting to page 1 and setting isRefresh makes succes replace the list instead of
        // appending to it. The notice and device list are reloaded too.
        pageIndex = 1
        isRefresh = true
        sw.isRefreshing = true
        getMeaage()
        getBindDeviceList()
        loadePidemicList()
    }


    /**
     * 加载更多
     */
    override fun onLoadMoreRequested() {
        // The page counter is raised before the request.
        pageIndex++
        loadePidemicList()
    }

    private fun startGetTem() {
        // Stopping first means a repeated onStart never leaves two timers running.
        stopGetTem()
        // The first tick comes after one second, then one every second. Each tick runs on the main
        // thread and only asks HardSdk for a reading while Bluetooth is connected.
        disposable = Flowable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (BluetoohDataUtiles.bluetoothIsConnect()) {
                    HardSdk.getInstance().readTempValue()
                }
            }
    }

    private fun stopGetTem() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is stopped here too, in case onStop did not run first.
        stopGetTem()
        // The notice rotation ends with the screen.
        handler.removeCallbacksAndMessages(null)
    }

}
