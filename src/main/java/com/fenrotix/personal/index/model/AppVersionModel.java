package com.fenrotix.personal.index.model;

/**
 * The newest app version (ewap/common/person/version): its number as text and the APK's address.
 */
public class AppVersionModel {
    public String code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String version;
        public String downloadUrl;
    }
}
