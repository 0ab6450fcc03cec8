package com.fenrotix.personal.my.model;

/**
 * The patient's profile (ewap/patient/info). status: 0 authenticated, 1 failed, 2 not
 * authenticated, 3 under review; messageState 1: unread messages.
 */
public class UserInfoModel {
    public String code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String username;
        public String patientName;
        public String phoneNum;
        public int status;
        public int messageState;
        public String headPic;
    }
}
