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
import java.util.List;

public final class FriendSeenAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<String> check;
    private ArrayList<StoryEntry> friends;
    private ChatDataManager dataManager;

    public FriendSeenViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_seen, viewGroup, false);
        // Each holder creation replaces dataManager with a new ChatDataManager, so only the last one
        // is kept.
        dataManager = new ChatDataManager(context);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new FriendSeenViewHolder(view);
    }

    /**
     * Shows the check mark from the entry's selected flag, which the constructor seeds from the check
     * list and taps then flip, so a rebound or recycled holder shows the current selection.
     */
    public void bind(FriendSeenViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ((RequestBuilder) Glide.with(context).load(((StoryEntry) friends.get(position)).getAvatar())
                .placeholder(R.drawable.ic_avata)).into(holder.getAvatar());
        boolean mine = ((StoryEntry) friends.get(position)).isSelected();
        ImageView checkImage = holder.getCheckImage();
        Intrinsics.checkNotNullExpressionValue(checkImage, "holder.mImgChoose");
        checkImage.setVisibility(mine ? View.VISIBLE : View.GONE);

        // The listener keeps the position from bind time and flips that entry's selected flag and
        // check-mark visibility on each tap.
        holder.getAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ImageView clickedCheckImage;
                int visibility;
                if (((StoryEntry) FriendSeenAdapter.getFriends(FriendSeenAdapter.this)
                        .get(position)).isSelected()) {
                    ((StoryEntry) FriendSeenAdapter.getFriends(FriendSeenAdapter.this)
                            .get(position)).setSelected(false);
                    clickedCheckImage = holder.getCheckImage();
                    visibility = View.GONE;
                } else {
                    ((StoryEntry) FriendSeenAdapter.getFriends(FriendSeenAdapter.this)
                            .get(position)).setSelected(true);
                    clickedCheckImage = holder.getCheckImage();
                    visibility = View.VISIBLE;
                }

                clickedCheckImage.setVisibility(visibility);
            }
        });

    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * The lists are kept by reference. Changes the caller makes appear after the adapter is
     * notified.
     */
    public FriendSeenAdapter(Context context, ArrayList<StoryEntry> listFriendSeens,
            List<String> check) {
        this.context = context;
        this.friends = listFriendSeens;
        this.check = check;
        // Entries of check that hold a row position mark that row as selected. Ids are compared
        // as row positions, not as entry ids; "" and "-1" select none.
        for (int i = 0; i < listFriendSeens.size(); i++) {
            listFriendSeens.get(i).setSelected(check.contains(String.valueOf(i)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendSeenViewHolder viewHolder = (FriendSeenViewHolder) holder;
        this.bind(viewHolder, position);
    }

    /**
     * Static accessor that the click listener uses to reach the current friends list.
     */
    public static final ArrayList getFriends(FriendSeenAdapter adapter) {
        return adapter.friends;
    }

    public final class FriendSeenViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;
        private final ImageView checkImage;

        public final CircleImageView getAvatar() {
            return this.avatar;
        }

        public final ImageView getCheckImage() {
            return this.checkImage;
        }

        /**
         * A missing avatar view throws an NPE. The check image is not checked and can be null if
         * the layout lacks it.
         */
        public FriendSeenViewHolder(View itemView) {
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
