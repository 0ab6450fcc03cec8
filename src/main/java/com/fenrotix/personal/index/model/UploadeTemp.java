package com.fenrotix.personal.index.model;

/**
 * Temperature upload record, sent as JSON to ewap/sysPatient/temperature/save.
 */
public class UploadeTemp {
    /** 设备id */
    public String equipmentId;
    /** 住院号 */
    public String patientId;
    /** 体温 */
    public String temperatureNum;
    /** 测量时间 */
    public String dateTime;
    public String type;
}
