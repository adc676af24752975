package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * Plain holder for one chat message and its metadata. Every field is mutable, so nothing here keeps
 * the values in step with each other.
 */
public class StoryItem {

    private String text;
    private long timestamp;
    private String imagePath;
    private int messageType;
    private int conversationId;
    private int likeIcon;
    private int userId;
    private String audioSeconds;
    private String seenBy;
    private String conversationTime;

    /**
     * userAvatar, userActiveStatus, viewCount and messageId are not set by the full constructor
     * and stay null or 0 until their setters run.
     */
    private String userAvatar;
    private int userActiveStatus;
    private int viewCount;
    private int messageId;

    /**
     * The empty constructor leaves every field at its default, with null strings and zero numbers,
     * so readers must handle null.
     */
    public StoryItem() {
    }

    /**
     * Parameter order is userId then likeIcon, while the fields are declared likeIcon then userId;
     * callers must pass userId first or the two swap silently.
     */
    public StoryItem(String text, long timestamp, String imagePath, int messageType, int conversationId, int userId, int likeIcon, String audioSeconds, String seenBy, String conversationTime) {
        this.text = text;
        this.timestamp = timestamp;
        this.imagePath = imagePath;
        this.messageType = messageType;
        this.conversationId = conversationId;
        this.likeIcon = likeIcon;
        this.userId = userId;
        this.audioSeconds = audioSeconds;
        this.seenBy = seenBy;
        this.conversationTime = conversationTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getText() {
        return text;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setLikeIcon(int likeIcon) {
        this.likeIcon = likeIcon;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAudioSeconds(String audioSeconds) {
        this.audioSeconds = audioSeconds;
    }

    public int getLikeIcon() {
        return likeIcon;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setSeenBy(String seenBy) {
        this.seenBy = seenBy;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserActiveStatus(int userActiveStatus) {
        this.userActiveStatus = userActiveStatus;
    }

    public void setConversationTime(String conversationTime) {
        this.conversationTime = conversationTime;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getAudioSeconds() {
        return audioSeconds;
    }

    public String getSeenBy() {
        return seenBy;
    }

    /**
     * No setter exists for viewCount, so this always returns 0 for any instance.
     */
    public int getViewCount() {
        return viewCount;
    }

    public String getConversationTime() {
        return conversationTime;
    }
}
