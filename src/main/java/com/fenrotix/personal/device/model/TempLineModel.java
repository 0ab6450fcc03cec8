package com.fenrotix.personal.device.model;

/**
 * The temperature thresholds (ewap/organ_api/temp_line): measurable from lowest to highest,
 * normal up to normal, fever from high.
 */
public class TempLineModel {
    public String code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int lowest;
        public int highest;
        public double normal;
        public double high;
    }
}
