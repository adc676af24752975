package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * One row of the story list as passed to ChatDataManager.insertUser. Every field defaults to null,
 * 0 or false until set.
 */
public class StoryEntry {

    private int type;
    private String title;
    private String imagePath;
    private int viewCount;
    private String thumbnail;
    private int duration;
    /**
     * Defaults to false. MyStoryActivity never sets it when building the user's own entry.
     */
    private boolean mine;
    /**
     * MyStoryActivity sets this to 1 for the user's own story.
     */
    private int sortIndex;
    private int priority;

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isMine() {
        return mine;
    }

    public int getType() {
        return type;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getPriority() {
        return priority;
    }
}
