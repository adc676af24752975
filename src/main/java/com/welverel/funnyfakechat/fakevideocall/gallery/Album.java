/*
 * Holds one media-store bucket: its id, display name, a row count and the list of its images.
 * GalleryActivity.loadAlbums sets the id, name and count, and loadAlbumImages attaches the images
 * afterwards. The count starts at 0 and rises by one for each later row, so it is one less than
 * the bucket's rows.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery;

import java.util.ArrayList;

public class Album {
    private String bucketId;
    private int count = 0;
    private ArrayList<ImageItem> images;
    private String bucketName;


    public String getBucketId() {
        return bucketId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public int getCount() {
        return count;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    @Override
    public String toString() {
        return this.bucketId + " " + this.bucketName + " " + this.count;
    }

    public ArrayList<ImageItem> getImages() {
        return this.images;
    }

    public String getBucketName() {
        return this.bucketName;
    }
}
