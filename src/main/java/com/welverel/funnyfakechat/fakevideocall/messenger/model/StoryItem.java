package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * Plain holder for one story's media and metadata. Every field is mutable, so nothing here keeps
 * the values in step with each other.
 */
public class StoryItem {

    private String title;
    private long timestamp;
    private String content;
    private int mediaType;
    private int duration;
    private int width;
    private int height;
    private String url;
    private String caption;
    private String description;

    /**
     * Thumbnail, like count, view count and rotation are not set by the full constructor and stay
     * null or 0 until their setters run.
     */
    private String thumbnail;
    private int likeCount;
    private int viewCount;
    private int rotation;

    /**
     * The empty constructor leaves every field at its default, with null strings and zero numbers,
     * so readers must handle null.
     */
    public StoryItem() {
    }

    /**
     * Parameter order is height then width, while the fields are declared width then height;
     * callers must pass height first or the two swap silently.
     */
    public StoryItem(String title, long timestamp, String content, int mediaType, int duration, int height, int width, String url, String caption, String description) {
        this.title = title;
        this.timestamp = timestamp;
        this.content = content;
        this.mediaType = mediaType;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.url = url;
        this.caption = caption;
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getHeight() {
        return height;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRotation() {
        return rotation;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * No setter exists for viewCount, so this always returns 0 for any instance.
     */
    public int getViewCount() {
        return viewCount;
    }

    public String getDescription() {
        return description;
    }
}
