/*
 * Callback the color and emoji grids use to report which item the user tapped.
 */
package com.welverel.funnyfakechat.fakevideocall.settingmess;

public interface ItemSelectionListener {
    void onColorSelected(int position, String colors);

    void onEmojiSelected(int emojiResId);
}
