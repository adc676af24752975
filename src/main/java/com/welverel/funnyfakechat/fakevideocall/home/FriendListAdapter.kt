/*
 * RecyclerView adapter that draws one row per StoryEntry: a name of up to 10 characters, a story
 * ring, an active-status icon and an avatar or story image loaded with Glide. Row 0 is special: it
 * uses an add icon as placeholder, and tapping it calls ListItemListener.onAddClicked. Tapping any
 * other row hands the holder, context and position to ShowPopupListener. Both listeners stay null
 * until their setters are called, and taps do nothing until then. listFriend and listFriends start
 * as the same list object, so the item count and the binding read the same entries.
 */
package com.welverel.funnyfakechat.fakevideocall.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import de.hdodenhof.circleimageview.CircleImageView

class FriendListAdapter(private val context: Context, private var listFriend: ArrayList<StoryEntry>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setItemListener is called; only row 0 taps use it.
     */
    private var itemListener: ListItemListener? = null
    private lateinit var friendDatabase: ChatDataManager
    private var listFriends: ArrayList<StoryEntry> = listFriend
    /**
     * Null until setPopupListener is called; taps on rows other than 0 use it.
     */
    private var popupListener: ShowPopupListener? = null
    override fun getItemCount(): Int = listFriend.size

    fun bindFriend(
        holder: FriendViewHolder,
        position: Int
    ) {
        listFriends[position]
            .name?.let {
                // Names longer than 10 characters are cut to their first 9; a null name clears the
                // text of a recycled row.
                if (it.length > 10) {
                    // For example, an 11-character name shows its first 9 characters, while a
                    // 10-character name is kept whole.
                    listFriends[position]
                        .name?.substring(0, 9)
                } else {
                    listFriends[position]
                        .name
                }
            }.let {
                holder.textName.text =
                    it
            }
        // The story ring is shown only when story is non-null.
        if (listFriends[position]
                .story != null
        ) {
            holder.imageStory.visibility =
                View.VISIBLE
        } else {
            holder.imageStory.visibility =
                View.GONE
        }
        // Any non-zero activeStatus, including a negative one, shows the status icon.
        if (listFriends[position]
                .activeStatus != 0
        ) {
            holder.imageStatus.visibility =
                View.VISIBLE
        } else {
            holder.imageStatus.visibility =
                View.GONE
        }
        // Every row first loads its avatar here, and row 0 uses the add icon as placeholder; a
        // later Glide request on the same view replaces this one.
        if (position == 0) {
            Glide.with(context)
                .load(listFriends[position]
                    .avatar)
                .placeholder(R.drawable.ic_add_1)
                .into(holder.mImageFriend)
        } else {
            Glide.with(context)
                .load(listFriends[position]
                    .avatar)
                .placeholder(R.drawable.ic_avata)
                .into(holder.mImageFriend)
        }
        // With a story present, this request overrides the avatar load above, and it uses the
        // normal avatar placeholder even on row 0.
        if (listFriends[position]
                .story != null
        ) {
            // A story of "A" means the avatar image is shown instead of a story.
            Glide.with(context)
                .load(if (listFriends[position]
                        .story != "A"
                ) listFriends[position]
                    .story else listFriends[position]
                    .avatar)
                .placeholder(R.drawable.ic_avata)
                .into(holder.mImageFriend)
            // A seenStory of 1 draws the gray ring around the story, any other value the normal
            // ring.
            if (listFriends[position]
                    .seenStory == 1
            ) {
                holder.imageStory.setImageResource(R.drawable.custom_circle_gray)
            } else {
                holder.imageStory.setImageResource(R.drawable.custom_circle)
            }
        } else {
            // Without a story the avatar is loaded again only when avatar is set.
            if (listFriends[position]
                    .avatar != null
            ) {
                Glide.with(context)
                    .load(listFriends[position]
                        .avatar)
                    .placeholder(R.drawable.ic_avata)
                    .into(holder.mImageFriend)
            }
        }
        // The position is captured at bind time; the handler is set again on every rebind, so it
        // uses the position the row was last bound with.
        holder.mImageFriend.setOnClickListener {
            if (position != 0) {
                popupListener?.onPopupRequested(
                    holder,
                    context, position
                )
            } else {
                itemListener?.onAddClicked()
            }
        }
    }

    /**
     * Registers the listener for row 0 taps, replacing any earlier one.
     */
    fun setItemListener(onListItemListener: ListItemListener) {
        itemListener = onListItemListener
    }

    /**
     * Registers the listener for taps on the other rows, replacing any earlier one.
     */
    fun setPopupListener(onShowPopupListener: ShowPopupListener) {
        popupListener = onShowPopupListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_friend,
                parent,
                false
            )
        // A new ChatDataManager is built for each inflated row and replaces the one stored before.
        friendDatabase = ChatDataManager(context)
        return FriendViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only creates FriendViewHolder, whatever the
        // viewType.
        bindFriend(holder as FriendViewHolder, position)
    }

    interface ListItemListener {
        fun onAddClicked()
    }

    interface ShowPopupListener {
        fun onPopupRequested(holder: FriendViewHolder, context: Context, position: Int)
    }

    /**
     * Looks up the four row views once per inflated layout so that rebinding reuses them.
     */
    inner class FriendViewHolder(itemView: View) :
        RecyclerView.ViewHolder(
            itemView
        ) {
        val mImageFriend: CircleImageView = itemView.findViewById(R.id.mImgFriend)
        val imageStatus: ImageView = itemView.findViewById(R.id.mImgStatus)
        val imageStory: ImageView = itemView.findViewById(R.id.mImgStory)
        val textName: AppCompatTextView = itemView.findViewById(R.id.mTxtName)
    }
}
