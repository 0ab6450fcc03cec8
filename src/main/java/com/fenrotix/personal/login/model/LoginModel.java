package com.fenrotix.personal.login.model;

/**
 * The answer of the login and account calls; after a login data holds the session.
 */
public class LoginModel {
    public String code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String authorization;
        public String personId;
    }
}
