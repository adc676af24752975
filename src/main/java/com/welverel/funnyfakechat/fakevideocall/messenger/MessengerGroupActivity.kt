/*
 * Runs a group chat screen for one conversation, whose id comes from AppPreferences, and keeps its
 * messages, members and settings in ChatDataManager. onCreate only wires the buttons. onResume
 * reloads the title, avatars, members, gradient, icon tints and messages each time the screen
 * returns. New messages go through showUserPicker, which records an action type and opens a member
 * popup. A pick reaches onItemClick and then sendMessageOfType, which builds a StoryItem, inserts
 * it and reloads the list. A long-press stores the row index in position, and the edit, seen,
 * delete, image-change and audio callbacks later act on that index.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.callback.IntPairCallback
import com.welverel.funnyfakechat.fakevideocall.callback.MessageCallback
import com.welverel.funnyfakechat.fakevideocall.callback.VoidCallback
import com.welverel.funnyfakechat.fakevideocall.callgroup.CallGroup3Activity
import com.welverel.funnyfakechat.fakevideocall.callgroup.CallGroup4Activity
import com.welverel.funnyfakechat.fakevideocall.callgroup.CallGroupActivity
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.AudioDialog
import com.welverel.funnyfakechat.fakevideocall.dialogs.CallTypeDialog
import com.welverel.funnyfakechat.fakevideocall.dialogs.ConfirmDeleteDialog
import com.welverel.funnyfakechat.fakevideocall.editgroup.EditGroupActivity
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.info.InforActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.BitmapSaver
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import com.welverel.funnyfakechat.fakevideocall.view.GradientItem
import com.welverel.funnyfakechat.fakevideocall.widget.GradientRecyclerView

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Passes itself as the listener to ConfirmDeleteDialog, AudioDialog, CallTypeDialog, UserAdapter
 * and MessengerAdapter, so the callback overrides near the end of the class work on the same
 * fields as the click handlers. Many of those fields are filled only in onResume, so the callbacks
 * assume onResume has already run once.
 */
