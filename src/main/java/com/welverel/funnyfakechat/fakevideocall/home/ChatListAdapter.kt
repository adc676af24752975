/*
 * Fills a RecyclerView of conversation rows from a list of SettingsData, querying ChatDataManager
 * for members, messages and users while each row is bound. onBindViewHolder hands each row to
 * bindChatView, which picks a single or paired avatar by type, sets the active dot and story ring,
 * builds a preview from the conversation's last message, and wires the tap, swipe and delete
 * actions. A tap writes the conversation's ids and names into AppPreferences before starting
 * MessengerActivity or MessengerGroupActivity, so those screens get their state from preferences.
 * Bound holders are tracked in holders, so opening one row's swipe can close the others.
 */
package com.welverel.funnyfakechat.fakevideocall.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.callback.IntCallback
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.DeleteMessageDialog
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The deleteCallback is stored in deleteListener and handed unchanged to each DeleteMessageDialog;
 * the adapter itself does not remove entries from listChat.
 */
@Suppress("DEPRECATION")
class ChatListAdapter(
    private var context: Context,
    private var listChat: ArrayList<SettingsData>,
    deleteCallback: IntCallback,
) : RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {
    /**
     * Every bind runs its queries through this manager synchronously, so database work is part of
     * each bind.
     */
    private var dbManager: ChatDataManager = ChatDataManager(context)
    private var deleteListener: IntCallback?
    private var listMemberFriend: ArrayList<StoryEntry?> = ArrayList()
    /**
     * Prefix for the current user's own messages of types 2, 5 and 7.
     */
    private val youString: String = "You:"
    private var listUserConversation: ArrayList<StoryEntry> = ArrayList()
    /**
     * Overwritten on every bind with the bound conversation's messages; only its last element is
     * read.
     */
    private var listMessage: ArrayList<StoryItem> = ArrayList()
    /**
     * Formats only the hour and minute on a 24-hour clock, so a message sent at 9:05 PM shows as
     * "21:05" whatever its day.
     */
    @SuppressLint("SimpleDateFormat")
    private var timeMess: SimpleDateFormat
    /**
     * Holds the bound row's activeStatus only for the active-dot check in bindChatView.
     */
    private var boundActiveStatus: Int? = -1
    /**
     * Holders bound at the moment, added once at the end of bindChatView and dropped in
     * onViewRecycled; each swipe listener walks this list.
     */
    private val holders: ArrayList<ChatViewHolder> = ArrayList()
    /**
     * Set on each tap from getUserConversationId; the one-to-one path unwraps it with !!, so that
     * lookup must return a value.
     */
    private var mSelectedId: Int? = -1

    init {
        deleteListener = deleteCallback
        timeMess = SimpleDateFormat("HH:mm")
    }

    /**
     * Delegates to removeHolder, which also calls the base implementation.
     */
    override fun onViewRecycled(holder: ChatViewHolder) {
        removeHolder(holder)
    }

    /**
     * Read from listChat each time, so the row count always matches that list as it currently
     * stands.
     */
    override fun getItemCount(): Int {
        return listChat.size
    }

    /**
     * Every row uses the same layout, whatever viewType is.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChatViewHolder {
        return inflateViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(
        holder: ChatViewHolder,
        position: Int
    ) {
        // Binding happens entirely in bindChatView.
        bindChatView(holder, position)
    }

    // Marks the conversation as active when any of its members is active
    private fun loadFriendStatus(
        conversationId: Int,
        position: Int
    ) {
        // Selects every member row of the conversation by joining users to conversations through
        // tblUser_Conversation.
        val messageSelectAll =
            "Select *  from tblUser,tblConversation,tblUser_Conversation where tblUser.id_User= tblUser_Conversation.id_User AND tblUser_Conversation.id_Con=tblConversation.id_Con AND tblConversation.id_Con='$conversationId'"
        // The result replaces listMemberFriend, and each entry is unwrapped with !! below, so the
        // query must not yield null members.
        listMemberFriend = dbManager.queryUsers(messageSelectAll)
        // With no members the row's activeStatus keeps whatever value it had before.
        if (listMemberFriend.size <= 0) return

        // The loop stops at the first member with activeStatus 1, so activeStatus ends as 1 if any member
        // matches and 0 only if none do.
        for (j in listMemberFriend.indices) {
            // Example: members with statuses 0, 1, 0 set the row to 0, then 1, then stop, so the
            // row ends as 1.
            if ((listMemberFriend[j])!!.activeStatus == 1) {
                listChat[position].activeStatus = 1
                break
            } else {
                listChat[position].activeStatus = 0
            }
        }
    }

    /**
     * Keeps holders limited to attached rows, so the swipe listener never closes a recycled view.
     */
    private fun removeHolder(holder: ChatViewHolder) {
        holders.remove(holder)
        super.onViewRecycled(holder)
    }

    @SuppressLint("SetTextI18n")
    private fun bindChatView(
        holder: ChatViewHolder,
        position: Int
    ) {
        // A name of only spaces, such as "  ", is shown as empty text.
        if (listChat[position].name != null) {
            if (listChat[position].name!!.trim() != "") {
                holder.txtNameCon.text = listChat[position].name
            } else {
                holder.txtNameCon.text = ""
            }
        }
        // Loads the avatar for every row type while ic_avata shows during loading; a group with a
        // paired avatar hides this view below.
        Glide.with(holder.imgAvatar)
            .load(listChat[position].avatar)
            .placeholder(R.drawable.ic_avata)
            .into(holder.imgAvatar)


        // Type 0 is drawn as a one-to-one chat with a single avatar; any other type takes the
        // group path.
        if (listChat[position].type == 0) {
            holder.rlAvatar.visibility = View.VISIBLE
            holder.lnGroupAvatar.visibility = View.GONE
            // The value is copied into boundActiveStatus before the dot check.
            boundActiveStatus = listChat[position].activeStatus
            if (boundActiveStatus == 1) {
                holder.imgActive.visibility = View.VISIBLE
            } else {
                holder.imgActive.visibility = View.GONE
            }

            // A hasStory of 1 shows the story ring, and a non-zero seenStory turns that ring gray.
            if (listChat[position].hasStory == 1) {
                if (listChat[position].seenStory == 0) {
                    holder.imgStory.visibility = View.VISIBLE
                } else {
                    holder.imgStory.visibility = View.VISIBLE
                    holder.imgStory.setImageResource(R.drawable.custom_circle_gray)
                }
            } else {
                holder.imgStory.visibility = View.GONE
            }

        } else {
            // Group rows recompute activeStatus from the database on every bind, so it reflects the
            // current member state rather than the stored list value.
            loadFriendStatus(listChat[position].conversationId, position)
            if (listChat[position].activeStatus == 1) {
                // A group with a paired avatar shows its dot on imgActiveGroup; otherwise it uses
                // the single-avatar imgActive.
                if (listChat[position].avatar?.contains("()") == true) {
                    holder.imgActiveGroup.visibility = View.VISIBLE
                } else {
                    holder.imgActive.visibility = View.VISIBLE
                }
            } else {
                holder.imgActive.visibility = View.GONE
                holder.imgActiveGroup.visibility = View.GONE
            }
            if (listChat[position].avatar != null) {
                // Group avatars are stored as two paths joined by "()"
                if (listChat[position].avatar!!.contains("()")) {
                    holder.rlAvatar.visibility = View.GONE
                    holder.lnGroupAvatar.visibility = View.VISIBLE

                    // Example: "a.png()b.png" splits into "a.png" for the left image and "b.png"
                    // for the right one.
                    val arrs =
                        listChat[position].avatar!!.split("()")
                            .toTypedArray()
                    val path1 =
                        arrs[0]
                    val path2 =
                        arrs[1]

                    Glide.with(holder.imgLeft).load(path1).into(holder.imgLeft)
                    Glide.with(holder.imgRight).load(path2).into(holder.imgRight)
                } else {
                    holder.rlAvatar.visibility = View.VISIBLE
                    holder.lnGroupAvatar.visibility = View.GONE
                }
            }
        }

        // The preview treats the last element of this list as the conversation's latest message.
        listMessage = dbManager.getMessagesByConversation(listChat[position].conversationId)
        // A recycled holder may still show another conversation's preview, time or sticker.
        holder.txtLastMess.text = ""
        // The time is reset to visible here, and only types 10 and the empty case hide it again.
        holder.txtTimeMess.visibility = View.VISIBLE
        holder.lastImg.visibility = View.GONE
        // A preview is built from the last message; with none, the text stays visible and the
        // time is hidden.
        if (listMessage.size > 0) {
            val message: StoryItem = listMessage.get(listMessage.size - 1)
            // The preview of the last message depends on its message type
            if (message.messageType == 1 || message.messageType == 2) {
                holder.txtLastMess.visibility = View.VISIBLE
                if (message.messageType == 1) {

                    // A sender id (userId) equal to the saved "Me" id means the current user sent the
                    // message, which gets the "Bạn:" prefix instead of a sender name.
                    if (message.userId != AppPreferences.loadInt(
                            AppPreferences.KEY_ID_ME,
                            context
                        )
                    ) {
                        // A one-to-one chat needs no sender name, so only the text is shown.
                        if (listChat[position].type == 0) {
                            holder.txtLastMess.text = message.text
                        } else {
                            val listUser = dbManager.getUsersById(message.userId)
                            if (listUser.size > 0) {
                                val nameUser: String = listUser[0].name
                                // Only the sender's first word is used: "Anna Lee" with "hi" gives
                                // "Anna: hi", and a one-word name is used whole.
                                if (nameUser.split(" ").size <= 1) {
                                    holder.txtLastMess.text = listUser[0].name + ": " + message.text
                                } else {
                                    holder.txtLastMess.text =
                                        nameUser.split(" ")[0] + ": " + message.text
                                }
                            }

                        }
                    } else {
                        holder.txtLastMess.text = "Bạn: " + message.text
                    }

                } else {
                    // Type 2 gives "You: " followed by the text.
                    holder.txtLastMess.text = youString + " " + message.text
                }
                // Date.setTime takes milliseconds, so timestamp is read as epoch milliseconds
                // before timeMess formats it.
                val date = Date()
                date.setTime(message.timestamp)
                holder.txtTimeMess.text = timeMess.format(date)
            } else if (message.messageType == 3 || message.messageType == 4) {
                holder.txtLastMess.visibility = View.VISIBLE
                // Types 3 and 4 show the image label with no sender prefix.
                holder.txtLastMess.text = context.getString(R.string.string_image)
                val date = Date()
                date.setTime(message.timestamp)
                holder.txtTimeMess.text = timeMess.format(date)
            } else if (message.messageType == 7 || message.messageType == 8) {
                // Both types query the user, but only type 8 reads the result; type 7 shows
                // youString alone.
                val listUser = dbManager.getUsersById(message.userId)
                if (message.messageType == 7) {
                    holder.txtLastMess.text = youString
                } else {
                    // This branch reads listUser[0], so the user looked up by userId must exist.
                    val nameUser: String = listUser[0].name
                    if (nameUser.split(" ").size <= 1) {
                        holder.txtLastMess.text = listUser[0].name + ":"
                    } else {
                        holder.txtLastMess.text = nameUser.split(" ")[0] + ":"
                    }
                }
                holder.txtLastMess.visibility = View.VISIBLE
                holder.lastImg.visibility = View.VISIBLE
                // likeIcon is used as a drawable resource id for the icon shown beside the prefix.
                holder.lastImg.setImageResource(message.likeIcon)
                val date = Date()
                date.setTime(message.timestamp)
                holder.txtTimeMess.text = timeMess.format(date)
            } else if (message.messageType == 5 || message.messageType == 6) {
                holder.txtLastMess.visibility = View.VISIBLE
                val listUser = dbManager.getUsersById(message.userId)
                if (message.messageType == 5) {
                    // Type 5 joins with a space ("You: " plus the video label), while type 6 puts
                    // the label directly after "Name:".
                    holder.txtLastMess.text = youString + " " + context.getString(R.string.string_video)
                } else {
                    val nameUser: String = listUser[0].name
                    if (nameUser.split(" ").size <= 1) {
                        holder.txtLastMess.text = listUser[0].name + ":" + context.getString(R.string.string_video)
                    } else {
                        holder.txtLastMess.text = nameUser.split(" ")[0]
                            .toString() + ":" + context.getString(R.string.string_video)
                    }
                }
                val date = Date()
                date.setTime(message.timestamp)
                holder.txtTimeMess.text = timeMess.format(date)
            } else if (message.messageType == 10) {
                // Type 10 keeps the empty text set by the reset above and hides the time.
                holder.txtLastMess.visibility = View.VISIBLE
                holder.txtTimeMess.visibility = View.GONE
            }
        } else {
            holder.txtLastMess.visibility = View.VISIBLE
            holder.txtTimeMess.visibility = View.GONE
        }

        // The listener is replaced on every bind and reads adapterPosition when tapped, so it
        // indexes the row's current position rather than the one it was bound at.
        holder.mainLayout.setOnClickListener {
            val adapterPosition = holder.adapterPosition
            mSelectedId = dbManager.getUserConversationId(listChat[adapterPosition].conversationId)
            var intent: Intent? = null
            if (listChat[adapterPosition].type == 0) {
                intent = Intent(context, MessengerActivity::class.java)
                // KEY_CHANGE_IMAGE_MESS is cleared to null on both paths before the conversation
                // screen opens.
                AppPreferences.saveString(context, AppPreferences.KEY_CHANGE_IMAGE_MESS, null)
                AppPreferences.saveInt(AppPreferences.KEY_ID_USER, mSelectedId!!, context)
                AppPreferences.saveInt(
                    AppPreferences.KEY_ID_CON,
                    listChat[adapterPosition].conversationId,
                    context
                )
            } else {
                // The group path saves the avatar string and name for the group screen and writes
                // no KEY_ID_USER.
                intent = Intent(context, MessengerGroupActivity::class.java)
                AppPreferences.saveString(
                    context,
                    AppPreferences.KEY_PATH_AVATAR,
                    listChat[adapterPosition].avatar
                )
                AppPreferences.saveString(
                    context,
                    AppPreferences.KEY_NAME_CON,
                    listChat[adapterPosition].name
                )
                AppPreferences.saveString(context, AppPreferences.KEY_CHANGE_IMAGE_MESS, null)
                AppPreferences.saveInt(
                    AppPreferences.KEY_ID_CON,
                    listChat[adapterPosition].conversationId,
                    context
                )

            }

            // The target screen reads the values just written, so they must be saved before this
            // call.
            context.startActivity(intent)

        }

        val swipeLayout: SwipeLayout? = holder.swipeLayout
        // Removing the previous listener before creating a new one keeps a reused holder from
        // piling up listeners across binds.
        swipeLayout?.removeSwipeListener(holder.swipeListener)
        holder.swipeListener = object : SimpleSwipeListener() {
            override fun onOpen(layout: SwipeLayout) {
                super.onOpen(layout)
                // Only one row may stay swiped open at a time
                for (rs in holders) {
                    if (rs != holder) {
                        // Only rows whose status is Open are closed, with animation, which leaves
                        // the row being opened untouched.
                        if(rs.swipeLayout.openStatus == SwipeLayout.Status.Open) {
                            rs.swipeLayout.close(true)
                        }
                    }
                }
            }
        }
        swipeLayout?.addSwipeListener(holder.swipeListener)
        // deleteChat has a nullable type, so a layout without that view gets no delete action.
        holder.deleteChat?.setOnClickListener {
            // The dialog receives the row's position at tap time and passes it to deleteListener.
            DeleteMessageDialog(context,
                R.style.DialogCustomTheme,
                deleteListener, holder.adapterPosition).show()
        }
        // The contains check stops a rebound holder from appearing twice in holders.
        if (!holders.contains(holder)) holders.add(holder)
    }

    /**
     * The parent supplies layout parameters, and attachToRoot is false because RecyclerView
     * attaches the row itself.
     */
    fun inflateViewHolder(viewGroup: ViewGroup, viewType: Int): ChatViewHolder {
        return ChatViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_contact, viewGroup, false)
        )
    }

    /**
     * Looks up each row view once at creation; the lookups unwrapped with !! throw at once if
     * item_contact lacks that id.
     */
    class ChatViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.mImgAvatar)!!
        val rlAvatar = itemView.findViewById<RelativeLayout>(R.id.mRlAvatar)!!
        val txtNameCon = itemView.findViewById<TextView>(R.id.mTxtNameCon)!!
        val lnGroupAvatar = itemView.findViewById<ConstraintLayout>(R.id.mLnGroupAvatar)!!
        val imgLeft = itemView.findViewById<CircleImageView>(R.id.imgLeft)!!
        val imgRight = itemView.findViewById<CircleImageView>(R.id.imgRight)!!
        val imgActive = itemView.findViewById<AppCompatImageView>(R.id.mImgActive)!!
        val imgActiveGroup = itemView.findViewById<ImageView>(R.id.mImgActiveGroup)!!
        val imgStory = itemView.findViewById<ImageView>(R.id.mImgStory)!!
        val txtLastMess = itemView.findViewById<TextView>(R.id.mTxtLastMess)!!
        val lastImg = itemView.findViewById<AppCompatImageView>(R.id.mLastImg)
        val txtTimeMess = itemView.findViewById<TextView>(R.id.mTxtTimeMess)
        val deleteChat = itemView.findViewById<AppCompatImageView?>(R.id.ivDeleteChat)
        val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipeLayout)
        val mainLayout = itemView.findViewById<LinearLayout>(R.id.mainLayout)
        /**
         * Keeps the listener from the latest bind so the next bind can detach it before adding a
         * new one.
         */
        var swipeListener: SwipeLayout.SwipeListener? = null
    }

}
