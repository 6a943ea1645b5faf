/*
 * Plain entity for one WEBSITE_RES row: a nullable id that WebsiteResDao fills after insert, and a
 * host string.
 */
package com.vs.browser.database;

/**
 * Entity mapped to table "WEBSITE_RES".
 */
public class WebsiteRes {

    private Long id;
    private String host;

    public WebsiteRes() {
    }

    public WebsiteRes(Long id, String host) {
        this.id = id;
        this.host = host;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

}
