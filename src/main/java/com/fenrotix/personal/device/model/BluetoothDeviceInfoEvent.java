/*
 * A plain holder for one Bluetooth device as described by the web page. The bridge's linkBlue
 * fills it with Gson from a JSON string, checks the connect state, then passes the UUID, name and
 * address on to start a connection.
 */
package com.fenrotix.personal.device.model;

public class BluetoothDeviceInfoEvent {


    /**
     * 设备名称
     */
    private String name;
    /**
     * 设备辨识uuid
     */
    private String UUID;
    /**
     * mac地址
     */
    private String deviceAddr;
    /**
     * 测试结果
     */
    private String temperature;

    /**
     * 连接状态
     */
    private String connectState;

    /**
     * 扫描到设备的时间
     */
    private Long scanTime;

    /**
     * The boxed Long stays null when the JSON carries no scan time.
     */
    public Long getScanTime() {
        return scanTime;
    }

    public void setScanTime(Long scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * linkBlue treats the value "1" as already connected and stops there; any other value, or
     * null, lets the connection go ahead.
     */
    public String getConnectState() {
        return connectState;
    }

    public void setConnectState(String connectState) {
        this.connectState = connectState;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
