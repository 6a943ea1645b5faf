/*
 * Plain data holder for one row of the ADBLOCK_MARK_AD table; AdblockMarkAdDao reads and writes
 * its fields in column order.
 */
package com.vs.browser.database;

/**
 * Entity mapped to table "ADBLOCK_MARK_AD".
 */
public class AdblockMarkAd {

    /**
     * Boxed so null can mean not yet inserted; the DAO sets it from the row id after an insert.
     */
    private Long id;
    private String host;
    private String rules;
    /**
     * Primitive, matching the NOT NULL INTEGER column.
     */
    private long created;
    private int block;
    private int total;

    public AdblockMarkAd() {
    }

    /**
     * Arguments follow column order, the order readEntity passes them in.
     */
    public AdblockMarkAd(Long id, String host, String rules, long created, int block, int total) {
        this.id = id;
        this.host = host;
        this.rules = rules;
        this.created = created;
        this.block = block;
        this.total = total;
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

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
