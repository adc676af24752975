/*
 * Shows one fake chat conversation and lets the user add, edit, mark and delete its messages.
 * onCreate reads idCon and idUser from AppPreferences and wires the buttons. onResume reloads the
 * conversation properties, the header (name, avatar, active status, story ring), the colours and
 * icons, applies any pending image or file hand-off, and rebuilds the adapter. New messages go
 * through showOptionsMenu, where tapping one of two avatars picks the messageType, inserts a
 * StoryItem through ChatDataManager and rebuilds the list. A long press stores position and
 * copiedText, and onClick, onDone and onMessage then act on listChat[position].
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.KITKAT
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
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

import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.R.id.floatFaker
import com.welverel.funnyfakechat.fakevideocall.R.id.floatMe
import com.welverel.funnyfakechat.fakevideocall.R.id.hidenLayout
import com.welverel.funnyfakechat.fakevideocall.R.id.layoutMessenger
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnCamera
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnEdit
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnInformation
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnLike
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnMenu
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnMessSmile
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnMore
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnPhoto
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnRecord
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnSend
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnVideo
import com.welverel.funnyfakechat.fakevideocall.R.id.mBtnVoice
import com.welverel.funnyfakechat.fakevideocall.R.id.mEditText
import com.welverel.funnyfakechat.fakevideocall.R.id.mEditTextLayout
import com.welverel.funnyfakechat.fakevideocall.R.id.mEditText_1
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgActive
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgAvatar
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgBackMess
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgDelete
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgEdit
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgIcon
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgSeen
import com.welverel.funnyfakechat.fakevideocall.R.id.mImgStory
import com.welverel.funnyfakechat.fakevideocall.R.id.mLayoutEdit
import com.welverel.funnyfakechat.fakevideocall.R.id.mLnCancel
import com.welverel.funnyfakechat.fakevideocall.R.id.mRecyclerMessenger
import com.welverel.funnyfakechat.fakevideocall.R.id.mRlEdit
import com.welverel.funnyfakechat.fakevideocall.R.id.mRlFriend
import com.welverel.funnyfakechat.fakevideocall.R.id.mRlItem
import com.welverel.funnyfakechat.fakevideocall.R.id.mTxtActiveTime
import com.welverel.funnyfakechat.fakevideocall.R.id.mTxtNameF
import com.welverel.funnyfakechat.fakevideocall.R.id.mTxtSeen
import com.welverel.funnyfakechat.fakevideocall.callback.MessageCallback
import com.welverel.funnyfakechat.fakevideocall.callback.VoidCallback
import com.welverel.funnyfakechat.fakevideocall.callgroup.CallGroupActivity
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.AudioDialog
import com.welverel.funnyfakechat.fakevideocall.dialogs.ConfirmDeleteDialog
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.info.InforActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem
import com.welverel.funnyfakechat.fakevideocall.settingmess.SettingSingleActivity
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView
import com.welverel.funnyfakechat.fakevideocall.view.GradientItem
import com.welverel.funnyfakechat.fakevideocall.widget.GradientRecyclerView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.ArrayList

/**
 * Acts as the click handler for the views registered in setupEditButtons. It also takes the delete
 * confirmation through onDone, the voice-note length through onMessage, and long presses from the
 * adapter through onItemLongClick.
 */
