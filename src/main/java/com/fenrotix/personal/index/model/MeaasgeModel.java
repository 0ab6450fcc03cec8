package com.fenrotix.personal.index.model;

import java.util.List;

/**
 * The patient's latest messages (ewap/patient/patient-electronic-bracelet-msg-by-patient-id).
 */
public class MeaasgeModel {
    public String code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String title;
    }
}
