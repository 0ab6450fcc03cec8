package com.fenrotix.personal.index.model;

import java.util.List;

/**
 * One page of the news list (ewap/patient/outbreak-information-list-by-type).
 */
public class IndexPidemicModel {
    public String code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public List<RecordsBean> records;

        public static class RecordsBean {
            public String id;
            public String title;
            public String subTitle;
            public String pic;
        }
    }
}
