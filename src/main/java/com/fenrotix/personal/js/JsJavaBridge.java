/*
 * Exposes Android methods to JavaScript in a WebView and answers by calling page functions through
 * loadUrl("javascript:..."). Device requests go to the HardSdk singleton, and results are turned
 * into JSON with Gson and pasted into the script call. JavaScript interface methods are not called
 * on the UI thread, so every WebView call and every listener call is posted with runOnUiThread.
 * Navigation and photo requests go to a JsBrdageIn listener, which the host must set with
 * setJsBrdageIn before the page calls those methods.
 */
package com.fenrotix.personal.js;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.fenrotix.personal.R;
import com.fenrotix.personal.device.model.BluetoohModel;
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent;
import com.fenrotix.personal.js.data.HeartRate;
import com.fenrotix.personal.js.data.StepModel;
import com.fenrotix.personal.js.data.TemperatureModel;
import com.fenrotix.personal.net.evnet.LoginStateEvent;
import com.fenrotix.personal.utiles.BluetoohDataUtiles;
import com.fenrotix.personal.utiles.StringUtils;
import com.fenrotix.personal.utiles.TimeUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.walnutin.hardsdk.ProductList.sdk.HardSdk;
import com.walnutin.hardsdk.ProductList.sdk.TimeUtil;
import com.walnutin.hardsdk.ProductNeed.entity.HeartRateModel;
import com.walnutin.hardsdk.ProductNeed.entity.TempModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JsJavaBridge {

    private static final String TAG = JsJavaBridge.class.getName();
    private Activity activity;
    private WebView webView;
    /**
     * One Gson instance serves both for parsing the page's JSON and for building the replies.
     */
    Gson gson;
    /**
     * This stays null until setJsBrdageIn is called. requestUploadHead, setNaviTitle and
     * setNaviRightTitle call it without checking.
     */
    JsBrdageIn bridgeListener;

    public JsJavaBridge(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
        gson = new Gson();
    }

    /**
     * These callbacks are supplied by the hosting screen, and the bridge always calls them on the
     * UI thread.
     */
    public interface JsBrdageIn {

        /**
         * 打开相册
         *
         * @param json
         */
        void startOpenPhotos(String json);

        /**
         * 设置导航栏名字
         *
         * @param naviName
         */
        void setNaviTitle(String naviName);

        void setNaviRightTitle(String naviName);
    }

    /**
     * 获取蓝牙设备列表
     */
    @JavascriptInterface
    public void needBlueList() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        // The whole scan flow, including the adapter checks and the reports to the page, runs
        // inside requestionPermissions.
        requestionPermissions();
    }

    @JavascriptInterface
    public void linkBlue(final String jsonString) {
        Log.e(TAG, "开始调用连接功能" + jsonString);
        // When the adapter is off, the page gets code -10 and linkStatus('0'), and no connection
        // is attempted.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            activity.runOnUiThread(() -> {
                webView.loadUrl("javascript:showToastMessage(-10)");
                webView.loadUrl("javascript:linkStatus('0')");
            });
            return;
        }

        // A connection is tried only while no device is connected; otherwise the page is told
        // blueStatus('2').
        if (!HardSdk.getInstance().isDevConnected()) {
            if (StringUtils.isNotEmpty(jsonString)) {
                BluetoothDeviceInfoEvent ble = gson.fromJson(jsonString, BluetoothDeviceInfoEvent.class);
                // A device the page marks "1" gets a toast and blueStatus('2') instead of a new
                // connection.
                if ("1".equals(ble.getConnectState())) {
                    Toast.makeText(HardSdk.getInstance().getContext(), R.string.theDeviceIsAlreadyConnected, Toast.LENGTH_LONG).show();
                    activity.runOnUiThread(() -> webView.loadUrl("javascript:blueStatus('2')"));
                    return;
                }
                // Connection results are not reported from here; this method only starts the
                // attempt.
                BluetoohDataUtiles.connectBluetooh(activity, ble.getUUID(), ble.getName(), ble.getDeviceAddr());
            }
            Log.e("linkBlue", jsonString);
        } else {
            activity.runOnUiThread(() -> webView.loadUrl("javascript:blueStatus('2')"));
        }
    }

    /**
     * 获取心率
     */
    @JavascriptInterface
    public void needHeart() {
        Log.e(TAG, "获取心率");
        //未连接设备
        if (!checkedDevConnected()) {
            return;
        }

        /**自动测试设置为 true*/
        HardSdk.getInstance().setAutoHealthTest(true);
        /** 同步历史 心率数据 */
        HardSdk.getInstance().syncHeartRateData(0);

        // A day offset of 0 from the current date means today.
        String date = TimeUtil.getBeforeDay(TimeUtil.getCurrentDate(), 0);
        /** 查询数据库 指定某天的心率 */
        List<HeartRateModel> mHeartRates = HardSdk.getInstance().queryOneDayHeartRate(date);
        // A null or empty list is only logged, and the page gets no loadHeart call.
        if (mHeartRates != null && mHeartRates.size() > 0) {
            // The last entry of today's list is the one sent to the page.
            HeartRateModel mHeartRate = mHeartRates.get(mHeartRates.size() - 1);

            Log.e(TAG, date + " 心率测试时间:" + mHeartRate.getTestMomentTime() + " 值： "
                    + mHeartRate.getCurrentRate() + "\n");

            HeartRate heartRate = new HeartRate();
            heartRate.setTestMomentTime(mHeartRate.getTestMomentTime());
            heartRate.setHeart("" + mHeartRate.getCurrentRate());

            // The Gson output is used directly as a JavaScript object literal argument to
            // loadHeart.
            activity.runOnUiThread(() ->
                    webView.loadUrl("javascript:loadHeart(" + gson.toJson(heartRate) + ")"));

        } else {
            Log.e(TAG, "没有" + date + " 心率历史记录\n");
        }
    }

    /**
     * 获取步数
     * 获得当日步数
     */
    @JavascriptInterface
    public void needRunNum() {
        //未连接设备
        if (!checkedDevConnected()) {
            return;
        }
        /** 同步历史 步数数据 */
        HardSdk.getInstance().syncStepData(0);

        // This is today's date, the same one needHeart uses.
        String date = TimeUtil.getBeforeDay(TimeUtil.getCurrentDate(), 0);
        int mCurrentStep = HardSdk.getInstance().queryOneDayStep(date).getStep();
        StepModel stepModel = new StepModel();
        // The count is sent as a string built by concatenation.
        stepModel.setRunNum(mCurrentStep + "");

        //将当前步数写入到web
        activity.runOnUiThread(() ->
                webView.loadUrl("javascript:loadRunNum(" + gson.toJson(stepModel) + ")"));

        Log.e("获取到的步数", mCurrentStep + "");
    }

    /**
     * 获取体温
     */
    @JavascriptInterface
    public void needTemperature() {
        //未连接设备
        if (!checkedDevConnected()) {
            return;
        }
        /** 手动测试体温数据 */
        HardSdk.getInstance().readTempValue();
        /** 同步历史体温数据 */
        HardSdk.getInstance().syncLatestBodyTemperature(0);
        // The query range runs from today's date string to the current date-time string, both
        // formatted by TimeUtils.
        List<TempModel> tempModels = HardSdk.getInstance().getBodyTemperature(TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE), TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DEFAULT_DATE_FORMAT));

        ArrayList<TemperatureModel> temperatureModels = new ArrayList<>();
        // Each reading becomes a pair of strings. With no readings the page receives an empty
        // array, "[]".
        for (TempModel model : tempModels) {
            TemperatureModel temperatureModel = new TemperatureModel();
            temperatureModel.setTemperature(model.getTemps() + "");
            temperatureModel.setTime(model.getTestMomentTime() + "");
            temperatureModels.add(temperatureModel);
        }

        activity.runOnUiThread(() ->
                webView.loadUrl("javascript:loadTemperature(" + gson.toJson(temperatureModels) + ")"));

        Log.e("needTemperature", gson.toJson(temperatureModels));
    }

    /**
     * 关闭页面时候调用的方法
     */
    @JavascriptInterface
    public void StopLoadBlueList() {
        // This clears the cached device list and stops scanning but keeps any existing connection.
        BluetoohModel.cleanDeviceInfoList();
        HardSdk.getInstance().stopScan();
    }

    /**
     * 关闭页面时候调用的方法
     */
    @JavascriptInterface
    public void closeBluetoothConnection() {
        // This clears the cached list and drops the current device connection.
        BluetoohModel.cleanDeviceInfoList();
        HardSdk.getInstance().disconnect();
    }

    /**
     * 上传头像
     */
    @JavascriptInterface
    public void requestUploadHead(String json) {
        Log.e("requestUploadHead", json);
        activity.runOnUiThread(() -> {
            // The raw JSON from the page goes unchanged to the host's photo picker.
            bridgeListener.startOpenPhotos(json);
        });
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void naviExit() {
        XLog.e("H5调用返回");
        activity.runOnUiThread(() -> {
            // finish closes this activity whatever its own back handling would do.
            activity.finish();
        });
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void naviBack() {
        XLog.e("H5调用返回");
        activity.runOnUiThread(() -> {
            // onBackPressed lets the activity's normal back handling decide what happens.
            activity.onBackPressed();
        });
    }


    /**
     * 设置导航栏名字
     */
    @JavascriptInterface
    public void setNaviTitle(String naviName) {
        // The host updates the title on the UI thread because it changes views.
        activity.runOnUiThread(() ->
                bridgeListener.setNaviTitle(naviName));
    }

    /**
     * 设置导航栏右侧名字
     */
    @JavascriptInterface
    public void setNaviRightTitle(String naviName) {
        activity.runOnUiThread(() ->
                bridgeListener.setNaviRightTitle(naviName));
    }

    /**
     * 登出到登陆页面
     */
    @JavascriptInterface
    public void loginOut() {
        activity.runOnUiThread(() -> {
            LoginStateEvent loginStateEvent = new LoginStateEvent();
            // Whoever subscribes to LoginStateEvent on the default EventBus performs the logout.
            EventBus.getDefault().post(loginStateEvent);
        });
    }


    /**
     * 检测设备连接，未连接时通知web端
     */
    public boolean checkedDevConnected() {
        // This is the guard for needHeart, needRunNum and needTemperature. When no device is
        // connected it sends code -11 and linkStatus('0') and returns false.
        if (!HardSdk.getInstance().isDevConnected()) {
            activity.runOnUiThread(() -> {
                webView.loadUrl("javascript:showToastMessage(-11)");
                webView.loadUrl("javascript:linkStatus('0')");
            });
            return false;
        }
        return true;
    }

    /**
     * The request is made on the UI thread, and the activity is cast to FragmentActivity, which
     * RxPermissions needs.
     */
    private void requestionPermissions() {
        activity.runOnUiThread(() -> {
            // Below Android M this block is skipped, so no scan starts and the page gets no
            // callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
                // requestEach emits one result per permission, so the subscriber below runs once
                // for each of the six.
                rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(permission -> {
                            // Each granted permission runs the checks and restarts the scan again.
                            if (permission.granted) {
                                // `permission.name` is granted !
                                if (!HardSdk.getInstance().isSupportBle4_0()) {
                                    // Code -12 is sent when HardSdk reports no BLE 4.0 support.
                                    webView.loadUrl("javascript:showToastMessage(-12)");
                                    return;
                                }

                                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                    // Code -10 means the same here as in linkBlue: the adapter is
                                    // off.
                                    webView.loadUrl("javascript:showToastMessage(-10)");
                                } else {
                                    if (HardSdk.getInstance().isDevConnected()) {
                                        // Any existing connection is dropped before a new scan
                                        // starts.
                                        HardSdk.getInstance().disconnect();
                                    }

                                    // Stopping first resets any scan that is already running
                                    // before a new one begins.
                                    HardSdk.getInstance().stopScan();
                                    HardSdk.getInstance().startScan();
                                    // openPopup asks the page to show its device list while the
                                    // scan runs.
                                    webView.loadUrl("javascript:openPopup()");
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                webView.loadUrl("javascript:showToastMessage(-13)");
                            } else {
                                // Denied permission with ask never again
                                // Need to go to the settings
                                webView.loadUrl("javascript:showToastMessage(-14)");
                            }
                        });
            }
        });
    }


    /**
     * Call this before the page can call requestUploadHead or the navigation title methods.
     */
    public void setJsBrdageIn(JsBrdageIn jsBrdageIn) {
        this.bridgeListener = jsBrdageIn;
    }
}