class MessengerGroupActivity : AppCompatActivity(), VoidCallback, View.OnClickListener, MessageCallback,
    IntPairCallback, UserAdapter.OnListItemListener, MessengerAdapter.OnItemLongClickListener {
    /**
     * Replaced by a new MessengerAdapter on every refreshChatAdapter call, so code that must
     * notify the visible adapter should read this field after the refresh, not before.
     */
    private var chatAdapter: MessengerAdapter? = null
    /**
     * In-memory copy of the conversation's messages. refreshChatAdapter and addNewMessage swap in
     * a fresh list from ChatDataManager, so a saved index such as position always points into
     * whichever list is current.
     */
    private var listChat: ArrayList<StoryItem> = ArrayList()
    /**
     * Gradient colours parsed by loadColors. setTintedIcon uses the last entry and tintIcon the
     * first, so this must be loaded and non-empty before any tint call. Example: for three parsed
     * colours A, B, C, the header icons get C and the input-bar icons get A.
     */
    private var colors: IntArray? = null
    /**
     * Conversation id, read once in onCreate; onResume skips all per-conversation loading when it
     * is -1.
     */
    private var idCon = 0
    /**
     * Scratch holder for the StoryItem being built; each send branch overwrites it before
     * inserting.
     */
    private var currentMessage: StoryItem? = null
    /**
     * Last audio length string delivered by onMessage; new audio rows and the kind-10 first
     * message copy it.
     */
    private var audioSeconds: String? = null
    /**
     * Written from the PATH_FILE intent extra and from the conversation avatar; only the PATH_FILE
     * value is handed on, to showUserPicker in onResume.
     */
    private var filePath: String? = null
    private var friendAdapter: FriendSeenAdapter? = null
    /**
     * Set by a camera result. It is cleared either when sendMessageOfType uses the image or when
     * the picker popup is dismissed.
     */
    private var hasPendingImage = false
    /**
     * File path of the last saved camera bitmap, read by the image branch of sendMessageOfType.
     */
    private var imagePath: String? = null
    /**
     * True while a text row is being edited inline. The mBtnSend case uses it to choose between
     * saving the edit and opening the picker for a new message.
     */
    private var isEditing = false
    private lateinit var saveMessManager: ChatDataManager
    /**
     * Payload passed to showUserPicker. The image branch of sendMessageOfType uses it as the image
     * path, and the other branches ignore it.
     */
    private var messageText: String? = ""
    /**
     * Selects the branch in sendMessageOfType: 1 text, 2 image, 4 like, 5 audio. Any other value
     * makes a pick do nothing.
     */
    private var actionType: Int? = 0
    /**
     * Built lazily by buildCameraPermissionDialog and reused afterwards; onDestroy dismisses it.
     */
    private var permissionDialog: AlertDialog? = null
    /**
     * Tells onMessage whether the AudioDialog was opened to change an existing row (true, from the
     * edit action) or to record a new message (false, from the record button).
     */
    private var pendingAudio = false
    /**
     * Created once in onCreate and reused by every showUserPicker call, which replaces its content
     * view each time.
     */
    private var popupDialog: Dialog? = null
    /**
     * Index of the last long-pressed row. It starts at 0 and is read by the edit, seen, add,
     * delete, image-change and audio-edit handlers.
     */
    private var position = 0
    /**
     * Conversation rows loaded in onResume; the first-message check and addNewMessage read element
     * 0.
     */
    private var listProperties: ArrayList<SettingsData>? = null
    /**
     * Text of the last long-pressed row, used to prefill the inline editor.
     */
    private var selectedText: String? = null
    private var toastHelper: ToastHelper? = null
    private var userAdapter: UserAdapter? = null
    /**
     * Members of the conversation. Every path that fills it through loadUsers then prepends a Me
     * entry, so index 0 is Me and the size counts Me too.
     */
    private var listUser: ArrayList<StoryEntry>? = null
    /**
     * Conversation avatar set in onResume; two URLs joined by "()" select the two-image group
     * layout in loadAvatars.
     */
    private var avatarUrl : String?=null
    /**
     * cameraRequest is matched in onActivityResult and permissionRequest in
     * onRequestPermissionsResult; editGroupRequest tags the EditGroupActivity launch.
     */
    private val editGroupRequest = 1994
    private val cameraRequest = 1995
    private val permissionRequest = 1996

    /**
     * Runs only while the first property row has firstMessageAdded 0. The caller then sets the check flag to
     * 1, so this kind-10 message is added once per conversation. It reads listUser[0] and
     * listProperties[0], so both must already be loaded and non-empty.
     */
    private fun addNewMessage() {
        // Reloads from the database first, so the new row is appended to the current stored
        // messages.
        listChat = saveMessManager.getMessagesByConversation(idCon)
        currentMessage = StoryItem(
            null, currentTime(), null,
            10, idCon, listUser!![0].userId, 0, audioSeconds,
            null, listProperties!![0].conversationTime
        )
        listChat.add(currentMessage!!)
        if (currentMessage != null) {
            // Stored with the id of listUser[0], which is the Me entry because onResume prepends
            // it before calling this.
            saveMessManager.insertMessage(currentMessage, idCon, listUser!![0].userId)
        }
        isEditing = false
    }

    /**
     * Looks up the like icon stored for the conversation; -1 leaves the button's current image.
     * When the stored icon is ic_emoji_like, the button shows ic_mess_like tinted with the first
     * gradient colour instead. That needs colors loaded, which onResume does by calling loadColors
     * before this.
     */
    private fun updateLikeButton() {
        val resId = saveMessManager.getConversationLikeIcon(idCon)
        if (resId != -1) {
            findViewById<AppCompatImageView>(R.id.mBtnLike).setImageResource(resId)

            if (resId == R.drawable.ic_emoji_like) {
                Log.e("LIKE/////", "222222222222")
                tintIcon(
                    findViewById(R.id.mBtnLike),
                    R.drawable.ic_mess_like
                )
            }
        }
    }

    /**
     * Each zero entry hides the indicator until a non-zero entry shows it and stops the loop, so
     * in the end it is visible exactly when some entry is non-zero. An empty listUser leaves the
     * visibility untouched, and the Me entry added by addUserInfor always has activeStatus 0.
     */
    private fun updateActiveIndicator() {
        if (listUser!!.size > 0) {
            val lastIndex = listUser!!.size - 1
            for (i in 0..lastIndex) {
                Log.e("ACTIVE_USER", "${listUser!![i].activeStatus}????")
                // The indicator is shown as soon as any member has a non-zero activeStatus.
                if (listUser!![i].activeStatus != 0) {
                    findViewById<ImageView>(R.id.mImgActiveGroup).visibility =
                        View.VISIBLE
                    break
                } else {
                    findViewById<ImageView>(R.id.mImgActiveGroup).visibility =
                        View.GONE
                    if (i == lastIndex) return
                }
            }
        }
    }

    /**
     * Takes the avatar of the first conversation row. When it is non-empty, it copies it to
     * filePath and redraws the avatar layout; a null or empty row list changes nothing.
     * loadAvatars reads the avatarUrl field rather than filePath, so this relies on onResume
     * setting avatarUrl just before.
     */
    private fun loadConversationPath() {
        AppPreferences.loadString(AppPreferences.KEY_UPDATE_IMAGE_GROUP, this)
        val conversations = saveMessManager.getConversationsById(idCon)
        var imagePath: String? = null
        if (!conversations.isNullOrEmpty()) {
            imagePath = conversations[0].avatar
        }
        if (!imagePath.isNullOrEmpty()) {
            filePath = imagePath
            loadAvatars()
        }
    }

    /**
     * The name of the first conversation row in the database wins over the KEY_NAME_CON preference
     * whenever such a row exists; the preference is only the fallback.
     */
    private fun updateNameTitle() {
        var name = AppPreferences.loadString(AppPreferences.KEY_NAME_CON, this)
        val properties = saveMessManager.getConversationsById(idCon)
        if (!properties.isNullOrEmpty()) name = properties[0].name
        name.toString().contains("Your Story")

        findViewById<TextView>(R.id.mTxtNameF).text = name.toString()
    }

    /**
     * Needs avatarUrl set, which onResume does before calling it. A value containing "()" hides
     * the single avatar and fills the two circle images. Any other value keeps the single avatar
     * that onResume loaded into mImgAvatar.
     */
    private fun loadAvatars() {
        val avatarUrl = avatarUrl!!
        if (avatarUrl.contains("()")) {
            // Hiện group, ẩn avatar đơn
            findViewById<ConstraintLayout>(R.id.mLnGroupAvatar).visibility =
                View.VISIBLE
            // Ẩn avatar đơn

            findViewById<RelativeLayout>(R.id.mRlAvatar).visibility =
                View.GONE

            // Example: "a.png()b.png" splits into "a.png" on the left and "b.png" on the right;
            // pieces after the second are ignored.
            val avatarLeft = avatarUrl.split("()")[0]
            val avatarRight = avatarUrl.split("()")[1]

            // Load avatar trái
            Glide.with(this).load(avatarLeft).into(findViewById<CircleImageView>(R.id.imgLeft))


            // Load avatar phải
            Glide.with(this).load(avatarRight).into(findViewById<CircleImageView>(R.id.imgRight))

        } else {
            // Ẩn group, hiện avatar đơn
            findViewById<ConstraintLayout>(R.id.mLnGroupAvatar).visibility =
                View.GONE
            findViewById<RelativeLayout>(R.id.mRlAvatar).visibility =
                View.VISIBLE
        }
    }

    /**
     * Joins tblUser, tblUser_Conversation and tblConversation to get every user linked to idCon.
     * The result replaces listUser entirely and drops any Me entry added earlier, so callers that
     * need Me call addUserInfor afterwards.
     */
    private fun loadUsers() {
        listUser = ArrayList()
        val query =
            ("Select *  from tblUser," +
                    "tblConversation,tblUser_Conversation where tblUser.id_User= tblUser_Conversation.id_User AND tblUser_Conversation.id_Con=tblConversation.id_Con AND tblConversation.id_Con='" + idCon
                    + "'")
        listUser = saveMessManager.queryUsers(query)
    }

    /**
     * Parses the string that getConversationName returns for idCon into colors with
     * GradientItem.parseColors; the tint helpers read the result.
     */
    fun loadColors() {
        val strColor = saveMessManager.getConversationName(idCon)
        Log.e("COLOR1111?////", "$strColor????")
        colors = GradientItem.parseColors(strColor)
    }

    /**
     * Compares the trimmed text, so whitespace-only input such as "   " counts as empty and keeps
     * Like visible with Send hidden.
     */
    private fun updateSendButton() {
        val editText = findViewById<EditText>(R.id.mEditText)
        val text = editText.text.toString()
        val trimmed = text.trim()
        if (trimmed == "") {
            findViewById<AppCompatImageView>(R.id.mBtnLike).visibility =
                View.VISIBLE
            findViewById<AppCompatImageView>(R.id.mBtnSend).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.mBtnLike).visibility =
                View.GONE
            findViewById<AppCompatImageView>(R.id.mBtnSend).visibility = View.VISIBLE
        }
    }

    /**
     * mutate() gives this drawable its own state, so the tint does not spread to other uses of the
     * same resource. The !! throws when the resource id has no drawable.
     */
    private fun getTintedDrawable(resId: Int, color: Int): Drawable {
        val drawable = ContextCompat.getDrawable(this, resId)!!.mutate()
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    /**
     * Used for the header icons, which take the last gradient colour rather than the first one
     * used by tintIcon.
     */
    private fun setTintedIcon(imageView: ImageView, iconRes: Int) {
        imageView.setImageDrawable(getTintedDrawable(iconRes, colors!!.last()))
    }

    /**
     * Used for the input-bar icons and the Like icon, which take the first gradient colour.
     */
    private fun tintIcon(imageView: ImageView, iconRes: Int) {
        Log.e("DAY_FRI//////", "${colors!!.first()}???")
        imageView.setImageDrawable(getTintedDrawable(iconRes, colors!!.first()))
    }

    private fun hideKeyboardFrom(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * When nothing has focus, a new View is used so that there is still a view to take a window
     * token from.
     */
    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        if (view == null) view = View(activity)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Builds the Me entry from the stored own id and avatar and inserts it at index 0. listUser
     * must already be non-null, so call loadUsers first.
     */
    private fun addUserInfor() {
        val user = StoryEntry()
        user.userId = AppPreferences.loadInt(AppPreferences.KEY_ID_ME, this)
        user.name = "Me"
        user.avatar = AppPreferences.loadString(AppPreferences.KEY_SAVE_AVATAR, this)
        user.friendType = 0
        user.story = null
        user.activeStatus = 0
        user.seenStory = 1
        listUser!!.add(0, user)
    }

    /**
     * Without an output Uri, the camera app returns a small thumbnail Bitmap under the "data"
     * extra. onActivityResult reads it when the request code is cameraRequest.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, cameraRequest)
    }

    /**
     * Stores type and message for sendMessageOfType, rebuilds listUser with Me at index 0 and
     * shows it as a horizontal list in the reused popupDialog. The pick returns through
     * onItemClick as a row index, so the list order here decides which entry each index means.
     */
    private fun showUserPicker(type: Int, message: String) {
        actionType = type
        messageText = message
        loadUsers()
        val user = StoryEntry()
        user.userId = AppPreferences.loadInt(AppPreferences.KEY_ID_ME, this@MessengerGroupActivity)
        user.name = "Me"
        user.avatar =
            AppPreferences.loadString(AppPreferences.KEY_SAVE_AVATAR, this@MessengerGroupActivity)
        user.friendType = 0
        user.story = null
        user.activeStatus = 0
        user.seenStory = 1
        listUser!!.add(0, user)
        userAdapter = UserAdapter(this@MessengerGroupActivity, listUser!!)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_menu_user, null)
        // beginDelayedTransition animates the layout changes made to the screen root in the next
        // frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val root = findViewById<RelativeLayout>(R.id.layoutMessenger)
            TransitionManager.beginDelayedTransition(root)
        }
        // Transparent window background, so only the popup layout's own shape is drawn.
        popupDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupDialog?.setContentView(popupView)
        popupDialog?.setCancelable(true)
        // When a camera image is waiting, dismissing the popup without a pick drops the image by
        // clearing hasPendingImage.
        if (hasPendingImage) {
            popupDialog?.setOnDismissListener {
                hasPendingImage = false
            }
        }
        val layoutManager = LinearLayoutManager(this@MessengerGroupActivity)
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        popupView.findViewById<RecyclerView>(R.id.mRcvUser).layoutManager = layoutManager
        popupView.findViewById<RecyclerView>(R.id.mRcvUser).adapter = userAdapter
        userAdapter?.setListener(this)
        popupDialog?.show()
    }

    /**
     * userId is the picker index, and userType is the chosen entry's real user id, which is stored
     * as the sender. Index 0, the Me entry, gets one kind and every other index its pair: text 2
     * or 1, image 3 or 4, like 7 or 8, audio 5 or 6. Example: action 1 with index 2 whose user id
     * is 17 stores a kind-1 row with sender 17.
     */
    private fun sendMessageOfType(userId: Int, userType: Int) {
        when (actionType) {
            1 -> {
                val editText = findViewById<EditText>(R.id.mEditText)

                // The text is read from mEditText when a member is picked, not when Send was
                // pressed, and is stored trimmed.
                var text = editText.text.toString()
                currentMessage = if (userId == 0) {
                    StoryItem(
                        text.trim(),
                        currentTime(), null, 2, idCon, userType, -1, null, null, null
                    )
                } else {
                    StoryItem(
                        text.trim(),
                        currentTime(),
                        null,
                        1,
                        idCon,
                        userType,
                        -1,
                        null,
                        null,
                        null
                    )
                }
                listChat.add(currentMessage!!)
                findViewById<EditText>(R.id.mEditText).setText("")
                popupDialog?.dismiss()

                findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).scrollToPosition(
                    findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).adapter?.itemCount!! - 1
                )
                if (currentMessage != null) {
                    saveMessManager.insertMessage(currentMessage, idCon, userType)
                    refreshChatAdapter()
                    chatAdapter!!.notifyDataSetChanged()
                }
                isEditing = false
                return
            }

            // The path handed to showUserPicker becomes the image. KEY_INTENT_ACTIVITY is set to
            // -1 so that a later onResume that still sees a PATH_FILE extra does not open the
            // picker for it again.
            2 -> {
                if (messageText != null) {
                    currentMessage = if (userId == 0) {
                        StoryItem(
                            null,
                            currentTime(),
                            messageText,
                            3,
                            idCon,
                            userType,
                            -1,
                            null,
                            null,
                            null
                        )
                    } else {
                        StoryItem(
                            null,
                            currentTime(),
                            messageText,
                            4,
                            idCon,
                            userType,
                            -1,
                            null,
                            null,
                            null
                        )
                    }
                    AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, -1, this)
                } else if (hasPendingImage) {
                    hasPendingImage = false
                    currentMessage = if (userId == 0) {
                        StoryItem(
                            null,
                            currentTime(),
                            imagePath,
                            3,
                            idCon,
                            userType,
                            -1,
                            null,
                            null,
                            null
                        )
                    } else {
                        StoryItem(
                            null,
                            currentTime(),
                            imagePath,
                            4,
                            idCon,
                            userType,
                            -1,
                            null,
                            null,
                            null
                        )
                    }
                    AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, -1, this)
                }
                // Appended to the in-memory list first; refreshChatAdapter then replaces the list
                // with the database copy, which includes the inserted row.
                listChat.add(currentMessage!!)
                findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).scrollToPosition(
                    findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).adapter?.itemCount!! - 1
                )
                if (currentMessage != null) {
                    saveMessManager.insertMessage(currentMessage, idCon, userType)
                    refreshChatAdapter()
                    chatAdapter!!.notifyDataSetChanged()
                }
                popupDialog?.dismiss()
                isEditing = false
                return
            }

            4 -> {
                // Reads the first property row, so a conversation with no rows throws here. A likeIconResId
                // of -1 is stored as 0 on the new message.
                var likeIconResId = saveMessManager.getConversationsById(idCon)[0].likeIcon
                // Index 0 gets kind 7 and other indices kind 8. The icon id goes in the slot where
                // text and image rows put -1.
                if (userId == 0) {
                    currentMessage = if (likeIconResId != -1) {
                        StoryItem(
                            null,
                            currentTime(),
                            null,
                            7,
                            idCon,
                            userType,
                            likeIconResId,
                            null,
                            null,
                            null
                        )
                    } else {
                        StoryItem(
                            null,
                            currentTime(),
                            null,
                            7,
                            idCon,
                            userType,
                            0,
                            null,
                            null,
                            null
                        )
                    }
                } else {
                    currentMessage = if (likeIconResId != -1) {
                        StoryItem(
                            null,
                            currentTime(),
                            null,
                            8,
                            idCon,
                            userType,
                            likeIconResId,
                            null,
                            null,
                            null
                        )
                    } else {
                        StoryItem(
                            null,
                            currentTime(),
                            null,
                            8,
                            idCon,
                            userType,
                            0,
                            null,
                            null,
                            null
                        )
                    }
                }
                listChat.add(currentMessage!!)
                popupDialog?.dismiss()
                findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).scrollToPosition(
                    findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).adapter?.itemCount!! - 1
                )
                if (currentMessage != null) {
                    saveMessManager.insertMessage(currentMessage, idCon, userType)
                    refreshChatAdapter()
                    chatAdapter!!.notifyDataSetChanged()
                }
                isEditing = false
                return
            }

            // Audio rows copy audioSeconds from the last onMessage call; index 0 gets kind 5 and
            // other indices kind 6.
            5 -> {
                currentMessage = if (userId == 0) {
                    StoryItem(
                        null,
                        currentTime(),
                        null,
                        5,
                        idCon,
                        userType,
                        0,
                        audioSeconds,
                        null,
                        null
                    )
                } else {
                    StoryItem(
                        null,
                        currentTime(),
                        null,
                        6,
                        idCon,
                        userType,
                        0,
                        audioSeconds,
                        null,
                        null
                    )
                }
                listChat.add(currentMessage!!)
                popupDialog?.dismiss()
                if (currentMessage != null) {
                    saveMessManager.insertMessage(currentMessage, idCon, userType)
                    refreshChatAdapter()
                    chatAdapter!!.notifyDataSetChanged()
                }

                findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).scrollToPosition(
                    findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).adapter?.itemCount!! - 1
                )
                isEditing = false
                return
            }

            else -> return
        }
    }

    /**
     * Reloads listChat from the database and installs a brand-new MessengerAdapter over it with
     * the current listUser, so inserted rows and member changes both show. Because the list object
     * is replaced, earlier references to listChat or chatAdapter go stale.
     */
    private fun refreshChatAdapter() {
        listChat = saveMessManager.getMessagesByConversation(idCon)
        chatAdapter = MessengerAdapter(
            this,
            listChat, idCon, 1, listUser
        )
        findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger).adapter = chatAdapter
        chatAdapter?.setListItemListener(this)
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Allows up to six lines while hidenLayout is hidden, and one line while it is visible.
     */
    private fun updateInputLines() {
        if (findViewById<View>(R.id.hidenLayout).visibility == View.VISIBLE) {
            findViewById<EditText>(R.id.mEditText).maxLines = 1
        } else {
            findViewById<EditText>(R.id.mEditText).maxLines = 6
        }
    }

    /**
     * Handles the views registered in setupClickListeners. Most cases act on listChat[position],
     * the row saved by onItemLongClick.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mImgEdit -> {
                // position comes from the last long-press and starts at 0, so it must still be
                // valid for listChat.
                var item: StoryItem = listChat[position]

                when (item.messageType) {
                    // Text kinds open an inline editor prefilled with selectedText in mEditText_1.
                    // The edit is saved by the mBtnSend case while isEditing is true. Nothing
                    // happens when the row has no text.
                    1, 2 -> {
                        val text = selectedText
                        if (text != null) {
                            Log.e("OnClickListener", text)
                            isEditing = true
                            findViewById<LinearLayout>(R.id.mRlItem).visibility = View.GONE
                            findViewById<View>(R.id.hidenLayout).visibility = View.GONE
                            findViewById<View>(R.id.mEditTextLayout).visibility = View.GONE
                            findViewById<View>(R.id.mBtnSend).visibility = View.VISIBLE
                            updateInputLines()
                            findViewById<View>(R.id.mBtnEdit).visibility = View.VISIBLE
                            findViewById<View>(R.id.mLayoutEdit).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.mBtnMore).visibility =
                                View.GONE
                            findViewById<AppCompatImageView>(R.id.mBtnMessSmile).visibility =
                                View.GONE
                            findViewById<AppCompatImageView>(R.id.mBtnLike).visibility =
                                View.GONE
                            // setOnClickListener replaces the listener that setupClickListeners
                            // put on mBtnEdit. From here on, a tap on it cancels the edit by
                            // restoring the normal input row and clearing isEditing.
                            findViewById<AppCompatImageView>(R.id.mBtnEdit).setOnClickListener {
                                isEditing = false
                                findViewById<View>(R.id.hidenLayout)?.visibility = View.VISIBLE
                                findViewById<View>(R.id.mBtnSend)?.visibility = View.GONE
                                findViewById<View>(R.id.mBtnEdit)?.visibility = View.GONE
                                findViewById<View>(R.id.mLayoutEdit)?.visibility = View.GONE
                                findViewById<View>(R.id.mEditTextLayout)?.visibility = View.VISIBLE
                                findViewById<AppCompatImageView>(R.id.mBtnMore)?.visibility =
                                    View.GONE
                                findViewById<AppCompatImageView>(R.id.mBtnMessSmile)?.visibility =
                                    View.VISIBLE
                                findViewById<AppCompatImageView>(R.id.mBtnLike)?.visibility =
                                    View.VISIBLE
                            }
                            findViewById<EditText>(R.id.mEditText_1).setText(
                                Editable.Factory.getInstance().newEditable(selectedText)
                            )
                        }
                    }

                    // Image kinds open the gallery with TYPE 21. On return, onResume writes any
                    // path stored under KEY_CHANGE_IMAGE_MESS into the row at position.
                    3, 4 -> {
                        findViewById<LinearLayout>(R.id.mRlItem).visibility = View.GONE
                        val intent = Intent(this, GalleryActivity::class.java)
                        intent.putExtra("TYPE", 21)
                        AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, -1, this)
                        startActivity(intent)
                    }

                    // pendingAudio makes onMessage update this row instead of opening the picker;
                    // the dialog starts from the row's current length.
                    5, 6 -> {
                        pendingAudio = true
                        val dialog = AudioDialog(this, R.style.DialogCustomTheme, this, item.audioSeconds)
                        dialog.show()
                    }

                    else -> {
                    }

                }
            }

            // Rebuilds listUser with Me first and shows the members against the row's seenBy list.
            // Example: seenBy "_0_2_" splits into "", "0", "2", "". A null seenBy passes the
            // single entry "-1" instead.
            R.id.mImgSeen -> {
                loadUsers()
                addUserInfor()
                isEditing = false
                findViewById<LinearLayout>(R.id.mRlItem).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mRlEdit).visibility = View.GONE
                findViewById<LinearLayout>(R.id.mRlFriend).visibility = View.VISIBLE
                val friendsArray: List<String>?
                if (listChat[position].seenBy != null) {
                    val seenBy = listChat[position].seenBy
                    friendsArray = seenBy!!.split("_")
                } else {
                    friendsArray = null
                }
                val layoutManager = LinearLayoutManager(this)
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                findViewById<RecyclerView>(R.id.mRcvFriend).layoutManager = layoutManager
                if (listUser != null) {
                    friendAdapter = FriendSeenAdapter(
                        this,
                        listUser!!, friendsArray ?: listOf("-1")
                    )
                    findViewById<RecyclerView>(R.id.mRcvFriend).adapter = friendAdapter
                }
            }

            R.id.mImgAdd -> {
                // Builds a "_"-delimited list of picker indices, starting and ending with "_". For
                // example, users 0 and 2 marked isSelected give "_0_2_".
                var activeUsers = "_"
                run {
                    var i = 0
                    while (i < listUser!!.size) {
                        if (listUser!![i].isSelected) {
                            activeUsers += "$i" + "_"
                        }
                        i++
                    }
                }
                currentMessage = StoryItem(
                    null, currentTime(),
                    null, 2, idCon,
                    listChat[position].viewCount, -1, null, activeUsers, null
                )
                // messageId is copied from the selected message so updateMessageSeenUser targets
                // that same row.
                currentMessage?.messageId = listChat[position].messageId
                saveMessManager.updateMessageSeenUser(currentMessage)
                // Reloads from the database so that the changed seen list is drawn.
                refreshChatAdapter()
                findViewById<LinearLayout>(R.id.mRlItem).visibility = View.GONE
            }

            // Only opens the confirmation dialog; onDone is what removes the row at position.
            R.id.mImgDelete -> {
                findViewById<LinearLayout>(R.id.mRlItem).visibility = View.GONE
                ConfirmDeleteDialog(this, R.style.DialogCustomTheme, this).show()
            }

            // Outside edit mode, Send opens the picker with action 1, and the text is read when a
            // member is picked. In edit mode, it restores the normal input row, writes the trimmed
            // edit into the row at position and saves it.
            R.id.mBtnSend -> {
                if (!isEditing) {
                    showUserPicker(1, "")
                } else {
                    run {
                        isEditing = false
                    }
                    findViewById<View>(R.id.hidenLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.mBtnSend).visibility = View.GONE
                    findViewById<View>(R.id.mBtnEdit).visibility = View.GONE
                    findViewById<View>(R.id.mLayoutEdit).visibility = View.GONE
                    findViewById<View>(R.id.mEditTextLayout).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.mBtnMore).visibility =
                        View.GONE
                    findViewById<AppCompatImageView>(R.id.mBtnMessSmile).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.mBtnLike).visibility =
                        View.VISIBLE
                    val editedText: String =
                        findViewById<EditText>(R.id.mEditText_1)
                            .text
                            .toString()
                            .trim()
                    // A blank or whitespace-only edit leaves the old text in place.
                    if (editedText != "") {
                        listChat[position].text =
                            findViewById<EditText>(R.id.mEditText_1)
                                .text
                                .toString()
                                .trim()
                    }
                    // The row is saved even when the edit was blank, and only its own item is
                    // redrawn.
                    saveMessManager.updateMessageContent(listChat[position])
                    chatAdapter?.notifyItemChanged(position)
                }
                hideKeyboard(this)
            }

            // The runtime check applies only from API 23. A request goes to
            // onRequestPermissionsResult, which opens the camera on a grant.
            R.id.mBtnCamera -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), permissionRequest)
                } else {
                    openCamera()
                }
            }

            // Only sets the flag and closes the action row; the editor fields are opened by the
            // mImgEdit case.
            R.id.mBtnEdit -> {
                isEditing = true
                findViewById<LinearLayout>(R.id.mRlItem).visibility = View.GONE
            }

            R.id.mImgBackMess -> {
                onBackPressed()
            }

        }
    }

    /**
     * Reads idCon once, so this activity shows the same conversation for its whole lifetime.
     * saveMessManager and popupDialog are created before the setup calls because the listeners use
     * them. All data loading is left to onResume, which runs after this.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger)
        saveMessManager = ChatDataManager(this)
        popupDialog = Dialog(this)
        idCon = AppPreferences.loadInt(AppPreferences.KEY_ID_CON, this)
        toastHelper = ToastHelper.getInstance(this)
        AppPreferences.writeString(AppPreferences.KEY_UPDATE_IMAGE_GROUP, "", this)
        findViewById<TextView>(R.id.mTxtActiveTime).visibility = View.GONE
        setupLikeButton()
        setupTextWatcher()
        setupPhotoButton()
        setupCallButtons()
        setupInfoButton()
        setupRecordButton()
        setupMoreButton()
        setupClickListeners()
        setupMenuButton()

    }

    /**
     * Like asks for a member and then adds a like row with action 4.
     */
    private fun setupLikeButton() {
        // Nút "Like"
        findViewById<AppCompatImageView>(R.id.mBtnLike).setOnClickListener {
            showUserPicker(4, "")

        }
    }

    /**
     * Both callbacks run the same block, so each edit re-evaluates the Send/Like swap and the line
     * limit; afterTextChanged adds nothing.
     */
    private fun setupTextWatcher() {
        // TextWatcher cho EditText
        findViewById<EditText>(R.id.mEditText).addTextChangedListener( object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    if (s != "") {
                        findViewById<AppCompatImageView>(R.id.mBtnMore).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.hidenLayout).visibility = View.GONE
                        updateSendButton()
                        updateInputLines()
                    }
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s != "") {
                        findViewById<AppCompatImageView>(R.id.mBtnMore).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.hidenLayout).visibility = View.GONE
                        updateSendButton()
                        updateInputLines()
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            }
        )
    }

    /**
     * Opens the gallery with TYPE 11 and KEY_INTENT_ACTIVITY 2, then finish() closes this screen,
     * so no result comes back through onActivityResult. A path can still arrive later as a
     * PATH_FILE extra, which onResume hands to the picker while KEY_INTENT_ACTIVITY is not -1.
     */
    private fun setupPhotoButton() {
        // Nút "Mở Gallery"
        findViewById<ImageClickAnimView>(R.id.mBtnPhoto).setOnClickListener(View.OnClickListener {
                val intent = Intent(
                    this@MessengerGroupActivity,
                    GalleryActivity::class.java
                )
                intent.putExtra("TYPE", 11)
                AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, 2, this)
                startActivity(intent)
                finish()
            }
        )
    }

    /**
     * The call-type dialog gets the member count including Me, and its choice comes back through
     * onCallTypeChosen.
     */
    private fun setupCallButtons() {
        // Nút gọi video
        findViewById<ImageClickAnimView>(R.id.mBtnVideo).setOnClickListener{
                val dialog = CallTypeDialog(
                    this@MessengerGroupActivity, R.style.DialogCustomTheme,
                    this, listUser!!.size
                )
                dialog.show()
            }


        // Nút gọi thoại
        findViewById<ImageClickAnimView>(R.id.mBtnVoice).setOnClickListener{
                Toast.makeText(this@MessengerGroupActivity, "No function", Toast.LENGTH_SHORT)
                    .show()
            }
        }


    /**
     * Clears KEY_CHECK_COLOR and KEY_CHECK_EMOJI before opening the group editor with ID_CON.
     * Edits made there show on return because onResume reloads the name, avatar, colours and like
     * icon.
     */
    private fun setupInfoButton() {
        findViewById<ImageClickAnimView>(R.id.mBtnInformation).setOnClickListener {

            val intent = Intent(
                this@MessengerGroupActivity,
                EditGroupActivity::class.java
            )
            AppPreferences.writeString(AppPreferences.KEY_CHECK_COLOR, "", this)
            AppPreferences.writeInt(AppPreferences.KEY_CHECK_EMOJI, -1, this)
            intent.putExtra("ID_CON", idCon)
            startActivityForResult(intent, editGroupRequest)
        }
    }

    /**
     * With pendingAudio false, onMessage creates a new audio message through the picker; the
     * dialog starts from "00".
     */
    private fun setupRecordButton() {
        // Nút ghi âm
        findViewById<ImageClickAnimView>(R.id.mBtnRecord).setOnClickListener {
                pendingAudio = false
                val dialog = AudioDialog(
                    this@MessengerGroupActivity,
                    R.style.DialogCustomTheme,
                    this,
                    "00"
                )
                dialog.show()
            }
        }


    /**
     * Shows hidenLayout, then recomputes the line limit and the Send/Like buttons from the new
     * state.
     */
    private fun setupMoreButton() {
        // Nút "Xem thêm"
        findViewById<AppCompatImageView>(R.id.mBtnMore).setOnClickListener{
                showHiddenLayout()
                updateInputLines()
                updateSendButton()


            }
        }


    /**
     * Each id here is handled by onClick; mBtnEdit later gets its own listener from the mImgEdit
     * case.
     */
    private fun setupClickListeners() {
        // Gán sự kiện onClick cho các nút
        val mViews = intArrayOf(
            R.id.mBtnSend,
            R.id.mImgBackMess,
            R.id.mBtnEdit,
            R.id.mImgDelete,
            R.id.mImgEdit,

            R.id.mImgSeen,
            R.id.mImgAdd,
            R.id.mBtnCamera
        )

        for (viewId in mViews) {
            findViewById<View>(viewId).setOnClickListener(this)
        }
    }

    private fun setupMenuButton() {
        // Nút menu
        findViewById<ImageClickAnimView>(R.id.mBtnMenu).setOnClickListener {
                val intent = Intent(
                    this@MessengerGroupActivity,
                    InforActivity::class.java
                )
                startActivity(intent)
            }

    }


    /**
     * Shows hidenLayout and the Like button and hides mBtnMore and Send, whatever text is typed.
     */
    private fun showHiddenLayout() {
        findViewById<View>(R.id.mBtnMore).visibility = View.GONE
        findViewById<View>(R.id.hidenLayout).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.mBtnLike).visibility =
            View.VISIBLE
        findViewById<AppCompatImageView>(R.id.mBtnSend).visibility = View.GONE
    }

    /**
     * Epoch milliseconds, used as the timestamp of every new row.
     */
    private fun currentTime(): Long {
        return System.currentTimeMillis()
    }

    override fun onDone() {

        // messageId is used as the database key for the delete, and the in-memory list is then
        // trimmed to match.
        saveMessManager.deleteMessage(listChat[position].messageId)
        // The in-memory row is removed without a reload, so the indexes of all later rows shift
        // down by one.
        listChat.remove(listChat[position])
        chatAdapter?.notifyDataSetChanged()
        isEditing = false
    }

    /**
     * Despite its name, userId is the picker row index. It indexes listUser, which showUserPicker
     * built with Me at 0. Example: tapping the first entry sends index 0 with the stored own id as
     * the sender. Nothing happens when the popup or the list is missing.
     */
    override fun onItemClick(userId: Int) {
        if (popupDialog == null || listUser == null) return
        val position = userId
        sendMessageOfType(position, listUser!![position].userId)
        popupDialog?.dismiss()
    }

    /**
     * The sizes include Me. Example: a group with two other members has size 3, so type 1 opens
     * CallGroupActivity, type 2 opens CallGroup3Activity and type 3 shows the toast. Any other
     * type shows "You must select one option."
     */
    override fun onCallTypeChosen(callType: Int, memberCount: Int) {
        var msg: String
        if (callType == 1) {
            if (listUser!!.size >= 2) {
                val intent = Intent(this@MessengerGroupActivity, CallGroupActivity::class.java)
                startActivity(intent)
                return
            } else {
                msg = "Your group have " +
                        listUser?.size + " member, you can't call more than  " +
                        listUser?.size + " people."
            }
        } else if (callType == 2) {
            if (listUser!!.size >= 3) {
                val intent = Intent(this, CallGroup3Activity::class.java)
                startActivity(intent)
                return
            } else {
                msg = "Your group have " +
                        listUser?.size + " member, you can't call more than  " +
                        listUser?.size + " people."
            }
        } else if (callType == 3) {
            if (listUser!!.size >= 4) {
                val intent = Intent(this, CallGroup4Activity::class.java)
                startActivity(intent)
                return
            } else {
                msg = "Your group have " +
                        listUser?.size + " member you can't call more than" +
                        "  " + listUser?.size + " people."
            }
        } else {
            msg = "You must select one option."
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Saves the pressed row and its text for the edit, seen and delete actions. Edit mode starts
     * only when Edit opens the text editor.
     */
    override fun onItemLongClick(position: Int, x: Int, y: Int) {
        findViewById<LinearLayout>(R.id.mRlItem).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mRlEdit).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mRlFriend).visibility = View.GONE
        selectedText = listChat[position].text
        this@MessengerGroupActivity.position = position
        val root = findViewById<RelativeLayout>(R.id.layoutMessenger)
        hideKeyboardFrom(root)
    }


    /**
     * The order matters. Returned image results are applied first. The conversation's avatar,
     * members with Me, first message and gradient load next. refreshChatAdapter runs once listUser
     * is ready. loadColors runs before the tint calls and updateLikeButton that read colors.
     */
    override fun onResume() {
        super.onResume()
        updateNameTitle()
        val imgString = AppPreferences.loadString(AppPreferences.KEY_CHANGE_IMAGE_MESS, this)
        if (imgString != null) {
            // position -1 or an empty list skips the update; otherwise the returned image path
            // replaces the selected message image and is cleared, so a later resume does not
            // write it again.
            if (position != -1 && listChat.size > 0) {
                listChat[position].imagePath = imgString
                saveMessManager.updateMessageUrlImage(listChat[position])
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_IMAGE_MESS, null)
            }
        }

        // The PATH_FILE extra is removed after use, so a later resume of the same intent does not
        // send the image again.
        if (intent != null) {
            filePath = intent.getStringExtra( "PATH_FILE" )
            if (filePath != null) {
                val intentActivity = AppPreferences.loadInt(
                    AppPreferences.KEY_INTENT_ACTIVITY, this
                )
                if (intentActivity != -1) {
                    showUserPicker(2, filePath!!)
                    }
                getIntent().removeExtra("PATH_FILE")

            }
        }

        // A conversation id of -1 skips all per-conversation loading. getConversationsById(...)[0]
        // assumes at least one row.
        if (idCon != -1) {
            val selected = saveMessManager.getConversationsById(
                idCon
            )[0]

            // The avatar view is loaded with the raw string, and loadAvatars then chooses between
            // the single and the two-image layout.
            avatarUrl = selected.avatar
            if (avatarUrl != null){
                Glide.with(this).load(avatarUrl).into(findViewById<CircleImageView>(R.id.mImgAvatar))
                loadAvatars()
            }

            loadConversationPath()
            // Members are loaded and Me is prepended before addNewMessage, whose first-message row
            // takes listUser[0], the Me entry.
            loadUsers()
            addUserInfor()

            listProperties = saveMessManager.getConversationsById(idCon)

            if (listProperties != null && listProperties!!.isNotEmpty()) {


                // 📩 Kiểm tra nếu conversation này chưa được thêm mới
                if (listProperties!![0].firstMessageAdded == 0) {
                    Log.e(
                        "updateColorSticker",
                        "${listProperties!![0].firstMessageAdded}//////"
                    )
                    addNewMessage()
                    saveMessManager.updateCheckAddCon(1, idCon)
                }

                // 🎨 Getting colors from database
                val coverColors = GradientItem.parseColors(listProperties!![0].color)

                // 🎨 Áp dụng gradient background lên RecyclerView
                val gradientDrawable = GradientItem.createGradientDrawable(coverColors)

                // Áp dụng vào RecyclerView
                val recycler = findViewById<GradientRecyclerView>(R.id.mRecyclerMessenger)
                recycler.setBackgroundGradient(gradientDrawable)

            }
        }
        refreshChatAdapter()
        updateActiveIndicator()
        // colors must be set before the tint calls below, which read its first and last entries.
        loadColors()
        loadColors()
        // The four header icons take the last colour; the calls from mBtnMenu onward take the
        // first.
        setTintedIcon(findViewById<ImageClickAnimView>(R.id.mImgBackMess), R.drawable.ic_mess_back)
        setTintedIcon(
            findViewById<ImageClickAnimView>(R.id.mBtnVoice),
            R.drawable.ic_mess_call
        )
        setTintedIcon(
            findViewById<ImageClickAnimView>(R.id.mBtnVideo),
            R.drawable.ic_mess_video
        )

        setTintedIcon(
            findViewById<ImageClickAnimView>(R.id.mBtnInformation),
            R.drawable.ic_informartion
        )
        tintIcon(
            findViewById<ImageClickAnimView>(R.id.mBtnMenu),
            R.drawable.ic_mess_menu
        )
        tintIcon(
            findViewById<ImageClickAnimView>(R.id.mBtnCamera),
            R.drawable.ic_mess_camera
        )
        tintIcon(
            findViewById<ImageClickAnimView>(R.id.mBtnPhoto),
            R.drawable.ic_img_photo
        )
        tintIcon(
            findViewById<ImageClickAnimView>(R.id.mBtnRecord),
            R.drawable.ic_mess_record
        )

        tintIcon(
            findViewById<AppCompatImageView>(R.id.mBtnMessSmile),
            R.drawable.ic_mess_emoji
        )
        tintIcon(
            findViewById<AppCompatImageView>(R.id.mBtnSend),
            R.drawable.ic_mess_send
        )
        tintIcon(
            findViewById<AppCompatImageView>(R.id.mBtnMore),
            R.drawable.ic_mess_more
        )
        // Runs last because it may tint the Like icon with colors.
        updateLikeButton()
    }

    /**
     * With pendingAudio false, the length starts a new audio message through the picker with
     * action 5. With it true, the row at position gets the new length, is saved and the list
     * reloads.
     */
    override fun onMessage(message: String?) {
        audioSeconds = message
        if (!pendingAudio) {
            showUserPicker(5, "")
        } else {
            findViewById<LinearLayout>(R.id.mRlItem).visibility = View.GONE
            if (position != -1) {
                listChat[position].audioSeconds = audioSeconds
                saveMessManager.updateMessageAudio(listChat[position])
                refreshChatAdapter()
                chatAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes the message action row and leaves edit mode, and only finishes when
        // that row is hidden.
        if (findViewById<LinearLayout>(R.id.mRlItem).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.mRlItem).visibility = View.GONE
            isEditing = false
        } else {
            finish()
        }
    }

    /**
     * Only a successful camera result is handled. The thumbnail Bitmap is saved through
     * BitmapSaver, and its path goes to the picker with action 2, where sendMessageOfType uses it
     * as the image. path!! throws if saving returned null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == cameraRequest && resultCode == Activity.RESULT_OK) {
            val photoObj = data?.extras?.get("data")
            if (photoObj is Bitmap) {
                // Lets the picker's dismiss listener drop the image when no member is picked.
                hasPendingImage = true
                val path =
                    BitmapSaver.instance.saveBitmapToFile(photoObj)
                imagePath = path
                showUserPicker(2, path!!)
            }
        }
    }

    /**
     * Built on first use and reused afterwards. Its button opens this app's page in the system
     * settings, where the camera permission can be turned on.
     */
    private fun buildCameraPermissionDialog(): AlertDialog {
        if (permissionDialog == null) {
            permissionDialog = AlertDialog.Builder(this)
                .setTitle("Camera request")
                .setMessage("Please turn on camera permission for this app!")
                .setPositiveButton(
                    R.string.ok
                ) { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data =
                        Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                .create()
        }
        return permissionDialog!!
    }

    /**
     * The reused permission dialog is dismissed before the activity's window goes away.
     */
    override fun onDestroy() {
        if (permissionDialog != null) permissionDialog!!.dismiss()
        super.onDestroy()
    }

    /**
     * A grant opens the camera. A denial while shouldShowRequestPermissionRationale is false, the
     * case where the system will not ask again, shows the dialog pointing to the app settings.
     * Other denials do nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequest && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            ) {
                buildCameraPermissionDialog().show()
            }
        }
    }
}
