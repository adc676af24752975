/*
 * Shows one circular avatar per StoryEntry from the caller's list, loaded with Glide behind a
 * placeholder. Unlike the other adapters, it binds no click listener and reads no selection state.
 * The list is stored by reference, so changes the caller makes appear once the adapter is
 * notified. RecyclerView creates rows through createHolder and fills them through bind.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class UserSeenAdapter
        extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<StoryEntry> items;
    private ArrayList<StoryEntry> users;
    private ChatDataManager dataManager;

    public SeenUserViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Rows use the item_friend_seen1 layout, which must contain mImgFriend as a
        // CircleImageView or the holder constructor fails.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_seen1, viewGroup, false);
        // Each holder creation replaces dataManager with a new ChatDataManager built from the
        // adapter's context.
        dataManager = new ChatDataManager(context);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new SeenUserViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public UserSeenAdapter(Context context, ArrayList<StoryEntry> listUser) {
        this.context = context;
        items = new ArrayList<>();
        users = listUser;
        // items and users both point at the caller's list, which getItemCount and bind read.
        items = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createHolder.
        SeenUserViewHolder viewHolder = (SeenUserViewHolder) holder;
        this.bind(viewHolder, position);
    }

    /**
     * Each bind starts a new Glide load into the recycled view and shows ic_avata until the avatar
     * arrives; Glide cancels any earlier load on the same view.
     */
    public void bind(SeenUserViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ((RequestBuilder) Glide.with(context).load(((StoryEntry) items.get(position)).getAvatar())
                .placeholder(R.drawable.ic_avata)).into(holder.getAvatar());
    }

    public final class SeenUserViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;
        private final ImageView checkImage;

        public final CircleImageView getAvatar() {
            return this.avatar;
        }

        /**
         * A missing avatar view throws an NPE. The check image is looked up but never read by this
         * adapter.
         */
        public SeenUserViewHolder(View itemView) {
            super(itemView);
            View avatarView = itemView.findViewById(R.id.mImgFriend);
            if (avatarView == null) {
                Intrinsics.throwNpe();
            }

            this.avatar = (CircleImageView) avatarView;
            this.checkImage = itemView.findViewById(R.id.mImgCheck);
        }
    }
}
