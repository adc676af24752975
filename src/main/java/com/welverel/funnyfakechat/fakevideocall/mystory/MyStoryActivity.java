/*
 * Lets the user pick an image for their own story and save it as a user row through
 * ChatDataManager. The image path travels through AppPreferences: onCreate shows the one under
 * KEY_CHANGE_MY_STORY, onResume shows the one under KEY_UPDATE_STORY each time the screen comes
 * back, and Save reads KEY_UPDATE_STORY again. Save either updates the story of the user id stored
 * under KEY_ID_USER_STORY or, when that is -1, inserts a new row and stores its id, so later saves
 * update that row. Views are fetched through a lazy id cache.
 */
package com.welverel.funnyfakechat.fakevideocall.mystory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView;

import java.util.HashMap;

public final class MyStoryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created on first use by findCachedView and keyed by the boxed view id.
     */
    private HashMap viewCache;

    /**
     * Built in onCreate and used only by the Save branch of onClick.
     */
    private ChatDataManager messageManager;
    private StoryEntry myStoryEntry;
    /**
     * Read once in onCreate from KEY_CHANGE_MY_STORY; onResume and Save never consult it.
     */
    private String storyImagePath;

    /**
     * Sends the four clickable views to onClick. It must run after setContentView, since
     * findViewById returns null before a layout is set and the setOnClickListener call on that
     * null would throw.
     */
    private final void bindClickListeners() {
        this.findCachedView(R.id.mLnSelectImage).setOnClickListener(this);
        this.findCachedView(R.id.mImgEditStory).setOnClickListener(this);
        this.findCachedView(R.id.mTvSave).setOnClickListener(this);
        this.findCachedView(R.id.mImgBack).setOnClickListener(this);
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null from findViewById is stored too, but get then returns null again, so a missing id
        // is looked up anew on each call rather than remembered.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context;
        boolean hasImage;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_story);
        context = this;
        this.messageManager = new ChatDataManager(context);
        this.storyImagePath = AppPreferences.loadString(AppPreferences.KEY_CHANGE_MY_STORY, context);
        if (this.storyImagePath != null) {
            hasImage = true;
        } else {
            hasImage = false;
        }

        // With an image, the select area is disabled so another pick goes through the edit icon,
        // and Save is recolored and enabled.
        if (hasImage) {
            ImageClickAnimView imageClickAnimView = (ImageClickAnimView) this.findCachedView(R.id.mImgEditStory);
            imageClickAnimView.setVisibility(View.VISIBLE);

            Glide.with(this).load(this.storyImagePath).into((ImageView) this.findCachedView(R.id.mImgStory));
            RelativeLayout relativeLayout = (RelativeLayout) this.findCachedView(R.id.mLnSelectImage);
            relativeLayout.setEnabled(false);

            AppCompatTextView appCompatTextView = (AppCompatTextView) this.findCachedView(R.id.mTvSave);
            appCompatTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTabLayout));
            AppCompatTextView tvSave = (AppCompatTextView) this.findCachedView(R.id.mTvSave);
            tvSave.setEnabled(true);

            RelativeLayout relativeLayout2 = (RelativeLayout) this.findCachedView(R.id.mLnSelectImage);
            relativeLayout2.setEnabled(false);
        }

        // Without an image the edit icon is hidden and Save disabled; onResume shows both once
        // KEY_UPDATE_STORY is set.
        this.bindClickListeners();
        if (!hasImage) {
            ImageClickAnimView imageClickAnimView = (ImageClickAnimView) this.findCachedView(R.id.mImgEditStory);
            imageClickAnimView.setVisibility(View.GONE);
            AppCompatTextView tvSave = (AppCompatTextView) this.findCachedView(R.id.mTvSave);
            tvSave.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (view != null) {
            // The select area and the edit icon launch the identical gallery intent with TYPE 19,
            // so either one leads to the same pick.
            if (view.getId() == R.id.mLnSelectImage) {
                intent = new Intent(MyStoryActivity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 19);
                this.startActivity(intent);
            } else if (view.getId() == R.id.mImgEditStory) {
                intent = new Intent(MyStoryActivity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 19);
                this.startActivity(intent);
            } else if (view.getId() == R.id.mTvSave) {
                String imagePath = AppPreferences.loadString(AppPreferences.KEY_UPDATE_STORY, this);
                // No image picked yet: return without finishing, so the screen stays open and
                // nothing is written.
                if (imagePath == null) {
                    return;
                }

                // The code treats -1 as no story user saved. Example: a first save with -1 inserts
                // a "Your Story" row and stores its id, say 5, and a later save calls
                // updateUserStory(path, 5) instead of inserting again.
                if (AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, this) != -1) {
                    this.messageManager.updateUserStory(imagePath, AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, this));
                } else {
                    // The new entry uses the image path as both avatar and story, with friendType
                    // 0, activeStatus 0 and seenStory 1; userId, selected and lastTime stay at
                    // their defaults.
                    this.myStoryEntry = new StoryEntry();
                    StoryEntry storyEntry = this.myStoryEntry;
                    if (storyEntry != null) {
                        storyEntry.setName("Your Story");
                    }

                    StoryEntry myStoryEntry = this.myStoryEntry;
                    if (myStoryEntry != null) {
                        myStoryEntry.setAvatar(imagePath);
                    }

                    StoryEntry myStoryEntry2 = this.myStoryEntry;
                    if (myStoryEntry2 != null) {
                        myStoryEntry2.setFriendType(0);
                    }

                    StoryEntry myStoryEntry3 = this.myStoryEntry;
                    if (myStoryEntry3 != null) {
                        myStoryEntry3.setStory(imagePath);
                    }

                    StoryEntry myStoryEntry4 = this.myStoryEntry;
                    if (myStoryEntry4 != null) {
                        myStoryEntry4.setActiveStatus(0);
                    }

                    StoryEntry myStoryEntry5 = this.myStoryEntry;
                    if (myStoryEntry5 != null) {
                        myStoryEntry5.setSeenStory(1);
                    }

                    Integer newUser = this.messageManager.insertUser(this.myStoryEntry);
                    AppPreferences.saveInt(AppPreferences.KEY_ID_USER_STORY, newUser.intValue(), this);
                    // KEY_UPDATE_STORY keeps the image just saved.
                    AppPreferences.saveString(this, AppPreferences.KEY_UPDATE_STORY, imagePath);
                }

                // Both branches reach here, so a Save that finds an image always closes the
                // screen.
                this.finish();

            } else if (view.getId() == R.id.mImgBack) {
                this.finish();
            }
        }
    }

    /**
     * Runs after onCreate and again on each return to the screen. A path under KEY_UPDATE_STORY
     * replaces the image that onCreate loaded, while an absent one leaves the screen as it was.
     */
    @Override
    protected void onResume() {
        Context context;
        boolean hasImage;
        super.onResume();
        context = this;
        String imagePath = AppPreferences.loadString(AppPreferences.KEY_UPDATE_STORY, context);
        if (imagePath != null) {
            hasImage = true;
        } else {
            hasImage = false;
        }

        if (hasImage) {
            ImageClickAnimView imageClickAnimView = (ImageClickAnimView) this.findCachedView(R.id.mImgEditStory);
            imageClickAnimView.setVisibility(View.VISIBLE);

            Glide.with(this).load(imagePath).into((ImageView) this.findCachedView(R.id.mImgStory));
            RelativeLayout relativeLayout = (RelativeLayout) this.findCachedView(R.id.mLnSelectImage);
            relativeLayout.setEnabled(false);

            AppCompatTextView appCompatTextView = (AppCompatTextView) this.findCachedView(R.id.mTvSave);
            appCompatTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTabLayout));
            AppCompatTextView tvSave = (AppCompatTextView) this.findCachedView(R.id.mTvSave);
            tvSave.setEnabled(true);

            RelativeLayout relativeLayout2 = (RelativeLayout) this.findCachedView(R.id.mLnSelectImage);
            relativeLayout2.setEnabled(false);
        }
    }
}
