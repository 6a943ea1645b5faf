/*
 * Holds one website row: an id, a title, a URL, a background colour kept as text, and a sort
 * value. Every field is an object type, so each one may be null.
 */
package com.vs.browser.database;

/**
 * Entity mapped to table "WEBSITE".
 */
public class Website {

    private Long id;
    private String title;
    private String url;
    private String bgColor;
    /**
     * Integer rather than int, so a missing sort value is null and must be checked before unboxing
     * or comparing.
     */
    private Integer sort;

    public Website() {
    }

    public Website(Long id, String title, String url, String bgColor, Integer sort) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.bgColor = bgColor;
        this.sort = sort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

}
