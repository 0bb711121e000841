package com.renrolia.mobbsign.repackage;

/**
 * RFC 3161 timestamp authority; username and password are sent as Basic auth when both are set.
 */
public class TimestampServer {
    /**
     * The setters store values as given, with no check, so any field may be null.
     */
    private String url;
    private String username;
    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
