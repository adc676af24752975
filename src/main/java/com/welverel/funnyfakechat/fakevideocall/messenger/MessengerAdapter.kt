/*
 * Renders one conversation's StoryItem list as RecyclerView chat rows: left and right text, image,
 * audio and like bubbles, plus a conversation-time row. getItemViewType turns each messageType
 * into a view type, createItemViewHolder inflates the matching layout into one of the inner holder
 * classes, and bindMessage casts the holder back and fills it. Text bubbles pick a top, centre,
 * bottom or single shape by comparing a row with its neighbours, so one row's data affects how the
 * rows beside it look. The colors palette is read from ChatDataManager once in init, before any
 * bind, while audio times, audio lengths and like icons are queried from the same store during
 * binding. bindMessage also installs a long-press handler that darkens the pressed text bubble and
 * reports the position to the listener given to setListItemListener.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem
import com.welverel.funnyfakechat.fakevideocall.view.GradientItem
import com.welverel.funnyfakechat.fakevideocall.view.TextViewCustom
import com.welverel.funnyfakechat.fakevideocall.widget.BackgroundAwareLayout
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Adapter for one conversation's rows. Each row's layout comes from its StoryItem.messageType.
 * chatType 0 is a one-to-one chat and 1 is a group. users is read only when chatType is 1.
 */
