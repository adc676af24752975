/*
 * Shows one circular avatar per StoryEntry, loaded with Glide, and forwards taps on an avatar to
 * an optional listener as the row position. The constructor keeps the caller's list without
 * copying it, and both the item count and binding read that one list, so the adapter must be
 * notified after the caller changes it. RecyclerView reaches createHolder and bind through
 * onCreateViewHolder and onBindViewHolder.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class UserAdapter extends RecyclerView.Adapter {
    private final Context context;
    private OnListItemListener listener;
    private ChatDataManager dataManager;
    private ArrayList<StoryEntry> users;
    private ArrayList<StoryEntry> items;

    /**
     * The listener may be set or replaced at any time, because clicks read the field when they
     * happen, not when the row was bound.
     */
    public final void setListener(UserAdapter.OnListItemListener onListItemListener) {
        Intrinsics.checkNotNullParameter(onListItemListener, "onListItemListener");
        this.listener = onListItemListener;
    }

    public UserViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user, viewGroup, false);
        // Every holder creation replaces dataManager with a new ChatDataManager, so only the last
        // one is kept.
        dataManager = new ChatDataManager(context);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new UserViewHolder(view);
    }

    public void bind(UserViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ((RequestBuilder) Glide.with(context).load(((StoryEntry) items.get(position)).getAvatar())
                .placeholder(R.drawable.ic_avata)).into(holder.getAvatar());
        // The position is fixed at bind time, so a tap reports the position the row had when it
        // was last bound; with no listener set, the tap does nothing.
        holder.getAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                UserAdapter.OnListItemListener itemListener = UserAdapter.getListener(UserAdapter.this);
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public UserAdapter(Context context, ArrayList<StoryEntry> listFriend) {
        this.context = context;
        this.items = new ArrayList<>();
        this.users = listFriend;
        // items ends up as the same list object as users, which is the one the caller passed in.
        this.items = this.users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        this.bind(viewHolder, position);
    }

    /**
     * Static accessor that the inner click listener uses to read the listener field.
     */
    public static final UserAdapter.OnListItemListener getListener(UserAdapter adapter) {
        return adapter.listener;
    }

    public interface OnListItemListener {
        void onItemClick(int position);
    }

    public final class UserViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;

        public final CircleImageView getAvatar() {
            return this.avatar;
        }

        /**
         * A missing avatar view throws an NPE before the cast.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            View avatarView = itemView.findViewById(R.id.floatUser);
            if (avatarView == null) {
                Intrinsics.throwNpe();
            }

            this.avatar = (CircleImageView) avatarView;
        }
    }
}
