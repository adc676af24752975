/*
 * Listener interface that is given an int position and a StoryEntry when invoked.
 */
package com.welverel.funnyfakechat.fakevideocall.callback;

import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;

public interface ItemSelectListener {
    void onItemSelected(int position, StoryEntry storyEntry);
}