class MessengerAdapter(
    context: Context,
    private val messages: ArrayList<StoryItem>,
    private val conversationId: Int,
    private val chatType: Int,
    private val users: ArrayList<StoryEntry>?,
    private val avatarUrl: String? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept for the whole adapter life and used for inflating layouts, fetching drawables, starting
     * Glide loads and building the store and the nested seen-by adapters.
     */
    private val context: Context = context
    /**
     * A single store instance per adapter, built from the same context. loadColors reads from it
     * during construction, and the audio and like branches of bindMessage query it again on every
     * bind.
     */
    private val messageStore: ChatDataManager = ChatDataManager(this.context)

    /**
     * Filled by loadColors from init, so it is set before RecyclerView can call any bind. first()
     * tints the like icon and last() colours the audio duration and the long-pressed right bubble,
     * so both calls need at least one entry in the array.
     */
    private lateinit var colors: IntArray
    /**
     * Shared across all rows: each seen-by loop overwrites it, so it only ever refers to the
     * adapter most recently set on some row, not to any particular row's list.
     */
    private var seenUsersAdapter: UserSeenAdapter? = null
    /**
     * Stays null until setListItemListener is called. The long-press handler still changes the
     * bubble colour while it is null and only skips the callback.
     */
    private var listener: OnItemLongClickListener? = null

    /**
     * Must run during construction because bindMessage reads colors without checking that the
     * lateinit field has been set.
     */
    init {
        loadColors()
    }

    /**
     * mutate() gives this drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource. The !! makes a missing resource id fail right here.
     */
    private fun getTintedDrawable(id: Int, @ColorInt color: Int): Drawable {
        return ContextCompat.getDrawable(context, id)!!.mutate().apply {
            DrawableCompat.setTint(this, color)
        }
    }

    /**
     * Tints with the first palette colour. bindMessage only calls it for the ic_emoji_like
     * resource.
     */
    private fun setTintedImage(view: ImageView, id: Int) {
        view.setImageDrawable(getTintedDrawable(id, colors.first()))
    }

    /**
     * bindMessage passes the adapter position first, then both entries of a local IntArray(2) that
     * nothing fills, so id and type always arrive as 0.
     */
    interface OnItemLongClickListener {
        fun onItemLongClick(position: Int, id: Int, type: Int)
    }

    /**
     * Base of every holder, so onBindViewHolder can make a single cast and the long-press code can
     * reach the row's root view through item.
     */
    open inner class ItemViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    /**
     * Holder for view type 1. seenUsersView is nullable, so the binding code reaches it through ?.
     * and does nothing when the layout lacks that id.
     */
    inner class TextLeftViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.ivAvatarType)
        val textView: TextViewCustom = itemView.findViewById(R.id.tvSmsType2)
        val containerLayout: FrameLayout = itemView.findViewById(R.id.rl_type1)
        val avatarLeftView: CircleImageView = itemView.findViewById(R.id.ivAvatarLeft)
        val seenUsersView: RecyclerView? = itemView.findViewById(R.id.mRcvTextLeft)
    }

    inner class TextRightViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val textView: TextViewCustom = itemView.findViewById(R.id.mTextChatLeftSingle)
        val backgroundLayout: BackgroundAwareLayout = itemView.findViewById(R.id.ivBgRightText)
        val avatarView: CircleImageView = itemView.findViewById(R.id.ivAvatarType2)
        val seenUsersView: RecyclerView? = itemView.findViewById(R.id.mRcvUserSeen)
    }

    /**
     * Holder for view type 4. Every view is nullable here, but bindMessage uses !! on imageView
     * and circleImageView, so the layout must contain both ids.
     */
    inner class ImageLeftViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val imageView: ImageView? = itemView.findViewById(R.id.imgLeft)
        val circleImageView: ImageView? = itemView.findViewById(R.id.imgLeftCircle)
        val avatarView: CircleImageView? = itemView.findViewById(R.id.ivImgLeft)
        val seenUsersView: RecyclerView? = itemView.findViewById(R.id.mRcvImgLeft)
    }

    inner class ImageRightViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val imageView: ImageView? = itemView.findViewById(R.id.imgRight)
        val circleImageView: CircleImageView? = itemView.findViewById(R.id.imgRightCircle)
        val seenUsersView: RecyclerView? = itemView.findViewById(R.id.mRcvImgRight)
    }

    /**
     * Holder for view type 5. The duration text and the container size are set from the stored
     * audio data during binding.
     */
    inner class AudioRightViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val durationView: TextView = itemView.findViewById(R.id.mTxtAudioRight)
        val avatarView: CircleImageView = itemView.findViewById(R.id.imgAudioCircle)
        val seenUsersView: RecyclerView = itemView.findViewById(R.id.mRcvAudioRight)
        val containerLayout: RelativeLayout = itemView.findViewById(R.id.relativeAudio)
    }

    inner class AudioLeftViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val durationView: TextView = itemView.findViewById(R.id.mTxtAudioLeft)
        /**
         * Looks up imgLeftCircle, the same id that ImageLeftViewHolder uses, but inside the
         * audio-left layout. In this holder the binding loads the sender avatar into it.
         */
        val avatarView: ImageView = itemView.findViewById(R.id.imgLeftCircle)
        val audioAvatarView: CircleImageView = itemView.findViewById(R.id.ivAdioLeft)
        val seenUsersView: RecyclerView = itemView.findViewById(R.id.mRcvAudioLeft)
        val containerLayout: RelativeLayout = itemView.findViewById(R.id.relativeAudioLefts)
    }

    /**
     * Holder for view type 7. The like icon and the last-row avatar are filled from the store and
     * the row's data.
     */
    inner class LikeRightViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val likeIconView: RoundedImageView = itemView.findViewById(R.id.icLikeRight)
        val likeAvatarView: CircleImageView = itemView.findViewById(R.id.imgLikeRight)
        val seenUsersView: RecyclerView = itemView.findViewById(R.id.mRcvLikeRight)
    }

    inner class LikeLeftViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val likeIconView: RoundedImageView = itemView.findViewById(R.id.icLikeLeft)
        val likeAvatarView: CircleImageView = itemView.findViewById(R.id.imgLikeLeft)
        val seenUsersView: RecyclerView? = itemView.findViewById(R.id.mRcvLikeLeft)
        val avatarView: ImageView? = itemView.findViewById(R.id.ivImgLikeLeft)
    }

    /**
     * Holder for view type 10, which only carries conversationTime text.
     */
    inner class TimeViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.mTxtTimeCon)
    }

    /**
     * Every value that getItemViewType can return (1 to 8 and 10) has a branch. The else branch is
     * reached only when something else supplies a view type, such as 9. Each layout is inflated
     * with attachToRoot false because RecyclerView attaches the row itself.
     */
    fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            1 -> TextLeftViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_chat_text_left_single, viewGroup, false
                )
            )
            2 -> TextRightViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_chat_text_right_single, viewGroup, false
                )
            )
            3 -> ImageRightViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_chat_image_right, viewGroup, false
                )
            )
            4 -> ImageLeftViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_chat_image_left, viewGroup, false
                )
            )
            5 -> AudioRightViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_audio_right, viewGroup, false
                )
            )
            6 -> AudioLeftViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_audio_left, viewGroup, false
                )
            )
            7 -> LikeRightViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_chat_like_right, viewGroup, false
                )
            )
            8 -> LikeLeftViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_chat_like_left, viewGroup, false
                )
            )
            10 -> TimeViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_time_coversation, viewGroup, false
                )
            )
            else -> throw TypeCastException("null cannot be cast to non-null type com.welverel.funnyfakechat.fakevideocall.messenger.MessengerAdapter.ItemViewHolder")
        }
    }

    /**
     * Builds the palette from the conversation's stored name through GradientItem.
     */
    private fun loadColors() {
        // The string is passed to GradientItem.parseColors unchanged. An empty result would break
        // the first() and last() calls made later.
        val strColor = messageStore.getConversationName(conversationId)
        colors = GradientItem.parseColors(strColor)
    }


    /**
     * A row's bubble shape depends on its neighbours, so a change to one message also needs the
     * rows before and after it rebound for their shapes to follow.
     */
    override fun getItemCount(): Int = messages.size

    /**
     * Maps messageType straight to the view type. Any value not listed, including 1, 9 and
     * negatives, is shown as a left text row (type 1).
     */
    override fun getItemViewType(position: Int): Int {
        return when (messages[position].messageType) {
            2 -> 2 // Text Right
            3 -> 3 // Image Right
            // 4 is left image, 5 right audio, 6 left audio and 10 the time row, matching the
            // branches of createItemViewHolder.
            4 -> 4
            5 -> 5
            6 -> 6
            7 -> 7 // Like Right
            8 -> 8 // Like Left
            10 -> 10
            else -> 1
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast cannot fail for holders made by createItemViewHolder, since every branch there
        // builds an ItemViewHolder subclass.
        bindMessage(holder as ItemViewHolder, position)
    }

    /**
     * The lint suppression covers the duration strings built by concatenation, such as
     * "0:$duration", further down.
     */
    @SuppressLint("SetTextI18n")
    fun bindMessage(myViewHolder: ItemViewHolder, position: Int) {
        // The raw messageType is kept as well as the view type, because the grouping rules compare
        // exact values and parities that the view type has flattened, for example 9 versus 1.
        val current = messages[position]
        val messageType = current.messageType
        // currentSize is the bound for the neighbour checks: position - 1 and position + 1 are
        // read only after they are checked against 0 and currentSize.
        val currentSize = messages.size

        // Each branch casts the holder to the class that getItemViewType chose, and an unlisted
        // messageType binds as the left text row it was given.
        when (getItemViewType(position)) {
            // left text


            1 -> {
                val viewHolder = myViewHolder as TextLeftViewHolder
                // Group chats use the sender-aware grouping below. One-to-one chats use
                // bindLeftTextMessage.
                if (chatType != 0) {
                    // The avatar is loaded only when userAvatar is non-null. Nothing in this
                    // branch clears avatarView otherwise.
                    if (messages[position].userAvatar != null) {
                        Glide.with(context)
                            .load(current.userAvatar)
                            .into(viewHolder.avatarView)
                    }
                    // TEXT
                    viewHolder.textView.text = current.text
                    // Every grouping path starts from the single bubble. Paths that set no
                    // background, such as an even messageType, keep this one.
                    viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                    // A one-message list has no neighbours, so the comparisons below would read
                    // outside the list.
                    if (currentSize != 1) {
                        // Grouping compares parities of messageType, so neighbours with the same
                        // parity count as the same side of the conversation.
                        if (messageType % 2 != 0) {
                            // Because any unlisted messageType reaches this branch, the value may
                            // be even, such as 0, which skips grouping, or negative and odd, where
                            // -1 % 2 gives -1 and still counts as odd.
                            val before = position - 1
                            val after = position + 1
                            // Worked example: types [1,1,1] with one shared userId, position 1.
                            // The neighbours' userIds match, so the first test is false. The
                            // else-if needs a different userId, so it is false too. The final
                            // block then finds all four matches and uses the centre bubble.
                            if (before >= 0
                                && after < currentSize
                            ) {

                                // userId is compared between neighbours so that consecutive rows
                                // from a different sender (different userId value) are not merged
                                // into one bubble group.
                                if (messages[before].userId != messages[after].userId) {
                                    // This case is an even row before this one and an odd row
                                    // after it, with the two neighbours from different senders.
                                    // This row opens a run only if the next row has its userId and
                                    // exact messageType.
                                    if (messages[before].messageType % 2 == 0
                                        && messages[after].messageType % 2 != 0
                                    ) {
                                        // Example: [2,1,1] where the two 1s share userId 5 and the
                                        // 2 has userId 3. Here before.userId 3 differs from
                                        // after.userId 5, and this row matches the next one, so it
                                        // gets the top shape and hides the avatar container and
                                        // seen list.
                                        if (messages[position].userId == messages[after].userId
                                            && messages[position].messageType == messages[after].messageType
                                        ) {
                                            // Text left top
                                            viewHolder.textView.setBackgroundResource(
                                                R.drawable.custom_chat_left_top
                                            )
                                            viewHolder.containerLayout.visibility = View.INVISIBLE
                                            viewHolder.seenUsersView?.visibility = View.GONE
                                        } else {
                                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                            viewHolder.seenUsersView?.visibility = View.VISIBLE
                                            viewHolder.containerLayout.visibility = View.VISIBLE
                                        }
                                    } else if ((messages[before].messageType % 2 != 0 && messages[after].messageType % 2 == 0)
                                        && (messages[before].userId != messages[after].userId)
                                    ) {
                                        // Text bottom
                                        if (messages[before].userId == messages[position].userId) {
                                            // The bottom shape is used when the previous row has
                                            // the same sender, so this row closes that sender's
                                            // run. Otherwise it stands alone.
                                            viewHolder.textView.setBackgroundResource(
                                                R.drawable.custom_chat_left_bottom
                                            )
                                        } else {
                                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                        }
                                        viewHolder.containerLayout.visibility = View.VISIBLE
                                        viewHolder.seenUsersView?.visibility = View.VISIBLE
                                    } else if (messages[before].userId != messages[position].userId) {
                                        // This row starts a new sender. It becomes a top bubble
                                        // with the container hidden when the next row shares its
                                        // userId, and stays single when it does not.
                                        if (messages[position].userId == messages[after].userId) {
                                            viewHolder.containerLayout.visibility = View.INVISIBLE
                                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_top)
                                        } else {
                                            viewHolder.containerLayout.visibility = View.VISIBLE
                                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                        }
                                    } else {
                                        // The previous row has this row's sender. The bottom shape
                                        // needs the exact messageType to match as well, not just
                                        // the parity.
                                        if (messages[before].messageType == messages[position].messageType) {
                                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_bottom)
                                        } else {
                                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                        }
                                        viewHolder.containerLayout.visibility = View.VISIBLE
                                        viewHolder.seenUsersView?.visibility = View.VISIBLE
                                    }

                                } else if (messages[before].userId != messages[position].userId
                                    && messages[before].messageType != messages[position].messageType
                                ) {
                                    // The neighbours share a userId, but the previous row differs
                                    // from this one in both sender and type, so the row stands
                                    // alone.
                                    viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                    viewHolder.seenUsersView?.visibility = View.VISIBLE
                                    viewHolder.containerLayout.visibility = View.VISIBLE
                                } else {
                                    // Middle of a run: both neighbours share this row's userId and
                                    // messageType, so the centre bubble is used and the extras are
                                    // hidden.
                                    if (messages[before].userId == messages[position].userId
                                        && messages[before].messageType == messages[position].messageType
                                        && messages[position].messageType == messages[after].messageType
                                        && messages[position].userId == messages[after].userId
                                    ) {
                                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_center)
                                        viewHolder.containerLayout.visibility = View.INVISIBLE
                                        viewHolder.seenUsersView?.visibility = View.GONE
                                    } else if (messages[before].userId == messages[position].userId
                                        && messages[before].messageType == messages[position].messageType
                                    ) {
                                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_bottom)
                                        viewHolder.containerLayout.visibility = View.VISIBLE
                                        viewHolder.seenUsersView?.visibility = View.VISIBLE
                                    } else {
                                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                        viewHolder.seenUsersView?.visibility = View.VISIBLE
                                        viewHolder.containerLayout.visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                // Text Left check bottom
                                if (position == currentSize - 1) {
                                    // The last row of a list of two or more always has a previous
                                    // row. It closes a run when that row has the same userId and
                                    // messageType.
                                    if (messages[before].userId == messages[position].userId
                                        && messages[before].messageType == messages[position].messageType
                                    ) {
                                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_bottom)
                                    } else {
                                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                    }
                                    viewHolder.containerLayout.visibility = View.VISIBLE
                                    viewHolder.seenUsersView?.visibility = View.VISIBLE
                                } else if (position == 0) {
                                    // position + 1 exists here because currentSize is at least 2.
                                    // For the top shape the next row must have an odd messageType
                                    // and the same userId.
                                    if (messages[position + 1].messageType % 2 != 0
                                        && messages[position].userId == messages[position + 1].userId
                                    ) {
                                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_top)
                                        viewHolder.containerLayout.visibility = View.VISIBLE
                                    } else {
                                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                                        viewHolder.containerLayout.visibility = View.VISIBLE
                                        viewHolder.seenUsersView?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    } else {
                        // Reached only for a one-message list. Odd types reset to the single
                        // bubble with the container shown. Even types keep the background set
                        // above.
                        if (messageType % 2 != 0) {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                            viewHolder.containerLayout.visibility = View.VISIBLE
                        }
                    }

                    // group
                    if (chatType == 1) {
                        // This is nested inside chatType != 0, so any chatType other than 0 and 1
                        // gets the grouping but no seen-by list.
                        val horizontalLayoutManager =
                            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        viewHolder.seenUsersView?.setLayoutManager(horizontalLayoutManager)
                        // seenBy is a "_"-separated list of indexes into users. For "0_2_", the
                        // split gives "0", "2" and "", the empty piece is skipped, and two entries
                        // carrying the avatars of users[0] and users[2] are shown. A non-numeric
                        // piece throws NumberFormatException, an index past the end throws, and a
                        // null users throws through the !!.
                        val seenIndices = messages[position].seenBy
                        val seenUsers = ArrayList<StoryEntry>()
                        if (seenIndices != null) {
                            val split = seenIndices.split("_")
                            var user: StoryEntry
                            for (seenIndex in split) {
                                if (seenIndex == "") continue
                                user = StoryEntry()
                                // The entry is a new StoryEntry with only avatar copied, so the
                                // seen-by list holds no other user data.
                                user.avatar = users!![seenIndex.toInt()].avatar
                                seenUsers.add(user)
                                // A new adapter is set on every loop pass. The last one set holds
                                // the full seenUsers list.
                                seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                                viewHolder.seenUsersView?.setAdapter(seenUsersAdapter)
                            }
                        }
                    }
                } else {
                    // chatType 0 skips the sender-aware rules and the seen-by list. Grouping there
                    // looks only at messageType values.
                    bindLeftTextMessage(
                        viewHolder,
                        current,
                        position,
                        currentSize,
                        messageType
                    )
                }
                // Only the final row of the list shows the sender avatar, and only in one-to-one
                // chats with both userAvatar and seenBy present.
                if (position + 1 == messages.size) {
                    // When the last row has a userAvatar but no seenBy, visibility is not touched
                    // here and stays whatever the recycled view last had.
                    if (chatType == 0) {
                        if (messages[position].userAvatar != null) {
                            if (current.seenBy != null) {
                                viewHolder.avatarLeftView.visibility = View.VISIBLE
                                Glide.with(context)
                                    .load(messages[position].userAvatar)
                                    .into(viewHolder.avatarLeftView)
                            }
                        } else {
                            viewHolder.avatarLeftView.visibility = View.INVISIBLE
                        }
                    }

                } else {
                    // Every row except the last hides the left avatar. INVISIBLE keeps its space,
                    // so bubbles stay aligned with the last row.
                    viewHolder.avatarLeftView.visibility = View.INVISIBLE
                }
            }

            // right text
            2 -> {
                val viewHolder = myViewHolder as TextRightViewHolder
                viewHolder.textView.text = current.text
                // A fresh drawable is fetched on every bind. This drops any pressed-state filter
                // that a long press put on an earlier drawable of this view.
                val drawable = ContextCompat.getDrawable(
                    context,
                    viewHolder.backgroundLayout.childDrawableResource
                )
                drawable?.setColorFilter(0, PorterDuff.Mode.MULTIPLY)
                viewHolder.textView.background = drawable
                // Mode 0 is the default. The neighbour checks below override it with modes 1 to 3
                // depending on whether this row starts, continues or ends a run of matching
                // messageTypes.
                viewHolder.backgroundLayout.setChildRoundMode(0)
                // Only view type 2 reaches this branch, and it is produced only from messageType
                // 2, so the even test below always holds here.
                if (currentSize != 1) {
                    if (messageType % 2 == 0) {
                        val before = position - 1
                        val after = position + 1
                        // Worked examples at position 1: with [2,2,2] both neighbours match and so
                        // does this row, so mode 2. With [1,2,2] the previous row is odd and the
                        // next matches, so mode 1. With [2,2,1] the next row is odd and the
                        // previous matches, so mode 3.
                        if (before >= 0 && after < currentSize) {
                            // Both neighbours share a messageType. If this row matches them, it is
                            // in the middle of a run (mode 2).
                            if (messages[before].messageType == messages[after].messageType) {
                                // The neighbours agree with each other but not with this row, so
                                // the row stands alone in mode 0.
                                if (messages[position].messageType != messages[after].messageType) {
                                    viewHolder.backgroundLayout.setChildRoundMode(0)
                                } else {
                                    viewHolder.backgroundLayout.setChildRoundMode(2)
                                }
                            } else if (messages[before].messageType % 2 != 0
                                && messages[after].messageType % 2 == 0
                            ) {
                                // The previous row is odd and the next is even. This row starts a
                                // run (mode 1) only when the next row has its exact type.
                                if (messages[position].messageType != messages[after].messageType) {
                                    viewHolder.backgroundLayout.setChildRoundMode(0)
                                } else {
                                    viewHolder.backgroundLayout.setChildRoundMode(1)
                                }
                            } else if (messages[before].messageType % 2 == 0
                                && messages[after].messageType % 2 != 0
                            ) {
                                // The previous row is even and the next is odd. This row ends a
                                // run (mode 3) only when the previous row has its exact type.
                                if (messages[before].messageType != messages[position].messageType) {
                                    viewHolder.backgroundLayout.setChildRoundMode(0)
                                } else {
                                    viewHolder.backgroundLayout.setChildRoundMode(3)
                                }
                            } else if (messages[position].messageType != messages[after].messageType) {
                                // The remaining cases are neighbours of the same parity but
                                // different values. The row ends a run when only the previous row
                                // matches and starts one when the next row matches.
                                if (messages[before].messageType != messages[position].messageType) {
                                    viewHolder.backgroundLayout.setChildRoundMode(0)
                                } else {
                                    viewHolder.backgroundLayout.setChildRoundMode(3)
                                }
                            } else {
                                viewHolder.backgroundLayout.setChildRoundMode(1)
                            }
                        } else {
                            // Last row: mode 3 if the previous row has the same messageType,
                            // otherwise 0.
                            if (after == currentSize) {
                                // An odd previous row can never match messageType 2, so that case
                                // goes straight to mode 0.
                                if (messages[before].messageType % 2 == 0) {
                                    if (messages[position].messageType == messages[before].messageType) {
                                        viewHolder.backgroundLayout.setChildRoundMode(3)
                                    } else {
                                        viewHolder.backgroundLayout.setChildRoundMode(0)
                                    }
                                } else {
                                    viewHolder.backgroundLayout.setChildRoundMode(0)
                                }
                            }
                            // The first row of a list of two or more always has a next row. It
                            // starts a run (mode 1) unless that next row is odd.
                            if (position == 0) {
                                if (messages[after].messageType % 2 != 0) {
                                    viewHolder.backgroundLayout.setChildRoundMode(0)
                                } else {
                                    viewHolder.backgroundLayout.setChildRoundMode(1)
                                }
                            }
                        }
                    }
                } else {
                    viewHolder.backgroundLayout.setChildRoundMode(0)
                }

                // group
                if (chatType == 1) {
                    // Group chats never show the single avatar on right text rows. The avatarView
                    // is hidden here, and the check below hides it again because chatType is not
                    // 0.
                    val horizontalLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    viewHolder.seenUsersView?.setLayoutManager(horizontalLayoutManager)
                    viewHolder.avatarView.visibility = View.INVISIBLE
                    val seenUsers = ArrayList<StoryEntry>()
                    val seenIndices = messages[position].seenBy
                    if (seenIndices != null) {
                        val split = seenIndices.split("_")
                        var user: StoryEntry
                        for (seenIndex in split) {
                            if (seenIndex == "") continue
                            user = StoryEntry()
                            // This uses the same seenBy index format as the left text branch, with
                            // the same failures on bad pieces or a null users.
                            user.avatar = users!![seenIndex.toInt()].avatar
                            seenUsers.add(user)
                            seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                            viewHolder.seenUsersView?.setAdapter(seenUsersAdapter)
                        }
                    }
                }
                // One-to-one chat, last row, with userAvatar and seenBy present. This is the only
                // case where the avatar shows.
                if (position + 1 == messages.size
                    && chatType == 0
                    && messages[position].userAvatar != null
                    && messages[position].seenBy != null
                ) {
                    viewHolder.avatarView.visibility = View.VISIBLE
                    Glide.with(context)
                        .load(messages[position].userAvatar)
                        .into(viewHolder.avatarView)
                } else {
                    // The avatar space is kept but empty for every row that does not meet all four
                    // conditions above.
                    viewHolder.avatarView.visibility = View.INVISIBLE
                }
            }

            // right image
            3 -> {
                // imageView!! throws when the right-image layout has no imgRight view.
                val viewHolder = myViewHolder as ImageRightViewHolder
                Glide.with(context).load(current.imagePath).into(viewHolder.imageView!!)

                // group
                if (chatType == 1) {
                    val horizontalLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    viewHolder.seenUsersView?.setLayoutManager(horizontalLayoutManager)
                    val seenIndices = messages[position].seenBy
                    val seenUsers = ArrayList<StoryEntry>()
                    if (seenIndices != null) {
                        val split = seenIndices.split("_")
                        var user: StoryEntry
                        for (seenIndex in split) {
                            if (seenIndex == "") continue
                            user = StoryEntry()
                            user.avatar = users!![seenIndex.toInt()].avatar
                            seenUsers.add(user)
                            seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                            viewHolder.seenUsersView?.setAdapter(seenUsersAdapter)
                        }
                    }
                }
                // Only a one-to-one chat's last row that has seenBy shows userAvatar in the small
                // circle. In a group chat the last row's circle visibility is not changed here.
                if (position + 1 == messages.size) {
                    if (chatType == 0) {
                        if (messages[position].seenBy != null) {
                            viewHolder.circleImageView?.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(messages[position].userAvatar)
                                .into(viewHolder.circleImageView!!)
                        } else {
                            viewHolder.circleImageView?.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    viewHolder.circleImageView?.visibility = View.INVISIBLE
                }
            }

            // left image
            4 -> {
                current.imagePath
                val viewHolder = myViewHolder as ImageLeftViewHolder
                // imageView!! requires the imgLeft id in the left-image layout.
                Glide.with(context).load(current.imagePath).into(viewHolder.imageView!!)
                // One-to-one chats use the conversation avatarUrl. Groups use the per-message
                // userAvatar and also show seen-by avatars.
                if (chatType != 1) {
                    // The conversation-wide avatarUrl is used, which may be null, and is cropped
                    // to a circle by Glide rather than by the view.
                    Glide.with(context).load(avatarUrl).circleCrop().into(viewHolder.circleImageView!!)
                } else {
                    if (messages[position].userAvatar != null) {
                        Glide.with(context)
                            .load(messages[position].userAvatar)
                            .circleCrop()
                            .into(viewHolder.circleImageView!!)
                    }
                    // Group rows show the seen-by strip. This branch sets VISIBLE but never hides
                    // it, so one-to-one rows rely on the layout's own default.
                    viewHolder.seenUsersView?.visibility = View.VISIBLE
                    val horizontalLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    viewHolder.seenUsersView?.setLayoutManager(horizontalLayoutManager)
                    val seenIndices = messages[position].seenBy
                    val seenUsers = ArrayList<StoryEntry>()
                    if (seenIndices != null) {
                        val split = seenIndices.split("_")
                        var user: StoryEntry
                        for (seenIndex in split) {
                            if (seenIndex == "") continue
                            user = StoryEntry()
                            user.avatar = users!![seenIndex.toInt()].avatar
                            seenUsers.add(user)
                            seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                            viewHolder.seenUsersView?.setAdapter(seenUsersAdapter)
                        }
                    }
                }
                // avatarView (ivImgLeft) is the small seen marker under the last row, separate
                // from circleImageView, which holds the sender picture.
                if (position + 1 == messages.size) {
                    if (chatType == 0) {
                        if (messages[position].seenBy != null) {
                            viewHolder.avatarView?.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(messages[position].userAvatar)
                                .into(viewHolder.avatarView!!)
                        } else {
                            viewHolder.avatarView?.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    viewHolder.avatarView?.visibility = View.INVISIBLE
                }
            }

            // right audio
            5 -> {
                // Right audio rows read both audioTime and the per-message length from the store,
                // so each bind of this row queries the store several times.
                val viewHolder = myViewHolder as AudioRightViewHolder
                // getConversationsById(...)[0] throws if the conversation has no stored
                // properties. It is called again on the next line and later in this branch.
                if (messageStore.getConversationsById(conversationId)[0].audioTime != null) {
                    viewHolder.durationView.text = messageStore.getConversationsById(conversationId)[0].audioTime
                    // The stored audioTime text is shown in the last palette colour. The length
                    // check further down may replace this text.
                    viewHolder.durationView.setTextColor(colors.last())
                }

                // group
                if (chatType == 1) {
                    // The strip is made visible only for groups. Its visibility is not set for
                    // one-to-one chats.
                    viewHolder.seenUsersView.visibility = View.VISIBLE
                    val seenUsers = ArrayList<StoryEntry>()
                    val horizontalLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    viewHolder.seenUsersView.setLayoutManager(horizontalLayoutManager)
                    val seenIndices = messages[position].seenBy
                    if (seenIndices != null) {
                        val split = seenIndices.split("_")
                        var user: StoryEntry
                        for (seenIndex in split) {
                            if (seenIndex == "") continue
                            user = StoryEntry()
                            user.avatar = users!![seenIndex.toInt()].avatar
                            seenUsers.add(user)
                            seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                            viewHolder.seenUsersView.setAdapter(seenUsersAdapter)
                        }
                    }
                }
                // Same last-row rule as the other rows: only a one-to-one chat with seenBy shows
                // userAvatar in the small circle.
                if (position + 1 == messages.size) {
                    if (chatType == 0) {
                        if (messages[position].seenBy != null) {
                            viewHolder.avatarView.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(messages[position].userAvatar)
                                .into(viewHolder.avatarView)
                        } else {
                            viewHolder.avatarView.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    viewHolder.avatarView.visibility = View.INVISIBLE
                }
                if (messageStore.getConversationsById(conversationId)[0].audioTime != null) {
                    val layoutParams =
                        viewHolder.containerLayout.layoutParams as ConstraintLayout.LayoutParams
                    // A value of -1 leaves the size and the audioTime text as set above. Otherwise
                    // the width grows in three steps by length. The height is always a seventeenth
                    // of the screen height.
                    val duration = messageStore.getMessageAudioSeconds(messages[position].messageId)
                    if (duration != -1) {
                        // Example on a 1080 px wide screen: 42 seconds gives "0:42" and a width of
                        // 360 px. 7 seconds gives "0:07" and 270 px. 75 seconds caps the text at
                        // "1:00" with a width of 540 px.
                        if (duration in 10..59) {
                            viewHolder.durationView.text = "0:$duration"
                            // Resources.getSystem() gives whole-display metrics, so the bubble
                            // size follows the physical screen, not the RecyclerView's width.
                            layoutParams.width = Resources.getSystem().displayMetrics.widthPixels / 3
                            layoutParams.height = Resources.getSystem().displayMetrics.heightPixels / 17
                            viewHolder.containerLayout.layoutParams = layoutParams
                            // The margin is a plain pixel value, 15 px, not converted from dp.
                            layoutParams.leftMargin = 15
                        } else if (duration < 10) {
                            layoutParams.width = Resources.getSystem().displayMetrics.widthPixels / 4
                            layoutParams.height = Resources.getSystem().displayMetrics.heightPixels / 17
                            viewHolder.containerLayout.layoutParams = layoutParams
                            layoutParams.leftMargin = 15
                            viewHolder.durationView.text = "0:0$duration"
                        } else {
                            layoutParams.width = Resources.getSystem().displayMetrics.widthPixels / 2
                            layoutParams.height = Resources.getSystem().displayMetrics.heightPixels / 17
                            layoutParams.leftMargin = 15
                            viewHolder.containerLayout.layoutParams = layoutParams
                            viewHolder.durationView.text = "1:00"
                        }
                    }
                }
            }

            // left audio
            6 -> {
                // One-to-one chats show the conversation avatarUrl. Groups show the per-message
                // userAvatar only when it is non-null.
                val viewHolder = myViewHolder as AudioLeftViewHolder
                if (chatType != 1) {
                    Glide.with(context).load(avatarUrl).circleCrop().into(viewHolder.avatarView)
                } else {
                    if (messages[position].userAvatar != null) {
                        Glide.with(context)
                            .load(messages[position].userAvatar)
                            .circleCrop()
                            .into(viewHolder.avatarView)
                    }
                }
                // This queries the same store entry as the right audio branch and throws in the
                // same way when the conversation has no stored properties.
                if (messageStore.getConversationsById(conversationId)[0].audioTime != null) {
                    // A new WRAP_CONTENT params object replaces the container's params when one of
                    // the posted blocks runs, instead of editing the existing params as the right
                    // audio branch does.
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    // A value of -1 leaves the container and the duration text as inflated.
                    val duration = messageStore.getMessageAudioSeconds(messages[position].messageId)
                    if (duration != -1) {
                        if (duration in 10..59) {
                            // post queues each change on the view's message queue, so the text and
                            // size are applied after bindMessage returns, not during this bind.
                            viewHolder.avatarView.post {
                                viewHolder.durationView.text = "0:$duration"
                                params.width = Resources.getSystem().displayMetrics.widthPixels / 3
                                params.height = Resources.getSystem().displayMetrics.heightPixels / 17
                                viewHolder.containerLayout.layoutParams = params
                            }
                        } else if (duration >= 10) {
                            // Since 10..59 is taken above, this branch only sees 60 seconds or
                            // more, which shows "1:00" at half the screen width. The else below
                            // handles values under 10 at a quarter of the width.
                            viewHolder.avatarView.post {
                                viewHolder.durationView.text = "1:00"
                                params.width = Resources.getSystem().displayMetrics.widthPixels / 2
                                params.height = Resources.getSystem().displayMetrics.heightPixels / 17
                                viewHolder.containerLayout.layoutParams = params
                            }
                        } else {
                            viewHolder.avatarView.post {
                                viewHolder.durationView.text = "0:0$duration"
                                params.width = Resources.getSystem().displayMetrics.widthPixels / 4
                                params.height = Resources.getSystem().displayMetrics.heightPixels / 17
                                viewHolder.containerLayout.layoutParams = params
                            }
                        }
                    }
                }

                // group
                if (chatType == 1) {
                    // The seen-by strip is shown and filled only for groups. The one-to-one
                    // last-row marker is handled below.
                    viewHolder.seenUsersView.visibility = View.VISIBLE
                    val horizontalLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    viewHolder.seenUsersView.setLayoutManager(horizontalLayoutManager)
                    val seenIndices = messages[position].seenBy
                    val seenUsers = ArrayList<StoryEntry>()
                    if (seenIndices != null) {
                        val split = seenIndices.split("_")
                        var user: StoryEntry
                        for (seenIndex in split) {
                            if (seenIndex == "") continue
                            user = StoryEntry()
                            user.avatar = users!![seenIndex.toInt()].avatar
                            seenUsers.add(user)
                            seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                            viewHolder.seenUsersView.setAdapter(seenUsersAdapter)
                        }
                    }
                }
                if (position + 1 == messages.size) {
                    if (chatType == 0) {
                        if (messages[position].seenBy != null) {
                            // audioAvatarView is the small seen marker, separate from avatarView,
                            // which holds the sender picture.
                            viewHolder.audioAvatarView.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(messages[position].userAvatar)
                                .into(viewHolder.audioAvatarView)
                        } else {
                            viewHolder.audioAvatarView.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    viewHolder.audioAvatarView.visibility = View.INVISIBLE
                }
            }

            // right like
            7 -> {
                // The conversation-level likeIcon only acts as a switch: -1 skips the icon.
                // Otherwise the row's own likeIcon is used as a drawable resource id.
                val emojiId = messageStore.getConversationsById(conversationId)[0].likeIcon
                val viewHolder = myViewHolder as LikeRightViewHolder
                if (emojiId != -1) {
                    viewHolder.likeIconView.setImageResource(current.likeIcon)
                    // Only the default like emoji is tinted with the first palette colour. Other
                    // icons keep their own colours.
                    if (current.likeIcon == R.drawable.ic_emoji_like) {
                        setTintedImage(viewHolder.likeIconView, R.drawable.ic_emoji_like)
                    }
                }

                // group
                if (chatType == 1) {
                    // This uses the same seen-by handling as the other group branches.
                    viewHolder.seenUsersView.visibility = View.VISIBLE
                    val horizontalLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    viewHolder.seenUsersView.setLayoutManager(horizontalLayoutManager)
                    val seenIndices = messages[position].seenBy
                    val seenUsers = ArrayList<StoryEntry>()
                    if (seenIndices != null) {
                        val split = seenIndices.split("_")
                        var user: StoryEntry
                        for (seenIndex in split) {
                            if (seenIndex == "") continue
                            user = StoryEntry()
                            user.avatar = users!![seenIndex.toInt()].avatar
                            seenUsers.add(user)
                            seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                            viewHolder.seenUsersView.setAdapter(seenUsersAdapter)
                        }
                    }
                }
                if (position + 1 == messages.size) {
                    if (chatType == 0) {
                        if (messages[position].seenBy != null) {
                            viewHolder.likeAvatarView.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(messages[position].userAvatar)
                                .into(viewHolder.likeAvatarView)
                        } else {
                            viewHolder.likeAvatarView.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    viewHolder.likeAvatarView.visibility = View.INVISIBLE
                }
            }

            // left like
            8 -> {
                // This mirrors the right like branch, with the same -1 switch and tint rule.
                val emojiId = messageStore.getConversationsById(conversationId)[0].likeIcon
                val viewHolder = myViewHolder as LikeLeftViewHolder
                if (emojiId != -1) {
                    viewHolder.likeIconView.setImageResource(current.likeIcon)
                    if (current.likeIcon == R.drawable.ic_emoji_like) {
                        setTintedImage(viewHolder.likeIconView, R.drawable.ic_emoji_like)
                    }
                }
                // One-to-one rows load avatarUrl only when it is set. Groups use userAvatar and
                // also fill the seen-by strip.
                if (chatType != 1) {
                    if (avatarUrl != null) {
                        Glide.with(context).load(avatarUrl).into(viewHolder.likeAvatarView)
                    }
                } else {
                    if (messages[position].userAvatar != null) {
                        Glide.with(context)
                            .load(messages[position].userAvatar)
                            .into(viewHolder.likeAvatarView)
                    }
                    viewHolder.seenUsersView?.visibility = View.VISIBLE
                    val horizontalLayoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    viewHolder.seenUsersView?.setLayoutManager(horizontalLayoutManager)
                    val seenIndices = messages[position].seenBy
                    val seenUsers = ArrayList<StoryEntry>()
                    if (seenIndices != null) {
                        val split = seenIndices.split("_")
                        var user: StoryEntry
                        for (seenIndex in split) {
                            if (seenIndex == "") continue
                            user = StoryEntry()
                            user.avatar = users!![seenIndex.toInt()].avatar
                            seenUsers.add(user)
                            seenUsersAdapter = UserSeenAdapter(context, seenUsers)
                            viewHolder.seenUsersView?.setAdapter(seenUsersAdapter)
                        }
                    }
                }
                if (position + 1 == messages.size) {
                    if (chatType == 0) {
                        if (messages[position].seenBy != null) {
                            // avatarView!! requires the ivImgLikeLeft id in the left like layout
                            // whenever this is the last row or any other row.
                            viewHolder.avatarView!!.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(messages[position].userAvatar)
                                .into(viewHolder.avatarView!!)
                        } else {
                            viewHolder.avatarView!!.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    viewHolder.avatarView!!.visibility = View.INVISIBLE
                }
            }

            // conversation time
            10 -> {
                (myViewHolder as TimeViewHolder).timeView.text = messages[position].conversationTime
            }

        }
        // The listener is replaced on every bind and captures this bind's position. Returning true
        // consumes the long press so no click follows.
        myViewHolder.item.setOnLongClickListener {
            // Nothing writes to pos, so both values passed to the listener are 0.
            val pos = IntArray(2)
            // Only right text rows (messageType 2) get the tinted pressed colour. Left text gets a
            // grey overlay below, and other row types only report the press.
            if (messages[position].messageType == 2 && (myViewHolder is TextRightViewHolder)) {
                var red: Int
                var green: Int
                var blue: Int
                // Darkens the last palette colour by 40 on green and blue, but not red. Example:
                // (200,120,30) has blue under 40, so only green drops, giving (200,80,30).
                // (10,120,90) lowers both, giving (10,80,50). (10,20,30) stays as it is because
                // neither channel reaches 40.
                val pressedColor = colors.last()
                red = Color.red(pressedColor)
                green = Color.green(pressedColor)
                blue = Color.blue(pressedColor)
                if (green >= 40 || blue >= 40) {
                    if (blue < 40) {
                        green -= 40
                    } else {
                        if (green >= 40) {
                            green -= 40
                        }
                        blue -= 40
                    }
                }
                // A fresh drawable is fetched so the pressed filter goes on this view's current
                // bubble shape. The next bind fetches another one without it.
                val drawable = ContextCompat.getDrawable(
                    context,
                    myViewHolder.backgroundLayout.childDrawableResource
                )
                drawable?.setColorFilter(
                    Color.argb(178, red, green, blue), PorterDuff.Mode.MULTIPLY
                )
                // The pressed colour stays until the row is rebound. Nothing here restores it when
                // the press ends.
                myViewHolder.textView.background = drawable
            } else if (myViewHolder is TextLeftViewHolder && messages[position].messageType == 1) {
                // The existing background is reused. The next bind's setBackgroundResource puts in
                // a fresh drawable and removes this overlay.
                val drawable: Drawable? = myViewHolder.textView.getBackground()
                // A mostly transparent near-black multiply (alpha 76) greys the bubble. Only
                // messageType exactly 1 gets it, not other values that also show as left text.
                drawable?.setColorFilter(
                    Color.argb(76, 1, 1, 1), PorterDuff.Mode.MULTIPLY
                )
                myViewHolder.textView.setBackground(drawable)
            }
            // The callback runs after the colour change, so the bubble already looks pressed when
            // the listener acts.
            if (listener != null) {
                listener!!.onItemLongClick(
                    position, pos[0], pos[1]
                )
            }
            true
        }
    }

    /**
     * Only one listener is held. A second call replaces the first, and rows bound earlier pick it
     * up because their handlers read the field when pressed.
     */
    fun setListItemListener(onListItemListener: OnItemLongClickListener) {
        listener = onListItemListener
    }

    /**
     * Bubble grouping for one-to-one left text rows. Only messageType values and their parity are
     * compared here, not userId, and the avatar always comes from avatarUrl.
     */
    private fun bindLeftTextMessage(
        viewHolder: TextLeftViewHolder,
        current: StoryItem,
        position: Int,
        currentSize: Int,
        messageType: Int
    ) {
        // The text and the single shape are reset first, so paths that set no background, such as
        // even types, keep the single bubble.
        viewHolder.textView.text = current.text
        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)

        // A one-message list has no neighbours to compare, so it takes the else branch at the end.
        if (currentSize != 1) {
            // Even values (for example 0, which getItemViewType also shows as left text) skip all
            // grouping. The container's visibility is then left as the recycled view had it.
            if (messageType % 2 != 0) {
                val before = position - 1
                val after = position + 1
                // Worked example: [1,1,1] at position 1 has both neighbours odd. This row equals
                // the next and the neighbours are equal, so it gets the centre shape. With
                // [2,1,1], the previous row is even and this row equals the next, so it gets the
                // top shape.
                if (before >= 0
                    && after < currentSize
                ) {
                    // Both neighbours are odd. The container stays hidden in all three outcomes
                    // below.
                    if (messages[before].messageType % 2 != 0
                        && messages[after].messageType % 2 != 0
                    ) {
                        // The next row has a different odd value, such as 9 after 1, so this row
                        // cannot continue into it and stays single.
                        if (messages[position].messageType != messages[after].messageType) {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                            viewHolder.containerLayout.visibility = View.INVISIBLE
                        } else if (messages[before].messageType != messages[after].messageType) {
                            // The next row matches this one but the previous row does not, so this
                            // row opens the run.
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_top)
                            viewHolder.containerLayout.visibility = View.INVISIBLE
                        } else {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_center)
                            viewHolder.containerLayout.visibility = View.INVISIBLE
                        }
                    } else if (messages[before].messageType % 2 == 0
                        && messages[after].messageType % 2 != 0
                    ) {
                        // An even row before and a matching odd row after make this the top of a
                        // run. Otherwise the row stands alone with the container shown.
                        if (messages[position].messageType == messages[after].messageType) {
                            // Text left top
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_top)
                            viewHolder.containerLayout.visibility = View.INVISIBLE
                        } else {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                            viewHolder.containerLayout.visibility = View.VISIBLE
                        }
                    } else if (messages[before].messageType % 2 != 0
                        && messages[after].messageType % 2 == 0
                    ) {
                        // Text bottom
                        if (messages[position].messageType != messages[before].messageType) {
                            // The next row is even. This row closes a run only if the previous row
                            // has its exact type.
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                        } else {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_bottom)
                        }
                        viewHolder.containerLayout.visibility = View.VISIBLE
                    } else {
                        // Both neighbours are even, so no run passes through this row.
                        viewHolder.containerLayout.visibility = View.VISIBLE
                        viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                    }
                } else {
                    // Last row: a bottom bubble if the previous row has the same messageType.
                    if (position + 1 == currentSize) {
                        // With currentSize at least 2, a row reaching this block is either first
                        // or last, so exactly one of the two checks below applies.
                        if (messages[position].messageType == messages[before].messageType) {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_bottom)
                        } else {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                        }
                        viewHolder.containerLayout.visibility = View.VISIBLE
                    }
                    // First row: the top bubble with the container hidden only when the next row
                    // has the same messageType.
                    if (position == 0) {
                        // position + 1 exists because the list has at least two rows.
                        if (messages[position].messageType != messages[after].messageType) {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                            viewHolder.containerLayout.visibility = View.VISIBLE
                        } else {
                            viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_top)
                            viewHolder.containerLayout.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        } else {
            // A lone message gets the single shape with the container shown only when its type is
            // odd. Even values keep the reset background above.
            if (messages[position].messageType % 2 != 0) {
                viewHolder.textView.setBackgroundResource(R.drawable.custom_chat_left_single)
                viewHolder.containerLayout.visibility = View.VISIBLE
            }
        }
        // The one-to-one left avatar always comes from the conversation avatarUrl, never from the
        // row's userAvatar. A null avatarUrl leaves the view unchanged.
        if (avatarUrl != null) {
            Glide.with(context).load(avatarUrl).into(viewHolder.avatarView)
        }

    }
}
