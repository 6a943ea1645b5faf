/*
 * Holds one saved offline page row: an id assigned on insert, the saved file's name and path, the
 * source URL, a size and a creation value, plus a selection flag kept only in memory.
 * OfflinePageDao builds it from cursor rows and reads its getters when binding statements.
 */
package com.vs.browser.database;

/**
 * Entity mapped to table "OFFLINE_PAGE".
 */
public class OfflinePage {

    /**
     * Null until the row is inserted; OfflinePageDao.updateKeyAfterInsert then stores SQLite's row
     * id here.
     */
    private Long id;
    private String fileName;
    private String filePath;
    private String url;
    /**
     * Kept in a NOT NULL column, so an unset value is stored as 0, never as null.
     */
    private long fileSize;
    private long created;

    /** Selection flag of the offline page list's edit mode; not a column. */
    private boolean checked;

    public OfflinePage() {
    }

    /**
     * Argument order follows the table's columns, as OfflinePageDao.readEntity passes them;
     * checked stays false.
     */
    public OfflinePage(Long id, String fileName, String filePath, String url, long fileSize, long created) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.url = url;
        this.fileSize = fileSize;
        this.created = created;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
