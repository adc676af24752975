/*
 * Carries one conversation's fields between the database layer and the screens as a mutable bean:
 * thirteen private fields, each with one getter and one setter that return or assign it directly.
 * No method touches more than one field, so there is no required call order and no state outside
 * the instance. A fresh object holds 0 in every int and null in every String.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * One conversation row with no validation. Any int is accepted, including negatives, and strings
 * may be null.
 */
public class SettingsData {

    private int conversationId;
    private String name;
    private int likeIcon;
    private String color;
    private String avatar;
    private int type;
    /**
     * audioTime, conversationTime and lastTime are kept as Strings, so nothing here parses or
     * checks their format, and whatever text the caller sets is returned unchanged.
     */
    private String audioTime;
    /**
     * firstMessageAdded, hasStory and activeStatus are ints rather than booleans, so a value such
     * as 2 is stored as given and callers decide how to read it.
     */
    private int firstMessageAdded;
    private String conversationTime;
    private int activeStatus;
    private String lastTime;
    private int hasStory;
    /**
     * The class does not relate seenStory to hasStory; callers that need one bounded by
     * another must check it themselves.
     */
    private int seenStory;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLikeIcon(int likeIcon) {
        this.likeIcon = likeIcon;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getLikeIcon() {
        return likeIcon;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getColor() {
        return color;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setFirstMessageAdded(int firstMessageAdded) {
        this.firstMessageAdded = firstMessageAdded;
    }

    public void setConversationTime(String conversationTime) {
        this.conversationTime = conversationTime;
    }

    public int getType() {
        return type;
    }

    public void setHasStory(int hasStory) {
        this.hasStory = hasStory;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setSeenStory(int seenStory) {
        this.seenStory = seenStory;
    }

    public String getConversationTime() {
        return conversationTime;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public String getLastTime() {
        return lastTime;
    }

    public int getFirstMessageAdded() {
        return firstMessageAdded;
    }

    public int getHasStory() {
        return hasStory;
    }

    public int getSeenStory() {
        return seenStory;
    }
}
