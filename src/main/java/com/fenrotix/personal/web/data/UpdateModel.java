package com.fenrotix.personal.web.data;

/**
 * A page's requestUploadHead argument: the upload server and how many images may be chosen.
 */
public class UpdateModel {
    private String ip;
    private int num;

    public String getIp() {
        return ip;
    }

    public int getNum() {
        return num;
    }
}
