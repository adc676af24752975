/*
 * Callback receiving an int position together with a StoryEntry object.
 */
package com.welverel.funnyfakechat.fakevideocall.callback;

import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;

public interface ItemCallback {
    void onItem(int position, StoryEntry storyEntry);
}
