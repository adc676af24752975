/*
 * Binds a caller-supplied list of StoryEntry items to a RecyclerView of circular avatars, where at
 * most one row at a time is expanded: blue-bordered, dimmed and showing a delete icon.
 * expandedPosition tracks that row, with -1 meaning none, and each entry's selected flag is kept
 * in step with it. Avatar taps expand a row and report it through the ItemSelectListener, and
 * delete taps go to the ItemCallback. The list is held by reference, so the caller's edits and the
 * update methods here act on one list.
 */
package com.welverel.funnyfakechat.fakevideocall.infogroup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.ItemCallback;
import com.welverel.funnyfakechat.fakevideocall.callback.ItemSelectListener;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class FriendGroupAdapter extends RecyclerView.Adapter<FriendGroupAdapter.FriendGroupViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied; getItemCount and every bind read it directly, so it must
     * match what the RecyclerView was last notified of.
     */
    private ArrayList<StoryEntry> listFriend;
    private ItemSelectListener friendListener;
    private ItemCallback deleteListener;
    /**
     * Index of the expanded row, or -1; the constructor and removeItem reset it to -1.
     */
    private int expandedPosition;
    private boolean userExpanded;

    @Override
    public int getItemCount() {
        return listFriend.size();
    }

    /**
     * Styles the row as expanded or normal from expandedPosition, loads the avatar, and attaches
     * click listeners to every row except the first. Both branches set every styled property, so a
     * recycled holder carries no look over from its previous row.
     */
    public void bindItem(FriendGroupViewHolder holder, int position) {
        StoryEntry entry = listFriend.get(position);

        if (position == expandedPosition) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
            holder.getAvatarView().setBorderWidth(8);
            holder.getAvatarView().setBorderColor(Color.parseColor("#3370ff"));
            holder.getAvatarView().setAlpha(0.65f);
            holder.itemView.setActivated(true);
        } else {
            holder.getDeleteView().setVisibility(View.GONE);
            holder.getAvatarView().setBorderWidth(0);
            holder.getAvatarView().setBorderColor(Color.TRANSPARENT);
            holder.getAvatarView().setAlpha(1f);
            holder.itemView.setActivated(false);
        }

        // Glide shows ic_avata while the avatar loads.
        Glide.with(context)
                .load(entry.getAvatar())
                .placeholder(R.drawable.ic_avata)
                .into(holder.getAvatarView());

        // The first item is fixed and cannot be selected or deleted.
        if (position != 0) {
            holder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The live position is read at click time because the bound position goes
                    // stale after inserts or removals.
                    int adapterPosition = holder.getAdapterPosition();
                    // Position 0 can move under an existing listener, so it is checked again here
                    // as well as at bind time; a row being removed has no position.
                    if (adapterPosition != 0 && adapterPosition != RecyclerView.NO_POSITION) {
                        expandItem(adapterPosition);
                        // The listener gets the current position together with the entry captured
                        // at bind time.
                        friendListener.onItemSelected(adapterPosition, entry);
                    }
                }
            });

            holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        // Only reports the request; the row leaves the list once the caller
                        // removes the entry and calls removeItem.
                        deleteListener.onItem(adapterPosition, entry);
                    }
                }
            });
        }
    }

    @Override
    public FriendGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * Only clears the expansion and notifies; the entry must already be gone from the shared list,
     * since getItemCount reads its size.
     */
    public final void removeItem(int position) {
        expandedPosition = -1;
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(FriendGroupViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public FriendGroupViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_group, viewGroup, false);
        return new FriendGroupViewHolder(view);
    }

    /**
     * Moves the expansion to a row. Example: with row 2 expanded, tapping row 5 clears entry 2's
     * selected flag, sets entry 5's flag, stores 5 and redraws; tapping row 5 again changes
     * nothing.
     */
    private final void expandItem(int position) {
        userExpanded = true;
        if (expandedPosition != position) {
            // The range check skips the clear when nothing is expanded (-1) or when the old index
            // is past the end.
            if (expandedPosition >= 0 && expandedPosition < listFriend.size()) {
                StoryEntry collapseEntry = listFriend.get(expandedPosition);
                collapseEntry.setSelected(false);
            }

            expandedPosition = position;
            StoryEntry expandedEntry = listFriend.get(expandedPosition);
            expandedEntry.setSelected(true);
            // A full redraw restyles both the old and the new expanded row in one call.
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no row is expanded or when the index is out of range.
     */
    public final void collapseExpanded() {
        if (expandedPosition >= 0 && expandedPosition < listFriend.size()) {
            StoryEntry entry = listFriend.get(expandedPosition);
            entry.setSelected(false);
            // The rebind happens after this method returns, so it already sees -1 and draws the
            // row collapsed.
            notifyItemChanged(expandedPosition);
            expandedPosition = -1;
        }
    }

    /**
     * A position of -1 is ignored. The second argument is stored as the entry's activeStatus.
     */
    public final void updateFriendGroup(int position, int activeStatus) {
        if (position != -1) {
            StoryEntry entry = listFriend.get(position);
            entry.setActiveStatus(activeStatus);
            notifyItemChanged(position);
        }
    }

    /**
     * The position must be inside the list or get throws; the new name shows after the rebind.
     */
    public final void renameFriend(int position, String newName) {
        StoryEntry entry = listFriend.get(position);
        entry.setName(newName);
        notifyItemChanged(position);
    }

    /**
     * The stored path is what Glide loads for that row on its next bind.
     */
    public final void setFriendAvatar(int position, String imagePath) {
        StoryEntry entry = listFriend.get(position);
        entry.setAvatar(imagePath);
        notifyItemChanged(position);
    }

    public FriendGroupAdapter(Context context, ArrayList<StoryEntry> listFriend, ItemSelectListener listener, ItemCallback deleteListener) {
        this.context = context;
        this.listFriend = listFriend;
        this.friendListener = listener;
        this.deleteListener = deleteListener;
        // Starts with no row expanded.
        this.expandedPosition = -1;
    }

    /**
     * Finds the avatar and delete icon once for each inflated row, so binds can reuse them.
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
            this.avatarView = itemView.findViewById(R.id.mImgFriendGroup);
            this.deleteView = itemView.findViewById(R.id.mImgDelete);
        }
    }
}
