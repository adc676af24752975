package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * Bag of settings values with no validation. Any int is accepted, including negatives, and strings
 * may be null.
 */
public class SettingsData {

    /**
     * Ints default to 0 and strings to null until set, so an unset value cannot be told from a
     * stored zero.
     */
    private int rank;
    private String label;
    private int size;
    private String cover;
    private String subtitle;
    private int status;
    private String tag;
    private int version;
    private String note;
    private int priority;
    private String token;
    private int total;
    /**
     * The class does not relate limit to total, size or rank; callers that need one bounded by
     * another must check it themselves.
     */
    private int limit;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSize() {
        return size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCover() {
        return cover;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTag() {
        return tag;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getNote() {
        return note;
    }

    public int getPriority() {
        return priority;
    }

    public String getToken() {
        return token;
    }

    public int getVersion() {
        return version;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }
}
