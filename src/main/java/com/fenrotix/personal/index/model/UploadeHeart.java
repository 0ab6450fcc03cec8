package com.fenrotix.personal.index.model;

/**
 * Heart-rate upload record, sent as JSON to ewap/sysPatient/rate/save.
 */
public class UploadeHeart {
    /** 设备id */
    public String equipmentId;
    /** 住院号 */
    public String patientId;
    /** 心率 */
    public Integer heartRate;
}
