package com.fenrotix.personal.js.data;

/**
 * What a web page gets through userInfo(...) when it has loaded.
 */
public class WebAppJsUserData {
    private String token;
    private String personId;
    private String language;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
