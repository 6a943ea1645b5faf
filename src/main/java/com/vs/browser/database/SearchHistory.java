/*
 * Holds one search history row: an id assigned on insert, the searched keyword, and a creation
 * value kept in a NOT NULL column; SearchHistoryDao fills and reads it.
 */
package com.vs.browser.database;

/**
 * Entity mapped to table "SEARCH_HISTORY".
 */
public class SearchHistory {

    private Long id;
    private String keyword;
    private long created;

    public SearchHistory() {
    }

    /**
     * Argument order matches the table's columns, as SearchHistoryDao.readEntity passes them.
     */
    public SearchHistory(Long id, String keyword, long created) {
        this.id = id;
        this.keyword = keyword;
        this.created = created;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

}
