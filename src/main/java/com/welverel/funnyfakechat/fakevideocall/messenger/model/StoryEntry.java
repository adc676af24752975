/*
 * Mutable bean for one user or story row, with nine fields that each have a plain getter and
 * setter. MyStoryActivity fills six of them before handing the object to insertUser and never
 * reads it back.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * One user row as passed to ChatDataManager.insertUser. Every field defaults to null,
 * 0 or false until set.
 */
public class StoryEntry {

    /**
     * MyStoryActivity leaves userId at 0; the id that insertUser returns goes to preferences, not
     * into this field.
     */
    private int userId;
    private String name;
    private String avatar;
    private int friendType;
    private String story;
    private int activeStatus;
    private boolean selected;
    private int seenStory;
    /**
     * lastTime is an int here, while SettingsData keeps its lastTime as a String, so the two can't
     * be copied across without conversion.
     */
    private int lastTime;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getUserId() {
        return userId;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setSeenStory(int seenStory) {
        this.seenStory = seenStory;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public String getStory() {
        return story;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public int getSeenStory() {
        return seenStory;
    }

    public int getLastTime() {
        return lastTime;
    }
}
