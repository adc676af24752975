/*
 * Holds one emoji id and maps ids to drawables through a static switch. The same mapping is used
 * both to draw the grid and to build the value reported when an emoji is selected.
 */
package com.welverel.funnyfakechat.fakevideocall.view;

import com.welverel.funnyfakechat.fakevideocall.R;

public class EmojiItem {
    private int emojiId;

    public EmojiItem(int emojiId) {
        this.setEmojiId(emojiId);
    }

    /**
     * Ids 1 to 16 each map to their own drawable; any other id, including 0 or a negative number,
     * falls back to the like drawable.
     */
    public static int getEmojiDrawable(int emojiId) {
        switch (emojiId) {
            case 1:
                return R.drawable.ic_emoji_like;
            case 2:
                return R.drawable.ic_emoji_ok_hand;
            case 3:
                return R.drawable.ic_emoji_fist;
            case 4:
                return R.drawable.ic_emoji_2v;
            case 5:
                return R.drawable.ic_emoji_heart;
            case 6:
                return R.drawable.ic_emoji_kis;
            case 7:
                return R.drawable.ic_emoji_smile_tears;
            case 8:
                return R.drawable.ic_emoji_heart_eye;
            case 9:
                return R.drawable.ic_emoji_throw_akiss;
            case 10:
                return R.drawable.ic_emoji_touge;
            case 11:
                return R.drawable.ic_emoji_winking;
            case 12:
                return R.drawable.ic_emoji_winkng_touge;
            case 13:
                return R.drawable.ic_emoji_smile;
            case 14:
                return R.drawable.ic_emoji_tie;
            case 15:
                return R.drawable.ic_emoji_dizzy;
            case 16:
                return R.drawable.ic_emoji_screaming;
            default:
                // Returns the same drawable as id 1, so a result of ic_emoji_like does not show
                // whether the id was 1 or unknown.
                return R.drawable.ic_emoji_like;
        }
    }

    public int getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(int emojiId) {
        this.emojiId = emojiId;
    }
}