class MessengerActivity: AppCompatActivity(), View.OnClickListener, VoidCallback,
    MessageCallback, MessengerAdapter.OnItemLongClickListener {
    /**
     * Assigned only in setupChatAdapter, which onResume calls on every resume. Any notify call on
     * it needs that assignment to have happened first.
     */
    private lateinit var chatAdapter: MessengerAdapter
    /**
     * The rows shown by the adapter. Most paths replace it with a fresh list from
     * getMessagesByConversation, so an index held in position refers to whichever list is current.
     */
    private var listChat: ArrayList<StoryItem> = ArrayList()
    /**
     * Holds the StoryItem most recently built by any creation path, between its construction and
     * insertMessage. Every path overwrites it, so it never carries state from one message to the
     * next.
     */
    private var pendingMessage: StoryItem? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Gradient colours parsed by loadColors. setPrimaryIcon tints with the last entry and
     * setSecondaryIcon with the first, so this must be loaded before setupIcons or updateLikeIcon
     * runs.
     */
    private lateinit var colors: IntArray
    /**
     * Property rows for idCon from getConversationsById. Only index 0 is ever read, and it stays
     * null while idCon is -1.
     */
    private var listProperties: ArrayList<SettingsData>? = null
    /**
     * First property row of the conversation, used for the header name, the avatars and the
     * settings extras. onResume leaves the previous value in place when the lookup comes back
     * empty.
     */
    private var conversation: SettingsData? = null
    /**
     * Request code that openCamera passes to startActivityForResult and that onActivityResult
     * matches against.
     */
    private var cameraRequestCode = 100
    /**
     * Set true by a long press. Reset to false by the menu and item actions.
     */
    private var isItemSelected = false
    /**
     * Index into listChat of the last long-pressed message. It is -1 until the first long press,
     * and onMessage checks for that value.
     */
    private var position = -1
    private lateinit var saveMessManager: ChatDataManager
    /**
     * Conversation and user keys read from AppPreferences in onCreate. A value of -1 makes
     * onResume skip the matching database lookups.
     */
    private var idCon = -1
    private var idUser = -1
    /**
     * Read in onResume from the first user row when idUser is not -1. A value of 0 shows the
     * "Active ... ago" text, and any other value, including null, shows the active dot.
     */
    private var activeStatus: Int? = -1
    /**
     * Text of the long-pressed message. A null here stops the edit action from opening inline
     * editing.
     */
    private var copiedText: String? = null
    /**
     * Tells onMessage what to do with a new length. False offers a new audio message, and true
     * overwrites the selected message's audioSeconds. The record button sets it false and editing
     * an audio message sets it true.
     */
    private var isReplacingAudio = false
    /**
     * Last length passed to onMessage. Both audio menu branches and addFirstMessage read it as it
     * stands.
     */
    private var audioSeconds: String? = null
    /**
     * Value of the PATH_FILE intent extra, read in onResume.
     */
    private var filePath: String? = null

    /**
     * imageStoragePath lives in the companion, so it is shared by every instance in the process.
     * It is also saved to the instance-state bundle in case the process is killed.
     */
    companion object {
        var imageStoragePath: String = ""
        private var cameraAlbumName = "Hello Camera"
        /**
         * Bundle key under which onSaveInstanceState stores imageStoragePath and restoreImagePath
         * reads it back.
         */
        private var IMAGE_STORAGE_PATH = "image_path"
        private var imageExtension = "jpg"
        private var permissionRequestCode = 1

        /**
         * Returns 1. requestCameraPermissions opens the camera only when its requestCode argument
         * equals this value.
         */
        fun getPermissionRequestCode(): Int {
            return permissionRequestCode
        }
    }


    /**
     * Whitespace counts as empty after trim. "  " shows the like button, and " hi " shows the send
     * button.
     */
    private fun updateSendButtonState() {
        val messageText = findViewById<EditText>(mEditText).text.toString()
        if (messageText.trim() == "") {
            findViewById<AppCompatImageView>(mBtnLike).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(mBtnSend).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(mBtnLike).visibility = View.GONE
            findViewById<AppCompatImageView>(mBtnSend).visibility = View.VISIBLE
        }
    }

    /**
     * colors.last() throws on an empty array, so colors must be parsed and non-empty first.
     */
    private fun setPrimaryIcon(view: ImageView, iconRes: Int) {
        view.setImageDrawable(getTintedDrawable(iconRes, colors.last()))
    }

    private fun setSecondaryIcon(view: ImageView, iconRes: Int) {
        view.setImageDrawable(getTintedDrawable(iconRes, colors.first()))
    }

    /**
     * Glide loads the URL into the header avatar, scoped to this activity's lifecycle.
     */
    private fun loadAvatar(url: String?) {
        Glide.with(this).load(url).into(findViewById<CircleImageView>(mImgAvatar))
    }

    /**
     * -1 means no like icon is stored, and the layout's image stays. The stored ic_emoji_like
     * resource is swapped for ic_mess_like tinted with the first gradient colour, and any other
     * stored resource is shown as is.
     */
    private fun updateLikeIcon() {
        val likeIconResId = saveMessManager.getConversationLikeIcon(idCon)
        if (likeIconResId != -1) {
            findViewById<AppCompatImageView>(mBtnLike).setImageResource(likeIconResId)
            if (likeIconResId == R.drawable.ic_emoji_like) {
                setSecondaryIcon(findViewById<AppCompatImageView>(mBtnLike), R.drawable.ic_mess_like)
            }
        }
    }

    /**
     * Epoch milliseconds, passed as the time argument of every StoryItem built here.
     */
    private fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * The colour string is read with getConversationName(idCon) and parsed by
     * GradientItem.parseColors. onResume calls this before setupIcons and updateLikeIcon.
     */
    fun loadColors() {
        // A null stored colour string parses to the default blue, as the group chat's does.
        val strColor = saveMessManager.getConversationName(idCon)
        colors = GradientItem.parseColors(strColor)
    }

    /**
     * Header icons (back, call, video, information) are tinted with the last colour, and input-bar
     * icons with the first. Calling this again re-tints them after the conversation colour
     * changes.
     */
    private fun setupIcons() {
        // Initialize icons based on colors
        setPrimaryIcon(findViewById<ImageView>(mImgBackMess), R.drawable.ic_mess_back)
        setPrimaryIcon(findViewById<ImageView>(mBtnVoice), R.drawable.ic_mess_call)
        setPrimaryIcon(findViewById<ImageView>(mBtnVideo), R.drawable.ic_mess_video)
        setPrimaryIcon(findViewById<ImageView>(mBtnInformation), R.drawable.ic_informartion)
        setSecondaryIcon(findViewById<ImageView>(mBtnMenu), R.drawable.ic_mess_menu)
        setSecondaryIcon(findViewById<ImageView>(mBtnCamera), R.drawable.ic_mess_camera)
        setSecondaryIcon(findViewById<ImageView>(mBtnPhoto), R.drawable.ic_img_photo)
        setSecondaryIcon(findViewById<ImageView>(mBtnRecord), R.drawable.ic_mess_record)
        setSecondaryIcon(findViewById<ImageView>(mBtnMessSmile), R.drawable.ic_mess_emoji)
        setSecondaryIcon(findViewById<ImageView>(mBtnSend), R.drawable.ic_mess_send)
        setSecondaryIcon(findViewById<ImageView>(mBtnMore), R.drawable.ic_mess_more)
    }

    /**
     * This is the first message of a new conversation. It is messageType 10, takes its text from the
     * conversationTime of the first property row, and carries audioSeconds as it stands at that moment.
     */
    private fun addFirstMessage() {
        // Reads listProperties!![0], so the property rows must be loaded and non-empty. onResume
        // calls this only inside a listProperties let block, after loading the rows for a valid
        // idCon.
        pendingMessage = StoryItem(
            null,
            getCurrentTime(),
            null,
            10,
            idCon,
            idUser,
            0,
            audioSeconds,
            null,
            listProperties!![0].conversationTime
        )
        // The in-memory add is superseded when onResume's setupChatAdapter reloads the list from
        // the database, which by then holds the inserted row.
        listChat.add(pendingMessage!!)
        if (pendingMessage != null) {
            saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
        }
        isItemSelected = false
    }

    /**
     * Each call reloads listChat from the database (the !! throws on a null result) and builds a
     * new adapter over it. It then registers this activity for long presses. Items added in memory
     * before the call are replaced by the stored rows.
     */
    private fun setupChatAdapter() {
        listChat = saveMessManager.getMessagesByConversation(idCon)!!
        chatAdapter = MessengerAdapter(this, listChat, idCon, 0, null, conversation?.avatar)
        findViewById<GradientRecyclerView>(mRecyclerMessenger).setAdapter(chatAdapter)
        chatAdapter.setListItemListener(this)
    }


    private fun openCamera() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        var baseIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Output folder FAKE_MESS2 at the root of external storage. If mkdirs fails and the folder
        // still does not exist, no camera intent is started and nothing is shown to the user.
        var fileDir = File("${Environment.getExternalStorageDirectory()}${File.separator}${"FAKE_MESS2"}")
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        if (fileDir.exists()) {
            // The file is named from the current time in milliseconds, for example
            // 1700000000000.png, so each capture gets a new file.
            var imageFile = File(fileDir, "${System.currentTimeMillis()}.png")
            // With EXTRA_OUTPUT the camera app writes the full
            // image to this file. The absolute path goes into the companion field so that
            // onActivityResult can find the file.
            baseIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
            imageStoragePath = imageFile.absolutePath
            // The result comes back to onActivityResult under cameraRequestCode (100).
            startActivityForResult(baseIntent, cameraRequestCode)
        }
    }

    /**
     * Asks through Dexter for CAMERA and WRITE_EXTERNAL_STORAGE together. If all are granted and
     * requestCode is 1, the camera opens. If any is permanently denied, the settings dialog
     * appears. A plain denial does nothing.
     */
    private fun requestCameraPermissions(requestCode: Int) {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // report!! throws if Dexter delivers a null report.
                    if (report!!.areAllPermissionsGranted()) {
                        if (requestCode == getPermissionRequestCode()) {
                            openCamera()
                        }
                    } else if (report.isAnyPermissionPermanentlyDenied) {
                        showPermissionDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissionRequests: List<PermissionRequest>?, token: PermissionToken?) {
                    // Continues straight to the system permission prompt without showing a
                    // rationale of its own.
                    token!!.continuePermissionRequest()
                }
            })
            .check()
    }

    /**
     * The positive button sends the user to settings through PermissionHelper.openSettings. The
     * negative button only closes the dialog.
     */
    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permissions required!")
            .setMessage("Camera needs few permissions to work properly. Grant them in settings.")
            .setPositiveButton("GOTO SETTINGS") { _: DialogInterface, _: Int ->
                PermissionHelper.openSettings(this)
            }
            .setNegativeButton("CANCEL", DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                // No-op
            })
            .show()
    }

    /**
     * Each of these views is routed to onClick, which tells them apart by view id.
     */
    private fun setupEditButtons() {
        val listener = this@MessengerActivity
        findViewById<RelativeLayout>(mImgEdit).setOnClickListener(listener)
        findViewById<RelativeLayout>(mImgDelete).setOnClickListener(listener)
        findViewById<RelativeLayout>(mImgSeen).setOnClickListener(listener)
        findViewById<LinearLayout>(mLnCancel).setOnClickListener(listener)
        findViewById<ImageClickAnimView>(mImgBackMess).setOnClickListener(listener)
    }

    /**
     * mutate() gives this drawable instance its own state, so setTint changes only the copy that is
     * then set on the view.
     */
    private fun getTintedDrawable(id: Int, color: Int): Drawable {
        val drawable = ContextCompat.getDrawable(this, id)!!.mutate()
        // Applies the tint to the mutated copy only.
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    private fun setupRecordButton() {
        // Clearing isReplacingAudio makes onMessage offer a new audio message. "00" is passed
        // here, while the edit path passes the selected message's stored audioSeconds instead.
        findViewById<ImageClickAnimView>(mBtnRecord).setOnClickListener {
            isReplacingAudio = false
            AudioDialog(this@MessengerActivity, R.style.DialogCustomTheme, this@MessengerActivity, "00").show()
        }
    }

    private fun setupCallButtons() {
        // The video button opens CallGroupActivity. The voice button shows only a toast.
        findViewById<ImageClickAnimView>(mBtnVideo).setOnClickListener {
            val intent = Intent(this@MessengerActivity, CallGroupActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageClickAnimView>(mBtnVoice).setOnClickListener {
            Toast.makeText(this@MessengerActivity, "No function", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupCameraButton() {
        findViewById<ImageClickAnimView>(mBtnCamera).setOnClickListener {
            // With permissions already held, the camera opens at once. Otherwise the request uses
            // code 1, so a full grant then opens the camera.
            if (PermissionHelper.hasPermissions(applicationContext)) {
                openCamera()
            } else {
                requestCameraPermissions(getPermissionRequestCode())
            }
        }
    }

    private fun setupPhotoButton() {
        findViewById<ImageClickAnimView>(mBtnPhoto).setOnClickListener {
            val intent = Intent(this@MessengerActivity, GalleryActivity::class.java)
            // TYPE 2 is passed to the gallery, and this activity finishes. onResume offers a
            // PATH_FILE image only while KEY_INTENT_ACTIVITY reads 2, and this click stores -1.
            intent.putExtra("TYPE", 2)
            AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, -1, this@MessengerActivity)
            startActivity(intent)
            finish()
        }
    }

    private fun setupLikeButton() {
        findViewById<AppCompatImageView>(mBtnLike).setOnClickListener {
            // Opens the sender picker in like mode (type 4).
            showOptionsMenu(4, "")
        }
    }

    private fun setupSettingsButton() {
        findViewById<ImageClickAnimView>(mBtnInformation).setOnClickListener {
            // Passes the conversation key, avatar, name, user key and active status to the
            // settings screen. onResume re-reads them from the database when this activity
            // returns.
            val intent = Intent(this@MessengerActivity, SettingSingleActivity::class.java)
            intent.putExtra("ID_CON", idCon)
            intent.putExtra(AppPreferences.KEY_SAVE_AVATAR, conversation?.avatar)
            intent.putExtra("NAME_CON", conversation?.name)
            intent.putExtra("ID_USER", idUser)
            intent.putExtra("ACTIVE_STATUS", activeStatus)
            startActivity(intent)
        }
    }

    private fun setupMenuButton() {
        findViewById<ImageClickAnimView>(mBtnMenu).setOnClickListener {
            // Opens InforActivity with no extras.
            val intent = Intent(this@MessengerActivity, InforActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setupMoreButton() {
        // Restores the collapsed input bar, caps the text at one line, then fixes like versus send
        // from the current text. This order matters because showInputMode forces like visible.
        findViewById<AppCompatImageView>(mBtnMore).setOnClickListener {
            showInputMode()
            updateEditLines()
            updateSendButtonState()
        }
    }

    private fun showInputMode() {
        // Sets like visible and send gone no matter what text is present. Callers correct this
        // afterwards with updateSendButtonState.
        findViewById<AppCompatImageView>(mBtnMore).visibility = View.GONE
        findViewById<RelativeLayout>(hidenLayout).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(mBtnLike).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(mBtnSend).visibility = View.GONE
    }

    private fun updateEditLines() {
        val hiddenLayout = findViewById<RelativeLayout>(hidenLayout)
        val editText = findViewById<EditText>(mEditText)
        // One line while the extra buttons (hidenLayout) are visible, six while they are hidden
        // and the field has the row to itself.
        editText.maxLines = if (hiddenLayout.visibility == View.VISIBLE) 1 else 6
    }


    /**
     * The send button has two modes. While the inline edit row (mLayoutEdit) is visible, it saves
     * an edit to the selected message. Otherwise it opens the sender picker for a new text
     * message.
     */
    private fun setupSendButton() {
        findViewById<AppCompatImageView>(mBtnSend).setOnClickListener {
            val container = findViewById<ConstraintLayout>(mLayoutEdit)
            if (container != null && container.visibility == View.VISIBLE) {
                // Guards the write when position is still -1 or the list has shrunk since the long
                // press.
                if (position in 0 until listChat.size) {
                    val item = listChat[position]
                    val messageText = findViewById<EditText>(mEditText_1).text.toString()
                    // Whitespace-only edits are ignored and the edit row stays open. Text like "
                    // hi " is stored as "hi".
                    if (messageText.trim() != "") {
                        item.text = findViewById<EditText>(mEditText_1).text.toString().trim()
                        // updateMessageContent writes the new text, and notifyItemChanged redraws
                        // only that row.
                        saveMessManager.updateMessageContent(item)
                        chatAdapter.notifyItemChanged(position)
                        // Puts back the normal input bar, the same layout the mBtnEdit cancel
                        // listener in onClick restores.
                        findViewById<RelativeLayout>(hidenLayout)?.visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(mBtnSend)?.visibility = View.GONE
                        findViewById<AppCompatImageView>(mBtnEdit)?.visibility = View.GONE
                        findViewById<ConstraintLayout>(mLayoutEdit)?.visibility = View.GONE
                        findViewById<ConstraintLayout>(mEditTextLayout)?.visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(mBtnMore)?.visibility = View.GONE
                        findViewById<AppCompatImageView>(mBtnMessSmile)?.visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(mBtnLike)?.visibility = View.VISIBLE
                        hideKeyboard(findViewById<AppCompatImageView>(mBtnSend))
                    }
                }
            } else if (!isItemSelected || listChat != null) {
                showOptionsMenu(1, "")
            }
        }
    }

    /**
     * typeMessage selects what the two avatars create. 1 is text, 2 is an image from mImageDraw, 3
     * only refreshes, 4 is a like, and 5 is audio from audioSeconds. In every case floatMe and
     * floatFaker produce different messageType values.
     */
    private fun showOptionsMenu(typeMessage: Int, mImageDraw: String) {
        // The popup holds two avatars. floatFaker shows the conversation's avatar and floatMe the
        // user's saved avatar.
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_menu_double_circle, null)

        if (SDK_INT >= KITKAT) {
            // Animates the layout changes that follow in layoutMessenger, on KITKAT and later.
            TransitionManager.beginDelayedTransition(findViewById<RelativeLayout>(layoutMessenger))
        }

        @Suppress("DEPRECATION")
        val popupDialog = Dialog(this)
        // The transparent window background leaves only the two avatars visible over the chat.
        popupDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupDialog.setContentView(popupView)
        popupDialog.setCancelable(true)
        Glide.with(this).load(conversation?.avatar).placeholder(R.drawable.ic_avata).into(popupView.findViewById<CircleImageView>(floatFaker))
        val myAvatar = AppPreferences.loadString(AppPreferences.KEY_SAVE_AVATAR, this)
        // With no saved avatar, floatMe keeps the image from its layout.
        if(myAvatar != null)
        Glide.with(this).load(myAvatar).placeholder(R.drawable.ic_avata).into(popupView.findViewById<CircleImageView>(floatMe))

        when (typeMessage) {
            1 -> {
                // A tap on the popup outside the avatars closes it without creating anything.
                popupView.setOnClickListener { popupDialog.dismiss() }

                // floatMe stores messageType 2 and floatFaker stores 1 for the same trimmed input
                // text.
                popupView.findViewById<CircleImageView>(floatMe).setOnClickListener {
                    // The text is read when the avatar is tapped, not when the menu opened, and
                    // the input is cleared after the item is built.
                    pendingMessage = StoryItem(
                        findViewById<EditText>(mEditText).text.toString().trim(),
                        getCurrentTime(),
                        null,
                        2,
                        idCon,
                        idUser,
                        -1,
                        null,
                        null,
                        null
                    )
                    listChat.add(pendingMessage!!)
                    findViewById<EditText>(mEditText).setText("")
                    popupDialog.dismiss()
                    if (pendingMessage != null) {
                        saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                    }
                    // The rebuild reloads from the database, so the list now includes the inserted
                    // row. The scroll then targets its last item.
                    setupChatAdapter()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)
                }
                popupView.findViewById<CircleImageView>(floatFaker).setOnClickListener {
                    pendingMessage = StoryItem(
                        findViewById<EditText>(mEditText).text.toString().trim(),
                        getCurrentTime(),
                        null,
                        1,
                        idCon,
                        idUser,
                        -1,
                        null,
                        null,
                        null
                    )
                    listChat.add(pendingMessage!!)
                    findViewById<EditText>(mEditText).setText("")
                    popupDialog.dismiss()
                    if (pendingMessage != null) {
                        saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                    }
                    setupChatAdapter()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)

                }
                // The reset happens when the menu opens, not when an avatar is tapped.
                isItemSelected = false
            }
            2 -> {
                popupView.setOnClickListener { popupDialog.dismiss() }
                // mImageDraw is the camera file path or the gallery PATH_FILE value. It is stored
                // as the item's image argument, with messageType 3 for floatMe and 4 for
                // floatFaker.
                popupView.findViewById<CircleImageView>(floatMe).setOnClickListener {
                    pendingMessage = StoryItem(
                        null,
                        getCurrentTime(),
                        mImageDraw,
                        3,
                        idCon,
                        idUser,
                        -1,
                        null,
                        null,
                        null
                    )
                    listChat.add(pendingMessage!!)
                    if (pendingMessage != null) {
                        saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                    }
                    setupChatAdapter()
                    popupDialog.dismiss()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)
                }
                popupView.findViewById<CircleImageView>(floatFaker).setOnClickListener {
                    pendingMessage = StoryItem(
                        null,
                        getCurrentTime(),
                        mImageDraw,
                        4,
                        idCon,
                        idUser,
                        -1,
                        null,
                        null,
                        null
                    )
                    listChat.add(pendingMessage!!)
                    if (pendingMessage != null) {
                        saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                    }
                    setupChatAdapter()
                    popupDialog.dismiss()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)

                }
                isItemSelected = false
            }
            3 -> {
                // No message is created. Either avatar only redraws the list, scrolls to the end
                // and resets KEY_INTENT_ACTIVITY to -1.
                popupView.setOnClickListener { popupDialog.dismiss() }
                popupView.findViewById<CircleImageView>(floatMe).setOnClickListener {
                    chatAdapter.notifyDataSetChanged()
                    popupDialog.dismiss()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)
                    AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, -1, this)
                }
                popupView.findViewById<CircleImageView>(floatFaker).setOnClickListener {
                    chatAdapter.notifyDataSetChanged()
                    popupDialog.dismiss()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)
                    AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, -1, this)
                }
                isItemSelected = false
            }
            4 -> {
                // The like icon comes from the likeIcon field of the first property row of the
                // conversation.
                val likeIconResId = saveMessManager.getConversationsById(idCon)[0].likeIcon

                popupView.setOnClickListener { popupDialog.dismiss() }
                popupView.findViewById<CircleImageView>(floatMe).setOnClickListener {
                    // A likeIconResId of -1 means none was set, and the message is stored with 0 instead.
                    if (likeIconResId != -1) {
                        // messageType 7 is stored for floatMe and 8 for floatFaker. The like icon
                        // goes into the seventh argument.
                        pendingMessage = StoryItem(
                            null,
                            getCurrentTime(),
                            null,
                            7,
                            idCon,
                            idUser,
                            likeIconResId,
                            null,
                            null,
                            null
                        )
                    } else {
                        pendingMessage = StoryItem(
                            null,
                            getCurrentTime(),
                            null,
                            7,
                            idCon,
                            idUser,
                            0,
                            null,
                            null,
                            null
                        )
                    }
                    // Here the scroll runs before the insert and the rebuild, unlike the text and
                    // image branches.
                    listChat.add(pendingMessage!!)
                    popupDialog.dismiss()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)
                    if (pendingMessage != null) {
                        saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                    }
                    setupChatAdapter()
                }
                popupView.findViewById<CircleImageView>(floatFaker).setOnClickListener {
                    if (likeIconResId != -1) {
                        pendingMessage = StoryItem(
                            null,
                            getCurrentTime(),
                            null,
                            8,
                            idCon,
                            idUser,
                            likeIconResId,
                            null,
                            null,
                            null
                        )
                    } else {
                        pendingMessage = StoryItem(
                            null,
                            getCurrentTime(),
                            null,
                            8,
                            idCon,
                            idUser,
                            0,
                            null,
                            null,
                            null
                        )
                    }
                    listChat.add(pendingMessage!!)
                    popupDialog.dismiss()
                    findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)
                    if (pendingMessage != null) {
                        saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                    }
                    setupChatAdapter()
                }
                isItemSelected = false
            }
            5 -> {
                popupView.setOnClickListener { popupDialog.dismiss() }
                popupView.findViewById<CircleImageView>(floatMe).setOnClickListener {
                    // The menu does nothing until a voice-note length has been delivered
                    // through onMessage.
                    if (audioSeconds != null) {
                        // messageType 5 is stored for floatMe and 6 for floatFaker, with the
                        // current audioSeconds.
                        pendingMessage = StoryItem(
                            null,
                            getCurrentTime(),
                            null,
                            5,
                            idCon,
                            idUser,
                            0,
                            audioSeconds,
                            null,
                            null
                        )
                        listChat.add(pendingMessage!!)
                        popupDialog.dismiss()
                        if (pendingMessage != null) {
                            saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                        }
                        findViewById<GradientRecyclerView>(mRecyclerMessenger).scrollToPosition(findViewById<GradientRecyclerView>(mRecyclerMessenger).adapter!!.itemCount - 1)
                        // Reloads explicitly when idCon is set, and setupChatAdapter then reloads
                        // again.
                        if (idCon != -1) {
                            listChat = saveMessManager.getMessagesByConversation(idCon)!!
                        }
                        setupChatAdapter()
                        // In this mode the selection flag is cleared only after an item is
                        // created, not when the menu opens.
                        isItemSelected = false
                    }
                }
                popupView.findViewById<CircleImageView>(floatFaker).setOnClickListener {
                    if (audioSeconds != null) {
                        pendingMessage = StoryItem(
                            null,
                            getCurrentTime(),
                            null,
                            6,
                            idCon,
                            idUser,
                            0,
                            audioSeconds,
                            null,
                            null
                        )
                        listChat.add(pendingMessage!!)
                        popupDialog.dismiss()
                        if (pendingMessage != null) {
                            saveMessManager.insertMessage(pendingMessage!!, idCon, idUser)
                        }
                        findViewById<GradientRecyclerView>(mRecyclerMessenger)
                            .scrollToPosition(
                                findViewById<GradientRecyclerView>(mRecyclerMessenger)
                                    .adapter!!.itemCount - 1
                            )
                        if (idCon != -1) {
                            listChat =
                                saveMessManager.getMessagesByConversation(idCon)!!
                        }
                        setupChatAdapter()
                        isItemSelected = false
                    }
                }
            }
        }
        // The keyboard is hidden before the dialog shows, so it does not cover the avatars.
        hideKeyboard(findViewById<RelativeLayout>(layoutMessenger))
        popupDialog.show()

    }

    /**
     * Steps run in this order: conversation and avatar, any pending image replacement, any gallery
     * file, active status, messages and properties with story ring and colours, header text, like
     * icon, one-time first message and background, and finally the adapter rebuild.
     */
    override fun onResume() {
        super.onResume()
        val list = saveMessManager.getConversationsById(idCon)
        if (list != null && list.isNotEmpty()) {
            conversation = list[0]
        }

        // Uses the conversation loaded just above, so a changed avatar appears on each resume.
        refreshAvatar()

        // A stored replacement image URL is written onto the message at position, the one last
        // long-pressed, and then persisted and cleared, so a later resume does not write it again.
        // It is skipped when the preference is null or the list is empty.
        AppPreferences.loadString(AppPreferences.KEY_CHANGE_IMAGE_MESS, this)
            ?.takeIf { listChat.isNotEmpty() }
            ?.let { listChat[position].imagePath = it

                // Indexes listChat with position, which a long press must have set. The image-edit
                // path in onClick launches the gallery only after one.
                saveMessManager.updateMessageUrlImage(listChat[position])
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_IMAGE_MESS, null)
            }

        intent?.apply {
            // PATH_FILE is read from the intent that started this activity.
            filePath = getStringExtra("PATH_FILE")
            if (filePath != null) {
                // The extra is cleared on the intent itself, so a later resume will not offer the
                // same file again.
                putExtra("PATH_FILE", null as String?)
                // Effectively requires KEY_INTENT_ACTIVITY to equal 2. A stored 2 opens the image
                // menu with filePath, while -1 or any other value drops the file, since PATH_FILE
                // was already cleared.
                if(AppPreferences.loadInt(AppPreferences.KEY_INTENT_ACTIVITY, this@MessengerActivity) != -1 && AppPreferences.loadInt(AppPreferences.KEY_INTENT_ACTIVITY, this@MessengerActivity) == 2)
                showOptionsMenu(2, filePath!!)
            }
        }

        // activeStatus of the first user-property row is used as the active status.
        if (idUser != -1) {
            // Indexing [0] throws if the user has no rows.
            activeStatus = saveMessManager.getUsersById(idUser)[0].activeStatus
        }


        if (idCon != -1) {
            // Reloads messages and properties on every resume, so changes made on the settings
            // screen show up.
            listChat = saveMessManager.getMessagesByConversation(idCon)!!
            listProperties = saveMessManager.getConversationsById(idCon)
            when {
                // When hasStory is 1 the story ring is shown. With seenStory 0 it keeps its layout
                // image, otherwise it switches to the gray circle. Any other hasStory hides it.
                listProperties!![0].hasStory == 1 && listProperties!![0].seenStory == 0 -> {
                    findViewById<ImageView>(mImgStory).visibility = View.VISIBLE
                }
                listProperties!![0].hasStory == 1 -> {
                    findViewById<ImageView>(mImgStory).visibility = View.VISIBLE
                    findViewById<ImageView>(mImgStory).setImageResource(R.drawable.custom_circle_gray)
                }
                else -> {
                    findViewById<ImageView>(mImgStory).visibility = View.GONE
                }
            }
            // Colours must be parsed before the icons are tinted with them.
            loadColors()
            setupIcons()
        }

        // Name
        val name = conversation?.name
        // Whitespace-only names count as empty. A name of "  " shows the fallback.
        if (name != null && name.trim() != "") {
            findViewById<TextView>(mTxtNameF).text = name
        } else {
            findViewById<TextView>(mTxtNameF).text = "My Class"
        }
        // A null or non-zero activeStatus shows the active dot. Only 0 shows the "Active ... ago"
        // text built from the conversation lastTime.
        if (activeStatus == null || activeStatus != 0) {
            findViewById<AppCompatImageView>(mImgActive).visibility = View.VISIBLE
            findViewById<TextView>(mTxtActiveTime).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(mImgActive).visibility = View.GONE
            findViewById<TextView>(mTxtActiveTime).visibility = View.VISIBLE
            // listProperties is loaded above only when idCon is not -1.
            val lastTime = listProperties!![0].lastTime
            if (lastTime != null) {
                when {
                    // LastTime parsing, worked through. "0:15" splits on "0:" into ["", "15"], giving
                    // "Active 15m ago". A lastTime containing "1:00" takes its part before the first
                    // colon, so "1:00" gives "Active 1h ago". The "0:" branch is tested first.
                    lastTime.contains("0:") -> {
                        val minutes = lastTime.split("0:")[1]
                        findViewById<TextView>(mTxtActiveTime).text = "Active ${minutes}m ago"
                    }
                    lastTime.contains("1:00") -> {
                        val hours = lastTime.split(":")[0]
                        findViewById<TextView>(mTxtActiveTime).text = "Active ${hours}h ago"
                    }
                }
            } else {
                findViewById<TextView>(mTxtActiveTime).visibility = View.GONE
            }
            // This runs after the branches above, so a lastTime containing "0:00" always ends with
            // the time text hidden, even though the minutes branch already set "Active 00m ago".
            if (lastTime != null && lastTime.contains("0:00")) {
                findViewById<TextView>(mTxtActiveTime).visibility = View.GONE
            }
        }
        // Runs after loadColors because the ic_emoji_like case tints with colors.
        updateLikeIcon()

        // A firstMessageAdded of 0 on the first property row triggers the one-time first message.
        // updateCheckAddCon(1, idCon) is then stored so that later resumes skip it.
        listProperties?.let { propertiesList ->
            if (propertiesList[0].firstMessageAdded == 0) {
                // Inserts the first message, then sets the flag so that later resumes skip it.
                addFirstMessage()
                saveMessManager.updateCheckAddCon(1, idCon)
            }
            val propertyRow = listProperties!![0]
            // The chat background gradient is built from the colour string in the color field of the
            // first property row.
            val gradientDrawable = GradientItem.createGradientDrawable(GradientItem.parseColors(propertyRow.color))
            // The background gradient comes from the color field, while loadColors reads the icon
            // tints through getConversationName.
            findViewById<GradientRecyclerView>(mRecyclerMessenger).setBackgroundGradient(gradientDrawable)
        }
        // The final rebuild picks up the first message and any image or seen updates written
        // above.
        setupChatAdapter()
    }

    override fun onPause() {
        super.onPause()
        // Dismisses any open popup so it does not outlive the paused window.
        popupWindow?.dismiss()
        popupWindow = null
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // mRlItem is the long-press action menu that most branches close.
        val popupLayout = findViewById<LinearLayout>(mRlItem)

        when (id) {
            mImgEdit -> {
                // messageType pairs select the edit action: 1 or 2 edits text inline, 3 or 4
                // replaces an image through the gallery, and 5 or 6 re-records audio.
                if (listChat[position].messageType == 1 || listChat[position].messageType == 2) {
                    // Inline editing opens only when the pressed message had text to copy. A
                    // message with null text leaves the menu as it is.
                    if (copiedText != null) {
                        popupLayout.visibility = View.GONE
                        findViewById<RelativeLayout>(hidenLayout).visibility = View.GONE
                        findViewById<AppCompatImageView>(mBtnSend).visibility = View.VISIBLE
                        updateEditLines()
                        findViewById<AppCompatImageView>(mBtnEdit).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(mLayoutEdit).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(mEditTextLayout).visibility = View.GONE
                        findViewById<AppCompatImageView>(mBtnMore).visibility = View.GONE
                        findViewById<AppCompatImageView>(mBtnMessSmile).visibility = View.GONE
                        findViewById<AppCompatImageView>(mBtnLike).visibility = View.GONE
                        // This listener cancels inline editing without saving and restores the
                        // same input bar that a saved edit restores.
                        findViewById<AppCompatImageView>(mBtnEdit).setOnClickListener {
                            findViewById<RelativeLayout>(hidenLayout)?.visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(mBtnSend)?.visibility = View.GONE
                            findViewById<AppCompatImageView>(mBtnEdit)?.visibility = View.GONE
                            findViewById<ConstraintLayout>(mLayoutEdit)?.visibility = View.GONE
                            findViewById<ConstraintLayout>(mEditTextLayout)?.visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(mBtnMore)?.visibility = View.GONE
                            findViewById<AppCompatImageView>(mBtnMessSmile)?.visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(mBtnLike)?.visibility = View.VISIBLE
                        }
                        // Pre-fills the edit field with the pressed message's text so the user
                        // edits it in place.
                        findViewById<EditText>(R.id.mEditText_1).setText(Editable.Factory.getInstance().newEditable(copiedText))
                    }
                } else if (listChat[position].messageType == 3 || listChat[position].messageType == 4) {
                    popupLayout.visibility = View.GONE
                    // TYPE 21 opens the gallery for replacing an image. onResume writes any stored
                    // KEY_CHANGE_IMAGE_MESS value onto the message at position.
                    val intent = Intent(this, GalleryActivity::class.java)
                    intent.putExtra("TYPE", 21)
                    AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, -1, this)
                    startActivity(intent)
                } else if (listChat[position].messageType == 5 || listChat[position].messageType == 6) {
                    isReplacingAudio = true
                    // audioSeconds!! throws if the audio message has no stored length. The current
                    // length is passed in so the dialog starts from it.
                    AudioDialog(this, R.style.DialogCustomTheme, this, listChat[position].audioSeconds!!).show()
                }
            }
            mImgDelete -> {
                popupLayout.visibility = View.GONE
                // The dialog reports confirmation to onDone, which deletes listChat[position].
                ConfirmDeleteDialog(this@MessengerActivity, R.style.DialogCustomTheme, this@MessengerActivity).show()
            }
            mImgSeen -> {
                popupLayout.visibility = View.GONE
                isItemSelected = false
                // This toggles the seen marker. A message with no seenBy is saved with the user
                // id as seenBy, and one with a seenBy is saved with none. onItemLongClick
                // colours the seen icon by the same null test.
                if (listChat[position].seenBy == null) {
                    pendingMessage = StoryItem(
                        null,
                        getCurrentTime(),
                        null,
                        2,
                        idCon,
                        idUser,
                        -1,
                        null,
                        idUser.toString(),
                        null
                    )
                } else {
                    pendingMessage = StoryItem(
                        null,
                        getCurrentTime(),
                        null,
                        2,
                        idCon,
                        idUser,
                        -1,
                        null,
                        null,
                        null
                    )
                }
                // The new item takes the selected message's messageId, the same key deleteMessage
                // uses. Only that row's seen marker (idUserSeen) is written from it.
                pendingMessage?.messageId = listChat[position].messageId
                saveMessManager.updateMessageSeenUser(pendingMessage!!)
                // Reloads after the seen update, then writes the reloaded item at the same
                // position back through updateMessageContent.
                listChat = saveMessManager.getMessagesByConversation(idCon)!!
                saveMessManager.updateMessageContent(listChat[position])
                // Rebuilds the adapter over the reloaded list, then redraws it.
                setupChatAdapter()
                chatAdapter.notifyDataSetChanged()
            }
            mBtnEdit -> {
                // Closes the action menu and redraws, without changing any data.
                isItemSelected = false
                popupLayout.visibility = View.GONE
                chatAdapter.notifyDataSetChanged()
            }
            mImgBackMess -> {
                onBackPressed()
            }
            mLnCancel -> {
                // Hides only the menu. position and isItemSelected are left as they were.
                popupLayout.visibility = View.GONE
            }
        }
    }
    override fun onDone() {
        // messageId is used as the row key for deletion. The in-memory item is then removed so the
        // list matches without a reload.
        saveMessManager.deleteMessage(listChat[position].messageId)
        // remove is given the item object and drops its first equal element from the in-memory
        // list.
        listChat.remove(listChat[position])
        chatAdapter.notifyDataSetChanged()
        isItemSelected = false
    }

    override fun onItemLongClick(itemPosition: Int, viewType: Int, senderType: Int) {
        // Opens the action menu with the edit row shown and the friend row hidden, for the pressed
        // item.
        findViewById<LinearLayout>(mRlItem).visibility = View.VISIBLE

        findViewById<LinearLayout>(mRlEdit).visibility = View.VISIBLE
        // Every later edit, delete, seen or audio action works on this index.
        position = itemPosition
        // A non-null seenBy means the message counts as seen, and the menu shows the highlighted
        // seen icon.
        if (listChat[itemPosition].seenBy != null) {
            findViewById<AppCompatImageView>(mImgIcon).setImageResource(R.drawable.ic_icon_seen)
            findViewById<TextView>(mTxtSeen).setTextColor(ActivityCompat.getColor(this, R.color.colorTabLayout))
        } else {
            findViewById<AppCompatImageView>(mImgIcon).setImageResource(R.drawable.ic_mess_seen)
            findViewById<TextView>(mTxtSeen).setTextColor(ActivityCompat.getColor(this, R.color.colorGray))
        }
        findViewById<LinearLayout>(mRlFriend).visibility = View.GONE
        // May be null for image, like or audio messages, and that stops the text-edit branch.
        copiedText = listChat[itemPosition].text
        isItemSelected = true
        // Hides the keyboard so the action menu is not covered.
        hideKeyboard(findViewById<RelativeLayout>(layoutMessenger))
    }


    /**
     * This receives the length entered for a voice note. Without the flag it offers a new audio
     * message. With it, it overwrites audioSeconds of the selected message, provided one has been
     * pressed.
     */
    override fun onMessage(message: String?) {
        // Stored before branching, so the type 5 avatars and the replacement below both read the
        // new value.
        this.audioSeconds = message
        if (!isReplacingAudio) {
            showOptionsMenu(5, "")
        } else {
            // Closes the action menu before writing the new length.
            findViewById<LinearLayout>(mRlItem).visibility = View.GONE
            if (position != -1) {
                listChat[position].audioSeconds = audioSeconds
                // Persists the new length, then rebuilds and redraws so the row shows it.
                saveMessManager.updateMessageAudio(listChat[position])
                setupChatAdapter()
                chatAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Success is judged by whether the output file exists. resultCode and data are not read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == cameraRequestCode){
            if (File(imageStoragePath).exists()) {
                // Offers the captured photo as an image message from either side.
                showOptionsMenu(2, imageStoragePath)
            }
        }
    }

    override fun onBackPressed() {
        // The first back press closes an open action menu and redraws the list. The next one
        // finishes the activity.
        if (findViewById<LinearLayout>(mRlItem).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(mRlItem).visibility = View.GONE
            chatAdapter.notifyDataSetChanged()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger)

        // finish() does not return early, so the setup below still runs on a device without a
        // camera.
        if (!PermissionHelper.hasCamera(applicationContext)) {
            Toast.makeText(applicationContext,
                "Sorry! Your device doesn't support camera",
                Toast.LENGTH_LONG)
                .show()
            finish()
        }
        // The data manager has to exist before onResume reads any conversation data.
        saveMessManager = ChatDataManager(this)
        idUser = AppPreferences.loadInt(AppPreferences.KEY_ID_USER, this)
        idCon = AppPreferences.loadInt(AppPreferences.KEY_ID_CON, this)
        // The action menu starts hidden until a long press opens it.
        findViewById<LinearLayout>(mRlItem).visibility = View.GONE
        setupSendButton()
        setupMessageTextWatcher()
        setupRecordButton()
        setupCallButtons()
        setupLikeButton()
        setupSettingsButton()
        setupPhotoButton()
        setupMoreButton()
        setupEditButtons()
        setupMenuButton()
        setupCameraButton()
        // restore the saved image path
        restoreImagePath(savedInstanceState)

    }

    private fun setupMessageTextWatcher() {
        // Both beforeTextChanged and onTextChanged call the same handler. The first receives the
        // old text and the second the new text.
        findViewById<EditText>(mEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                onMessageTextChanged(s)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onMessageTextChanged(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun onMessageTextChanged(s: CharSequence?) {
        // The like versus send choice reads the EditText's current text, not s.
        if (s != "") {
            // While typing, the more button shows and the extra buttons (hidenLayout) hide.
            // updateEditLines then allows six lines.
            findViewById<AppCompatImageView>(mBtnMore).visibility = View.VISIBLE
            findViewById<RelativeLayout>(hidenLayout).visibility = View.GONE
            if (findViewById<EditText>(mEditText).text.toString().trim() == "") {
                findViewById<AppCompatImageView>(mBtnLike).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(mBtnSend).visibility = View.GONE
            } else {
                findViewById<AppCompatImageView>(mBtnLike).visibility = View.GONE
                findViewById<AppCompatImageView>(mBtnSend).visibility = View.VISIBLE
            }
            updateEditLines()
        }
    }



    /**
     * The framework calls this before it may kill the process, for example while the camera app is
     * open. It stores the camera output path under IMAGE_STORAGE_PATH so that
     * onRestoreInstanceState and restoreImagePath can read it back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The path is written even when empty, so the key is always present in a saved bundle.
        outState.putString(IMAGE_STORAGE_PATH, imageStoragePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        val value = savedInstanceState?.getString(IMAGE_STORAGE_PATH)
        // The stored path is overwritten only when the bundle holds a non-null value.
        if (value != null) {
            imageStoragePath = value
        }
    }

    /**
     * Called from onCreate, so the path is restored there as well as in onRestoreInstanceState.
     */
    private fun restoreImagePath(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            if (it.containsKey(IMAGE_STORAGE_PATH)) {
                // A missing value yields null through the default argument.
                imageStoragePath = it.getString(IMAGE_STORAGE_PATH, null)
                if (!TextUtils.isEmpty(imageStoragePath)) {
                    // The extension is taken from the first dot anywhere in the path.
                    // "/x/1700000000000.png" gives ".png", but "/a.b/1.png" gives ".b/1.png".
                    val extension =
                        imageStoragePath.substring(imageStoragePath.indexOf("."))
                    if (extension == "." + imageExtension) {
                    }
                }
            }
        }
    }

    /**
     * Any view attached to this window supplies a usable token, so callers pass whichever view is
     * at hand.
     */
    private fun hideKeyboard(view: View) {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * With no conversation loaded, the avatar keeps whatever image it had.
     */
    private fun refreshAvatar() {
        if (conversation != null) {
            loadAvatar(conversation!!.avatar)
        }
    }

}
