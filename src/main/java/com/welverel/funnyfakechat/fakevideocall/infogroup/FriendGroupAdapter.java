package com.welverel.funnyfakechat.fakevideocall.infogroup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.ItemCallback;
import com.welverel.funnyfakechat.fakevideocall.callback.ItemSelectListener;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows friend avatars in a list; at most one item is expanded (highlighted with its delete
 * button), tracked by expandedPosition.
 */
public final class FriendGroupAdapter extends RecyclerView.Adapter<FriendGroupAdapter.FriendGroupViewHolder> {
    private final Context context;
    private ArrayList<StoryEntry> listFriend;
    private ItemSelectListener friendListener;
    private ItemCallback deleteListener;
    /**
     * Index of the expanded item, or -1 when none is expanded.
     */
    private int expandedPosition;
    private boolean userExpanded;

    @Override
    public int getItemCount() {
        return listFriend.size();
    }

    public void bindItem(FriendGroupViewHolder holder, int position) {
        Object obj = listFriend.get(position);
        StoryEntry entry = (StoryEntry) obj;

        // Every bind sets all of these fields in both branches, because recycled holders can still
        // carry the state of another item.
        if (position == expandedPosition) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
            holder.getAvatarView().setBorderWidth(8);
            holder.getAvatarView().setBorderColor(Color.parseColor("#3370ff"));
            holder.getAvatarView().setAlpha(0.65f);
            holder.itemView.setActivated(true);
        } else {
            holder.getDeleteView().setVisibility(View.GONE);
            holder.getAvatarView().setBorderWidth(0);
            holder.getAvatarView().setBorderColor(0);
            holder.getAvatarView().setAlpha(1f);
            holder.itemView.setActivated(false);
        }

        ((RequestBuilder) Glide.with(context)
                .load(entry.getImagePath())
                .placeholder(R.drawable.ic_avata))
                .into(holder.getAvatarView());

        // The first item is fixed and cannot be selected or deleted.
        if (position != 0) {
            holder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Reads the holder's current position at click time, since the bound position
                    // can be outdated after inserts or removals.
                    int adapterPosition = holder.getAdapterPosition();
                    // Position 0 can move under an existing listener, so it is checked again here
                    // as well as at bind time; a row being removed has no position.
                    if (adapterPosition != 0 && adapterPosition != RecyclerView.NO_POSITION) {
                        expandItem(adapterPosition);
                        friendListener.onItemSelected(adapterPosition, entry);
                    }
                }
            });

            holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        deleteListener.onItem(adapterPosition, entry);
                    }
                }
            });
        }
    }

    @Override
    public FriendGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Clears the expansion before notifying the removal, so a shifted index cannot leave a
     * different item highlighted.
     */
    public final void removeItem(int position) {
        expandedPosition = -1;
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(FriendGroupViewHolder friendGroupViewHolder, int i) {
        bindItem(friendGroupViewHolder, i);
    }

    public FriendGroupViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_group, viewGroup, false);
        return new FriendGroupViewHolder(view);
    }

    /**
     * Moves the single expansion to the given item; tapping the item that is already expanded
     * changes nothing.
     */
    private final void expandItem(int position) {
        userExpanded = true;
        if (expandedPosition != position) {
            // A bounds check guards the old index, which can be stale after the list shrinks.
            if (expandedPosition >= 0 && expandedPosition < listFriend.size()) {
                Object obj = listFriend.get(expandedPosition);
                StoryEntry collapseEntry = (StoryEntry) obj;
                collapseEntry.setMine(false);
            }

            expandedPosition = position;
            Object obj = listFriend.get(expandedPosition);
            StoryEntry expandedEntry = (StoryEntry) obj;
            expandedEntry.setMine(true);
            // Refreshes the whole list, because both the previously expanded row and the new one
            // change.
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no valid item is expanded; otherwise only that row is refreshed before the
     * index is cleared.
     */
    public final void collapseExpanded() {
        if (expandedPosition >= 0 && expandedPosition < listFriend.size()) {
            Object obj = listFriend.get(expandedPosition);
            StoryEntry entry = (StoryEntry) obj;
            entry.setMine(false);
            notifyItemChanged(expandedPosition);
            expandedPosition = -1;
        }
    }

    /**
     * A position of -1 is ignored. The second argument is stored as the entry's duration.
     */
    public final void updateFriendGroup(int position, int userId) {
        if (position != -1) {
            Object obj = listFriend.get(position);
            StoryEntry entry = (StoryEntry) obj;
            entry.setDuration(userId);
            notifyItemChanged(position);
        }
    }

    public final void renameFriend(int position, String newName) {
        Object obj = listFriend.get(position);
        StoryEntry entry = (StoryEntry) obj;
        entry.setTitle(newName);
        notifyItemChanged(position);
    }

    public final void setFriendNickname(int position, String newName) {
        Object obj = listFriend.get(position);
        StoryEntry entry = (StoryEntry) obj;
        entry.setImagePath(newName);
        notifyItemChanged(position);
    }

    /**
     * Starts with nothing expanded. The list is kept as passed in, not copied, so the caller must
     * notify any outside changes.
     */
    public FriendGroupAdapter(Context context, ArrayList<StoryEntry> listFriend, ItemSelectListener listener, ItemCallback deleteListener) {
        this.context = context;
        this.listFriend = listFriend;
        this.friendListener = listener;
        this.deleteListener = deleteListener;
        this.expandedPosition = -1;
    }

    /**
     * Holds the avatar and delete-button views of one row, looked up once per inflated item.
     */
    public final class FriendGroupViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatarView;
        private final CircleImageView deleteView;

        public final CircleImageView getAvatarView() {
            return avatarView;
        }

        public final CircleImageView getDeleteView() {
            return deleteView;
        }

        public FriendGroupViewHolder(View itemView) {
            super(itemView);
            CircleImageView avatarImageView = itemView.findViewById(R.id.mImgFriendGroup);
            this.avatarView = avatarImageView;
            CircleImageView deleteImageView = itemView.findViewById(R.id.mImgDelete);
            this.deleteView = deleteImageView;
        }
    }
}
