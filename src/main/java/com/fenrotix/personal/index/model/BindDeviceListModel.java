package com.fenrotix.personal.index.model;

import java.util.List;

/**
 * The wristbands bound to the patient (ewap/device/device_list); deviceId is the device's address.
 */
public class BindDeviceListModel {
    public String code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String deviceId;
        public String deviceName;
    }
}
