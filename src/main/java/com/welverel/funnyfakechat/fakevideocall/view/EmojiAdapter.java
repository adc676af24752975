/*
 * RecyclerView adapter for the emoji grid. Each EmojiItem id becomes a drawable through
 * EmojiItem.getEmojiDrawable. A tap reports that drawable resource id, not the emoji id, through
 * onEmojiSelected. The constructor reads the conversation's likeIcon once and compares it with
 * each item's id to place the selection mark.
 */
package com.welverel.funnyfakechat.fakevideocall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.settingmess.ItemSelectionListener;

import java.util.ArrayList;

/**
 * Grid adapter for the emoji tab; it marks the item whose id equals the conversation's stored likeIcon
 * value.
 */
public class EmojiAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<EmojiItem> emojiItems;
    private ItemSelectionListener listener;
    /**
     * Compared directly with EmojiItem ids, which run from 1 to 16 for the grid items; -1 turns
     * the marking off.
     */
    private int selectedEmoji;

    @Override
    public int getItemCount() {
        return emojiItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmojiViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only EmojiViewHolder instances.
        bindEmojiViewHolder((EmojiViewHolder) holder, position);
    }

    public EmojiAdapter(Context context, ArrayList<EmojiItem> emojiItems, ItemSelectionListener listener, int conversationId) {
        super();
        this.context = context;
        this.emojiItems = emojiItems;
        this.listener = listener;
        // get(0) throws if no conversation has that id, so the adapter needs an existing
        // conversation.
        this.selectedEmoji = (new ChatDataManager(context)).getConversationsById(conversationId).get(0).getLikeIcon();
    }

    private void onEmojiItemClick(EmojiItem item, View view) {
        if (listener != null) {
            // The id is converted first, so the receiver gets an R.drawable value; for example, id
            // 5 is reported as ic_emoji_heart.
            listener.onEmojiSelected(EmojiItem.getEmojiDrawable(item.getEmojiId()));
        }
    }

    public EmojiViewHolder createEmojiViewHolder(ViewGroup parent, int viewType) {
        // Reuses the color grid's item layout: imgCustom shows the emoji and bgColor serves as the
        // selection mark.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_custom_color, parent, false);
        return new EmojiViewHolder(view);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView emojiImage;
        AppCompatImageView selectedMark;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            this.emojiImage = (AppCompatImageView) itemView.findViewById(R.id.imgCustom);
            this.selectedMark = (AppCompatImageView) itemView.findViewById(R.id.bgColor);
        }
    }

    public void bindEmojiViewHolder(final EmojiAdapter.EmojiViewHolder holder, final int position) {
        final EmojiItem item = emojiItems.get(position);
        int selected = selectedEmoji;
        // -1 means no emoji is selected, so the marks keep their current visibility
        if (selected != -1) {
            AppCompatImageView selectionMark;
            int visibility;
            // For example, with selectedEmoji 5, the item with id 5 shows its mark and every other
            // item hides it.
            if (selected == item.getEmojiId()) {
                selectionMark = holder.selectedMark;
                visibility = View.VISIBLE;
            } else {
                selectionMark = holder.selectedMark;
                visibility = View.GONE;
            }

            selectionMark.setVisibility(visibility);
        }

        holder.emojiImage.setImageResource(EmojiItem.getEmojiDrawable(item.getEmojiId()));
        holder.emojiImage.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                onEmojiItemClick(item, view);
            }
        });
    }
}
