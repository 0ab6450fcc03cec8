package com.fenrotix.personal.login.model;

import java.util.ArrayList;

/**
 * The countries and their area codes (ewap/sysCountry/country_list).
 */
public class CountyListModel {
    public String code;
    public String msg;
    public ArrayList<DataBean> data;

    public static class DataBean {
        public String countryName;
        public String areaCode;
    }
}
