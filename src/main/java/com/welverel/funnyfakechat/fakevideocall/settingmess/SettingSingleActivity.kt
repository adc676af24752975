/*
 * Lets the user edit one stored conversation's settings: name, colour, like emoji, conversation
 * time, active status with last time, and avatar. It writes them back through ChatDataManager.
 * onCreate reads ids from the intent, loads the conversation's rows and fills the views from index
 * 0. The dialogs and the gallery report back through the callback methods, which stage changes in
 * conversationItem and a few pending fields. Nothing is written until Save passes the name-length
 * check; saveConversation then issues the update calls in order and finishes. onCreate and
 * saveConversation both read listProperties[0], so the stored row has to exist.
 */
package com.welverel.funnyfakechat.fakevideocall.settingmess

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.callback.MessageCallback
import com.welverel.funnyfakechat.fakevideocall.callback.TextCallback
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.CreateConversationDialog
import com.welverel.funnyfakechat.fakevideocall.dialogs.SetLastTimeDialog
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView
import com.welverel.funnyfakechat.fakevideocall.utils.ImageHelper
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import com.welverel.funnyfakechat.fakevideocall.view.GradientItem
import com.welverel.funnyfakechat.fakevideocall.view.ColorPickerDialog

/**
 * The activity is its own click listener and is passed as the callback to every dialog it opens.
 * Their results arrive in onColorSelected, onEmojiSelected, onText and onMessage.
 */
class SettingSingleActivity : AppCompatActivity(), View.OnClickListener, TextCallback,
    MessageCallback,
    ItemSelectionListener {

    /**
     * Passed to startActivityForResult for the gallery and checked in onActivityResult, so only
     * that result replaces the avatar.
     */
    private val requestCode = 1997

    /**
     * Rows returned for conversationId. Only the first element is ever read.
     */
    private var listProperties: ArrayList<SettingsData>? = null

    private lateinit var saveMessManager: ChatDataManager
    private var userId: Int? = null
    private var conversationId: Int = -1
    private var colorDialog: ColorPickerDialog? = null
    private var strColor: String? = null
    private var emojiId: Int? = -1
    /**
     * Staging object for the save. Callbacks and saveConversation fill its fields, then it is
     * handed to the ChatDataManager update calls.
     */
    private var conversationItem = SettingsData()
    /**
     * Tint palette built from strColor. It is lateinit, so parseColors must run before any
     * applyColorTint call; onCreate calls it before its own tint.
     */
    private lateinit var colors: IntArray

    private var audioTime: String? = null
    private var seconds: Int? = -1
    /**
     * Stored last time, given to SetLastTimeDialog as its start value. It is set only in onCreate,
     * so later picks in onMessage do not change it.
     */
    private var timeText: String? = null
    private var activeStatus: Int? = null
    private var originalName: String? = null
    private var avatarPath: String? = null
    /**
     * Path picked in the gallery. It differs from avatarPath only after a pick, and
     * saveConversation compares the two before writing.
     */
    private var newAvatarPath: String? = null
    private lateinit var toastHelper: ToastHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_mess)

        saveMessManager = ChatDataManager(this)
        toastHelper = ToastHelper.getInstance(this)

        // getIntExtra returns -1 for a missing extra, so userId and activeStatus are never null
        // once this block has run.
        intent?.let { intent ->
            userId = intent.getIntExtra("ID_USER", -1)
            conversationId = intent.getIntExtra("ID_CON", -1)
            activeStatus = intent.getIntExtra("ACTIVE_STATUS", -1)

            originalName = intent.getStringExtra("NAME_CON")
            originalName?.let {
                findViewById<EditText>(R.id.mEditName).setText(it)
            }
        }

        // A missing ID_CON extra leaves conversationId at -1, and that value is queried as is.
        listProperties = saveMessManager.getConversationsById(conversationId)
        // Starts from the stored checkAddCon, so only onText's new time makes the chat add its row.
        conversationItem.firstMessageAdded = listProperties!![0].firstMessageAdded

        listProperties?.get(0)?.lastTime?.let { time ->
            timeText = time
            // The label shows the raw stored time. It reads "00" when that time is blank or only
            // spaces.
            findViewById<AppCompatTextView>(R.id.mTvTime).text =
                if (time.trim() == "") "00" else time
        }

        strColor = listProperties!![0].color
        // The stored colour feeds the preview and stays in strColor, so a save without a new pick
        // writes it back unchanged.
        showColorPreview(strColor!!)

        Log.e("COLUMN_ACTIVE_STATUS??", "$activeStatus???")

        emojiId = listProperties!![0].likeIcon
        // A stored likeIcon of -1 leaves the emoji view as the layout set it.
        handleEmojiSelection(emojiId!!)

        parseColors()
        // parseColors runs first because applyColorTint reads the palette it fills.
        if (emojiId == R.drawable.ic_emoji_like) {
            applyColorTint(findViewById(R.id.mImgEmoji), emojiId!!)
        }

        // The saved name is only logged; nothing shown on screen changes here.
        if (AppPreferences.loadString(AppPreferences.KEY_NAME_CON, this) != null) {
            val savedName = AppPreferences.loadString(AppPreferences.KEY_NAME_CON, this)
            Log.e("Your", "${findViewById<EditText>(R.id.mEditName).text?.trim()}")
            savedName?.let {
                Log.e("Your", if (it.contains("Your Story")) it else "${it}story")
            }
        }


        // An ACTIVE_STATUS of -1 (also the value when the extra is absent) leaves the switch and
        // activeStatus at their defaults. 0 means inactive and shows the last-time row. Any other
        // value means active and hides it.
        if (activeStatus == null || activeStatus != -1) {
            if (activeStatus == null || activeStatus != 0) {
                conversationItem.activeStatus = 1
                findViewById<SwitchCompat>(R.id.mSwitchAtive).isChecked = true
                findViewById<LinearLayout>(R.id.mLnLastTime).visibility = View.GONE
            } else {
                findViewById<SwitchCompat>(R.id.mSwitchAtive).isChecked = false
                findViewById<LinearLayout>(R.id.mLnLastTime).visibility = View.VISIBLE
                conversationItem.activeStatus = 0
            }
        }

        // The listeners are bound only after the initial switch state is set, so setting isChecked
        // above fires none of them.
        bindClickListeners()
        setupLabels()
        bindSwitchListener()
        bindColorAndEmojiClicks()
        bindConversationClick()
        bindLastTimeClicks()

        // This listener replaces the one set in bindSwitchListener, because a switch holds only
        // one checked-change listener. It is also the only one that updates activeStatus, so it must
        // stay the last one set.
        findViewById<SwitchCompat>(R.id.mSwitchAtive).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Setting isChecked to the state it already has does not fire the listener again,
                // because CompoundButton reports only real changes.
                findViewById<SwitchCompat>(R.id.mSwitchAtive).isChecked = true
                conversationItem.activeStatus = 1
                findViewById<LinearLayout>(R.id.mLnLastTime).visibility = View.GONE
            } else {
                findViewById<SwitchCompat>(R.id.mSwitchAtive).isChecked = false
                conversationItem.activeStatus = 0
                findViewById<LinearLayout>(R.id.mLnLastTime).visibility = View.VISIBLE
            }
        }

        // The avatar comes from a fresh query rather than from listProperties.
        loadAvatarFromDb()
    }

    override fun onClick(view: View?) {
        // A null view is ignored.
        val viewId = view?.id ?: return
        when (viewId) {
            R.id.mImageBack -> finish()

            R.id.mBtnSave -> {
                val nameInput = findViewById<EditText>(R.id.mEditName)
                val nameText = nameInput.text.toString()
                var len = nameText.trim().length
                // Save needs a trimmed name of 3 to 30 characters. For example, "  ab  " trims to
                // 2 and a 31-character name is too long; both fall through to the toast.
                if (len >= 3) {
                    val name = findViewById<EditText>(R.id.mEditName).text.toString()
                    if (name.trim().length <= 30) {
                        saveConversation()
                        return
                    }
                }
                toastHelper.show(getString(R.string.noti_text))

            }

            R.id.mImgAvatar -> {
                val mIntent: Intent = Intent(this, GalleryActivity::class.java).apply {
                    putExtra("TYPE", 8)
                }
                // The picked path comes back in onActivityResult.
                startActivityForResult(mIntent, requestCode)
            }
        }
    }

    private fun bindClickListeners() {
        findViewById<ImageClickAnimView>(R.id.mImageBack).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.mBtnSave).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.mImgAvatar).setOnClickListener(this)
    }

    private fun setupLabels() {
        // tiêu đề
        findViewById<AppCompatTextView>(R.id.mTvTitle1).setText(R.string.string_setmess)
        // nút save
        findViewById<AppCompatTextView>(R.id.mBtnSave).setTextColor(
            ContextCompat.getColor(
                applicationContext, R.color.colorSetMessSave
            )
        )

    }

    /**
     * Only toggles the last-time row; activeStatus is not touched here.
     */
    private fun bindSwitchListener() {
        findViewById<SwitchCompat>(R.id.mSwitchAtive).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (findViewById<SwitchCompat>(R.id.mSwitchAtive).isChecked == true) {
                    findViewById<LinearLayout>(R.id.mLnLastTime).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.mLnLastTime).visibility = View.VISIBLE
                }
            }
        })
    }

    private fun bindColorAndEmojiClicks() {
        // dialog type 1: color picker
        findViewById<LinearLayout>(R.id.layoutColor).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Each click creates a new dialog and keeps it in colorDialog, so the colour and
                // emoji callbacks can dismiss the one that is open.
                colorDialog = ColorPickerDialog(
                    this@SettingSingleActivity,
                    this@SettingSingleActivity,
                    1,
                    conversationId
                )
                colorDialog?.show()

            }
        })

        // dialog type 2: emoji picker
        findViewById<LinearLayout>(R.id.layoutEmoji).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                colorDialog = ColorPickerDialog(
                    this@SettingSingleActivity,
                    this@SettingSingleActivity,
                    2,
                    conversationId
                )

                colorDialog?.show()
            }
        })
    }

    private fun bindConversationClick() {
        findViewById<LinearLayout>(R.id.mLnConversation).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                var dialogText =
                    getString(R.string.string_setmessDialogConversationTime)
                // A stored conversationTime takes precedence over the default dialog title.
                if (listProperties!![0].conversationTime != null) {
                    dialogText = listProperties!![0].conversationTime
                }

                // The text entered in this dialog comes back through onText.
                val mConversationDialog = CreateConversationDialog(
                    this@SettingSingleActivity,
                    R.style.DialogCustomTheme,
                    this@SettingSingleActivity,
                    dialogText
                )
                mConversationDialog.show()

            }
        })
    }

    private fun bindLastTimeClicks() {
        findViewById<LinearLayout>(R.id.mLnLastTime).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Kotlin's toString on a null String? gives "null", so with no stored lastTime the
                // dialog receives the text "null".
                val time = timeText.toString()
                val mSetLastTimeDialog = SetLastTimeDialog(
                    this@SettingSingleActivity, time, R.style.DialogCustomTheme,
                    this@SettingSingleActivity
                )
                mSetLastTimeDialog.show()
            }
        })
        // The time label opens the same dialog as its row, with the same starting time.
        findViewById<AppCompatTextView>(R.id.mTvTime).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val time = timeText.toString()
                val mSetLastTimeDialog = SetLastTimeDialog(
                    this@SettingSingleActivity, time, R.style.DialogCustomTheme,
                    this@SettingSingleActivity
                )
                mSetLastTimeDialog.show()
            }
        })
    }

    private fun loadAvatarFromDb() {
        Log.e("SettingAvatar", "show avatar from db")
        // A null or empty result leaves avatarPath null, so no load starts and the view keeps its
        // layout image.
        val conversations = saveMessManager.getConversationsById(conversationId)

        if (conversations != null && conversations.isNotEmpty()) {
            avatarPath = conversations[0].avatar
        }

        avatarPath?.let { loadAvatar(it) }
    }

    /**
     * The colour goes into strColor, which the palette and the save both read, and into
     * conversationItem.
     */
    override fun onColorSelected(position: Int, rgb: String) {
        strColor = rgb
        conversationItem.color = rgb

        showColorPreview(rgb)


        // Only the like emoji is tinted, whether stored or newly chosen. The palette is derived
        // from strColor, so it has to be re-parsed after the colour changes and before the tint is
        // applied.
        if (emojiId == R.drawable.ic_emoji_like) {
            parseColors()
            applyColorTint(findViewById(R.id.mImgEmoji), R.drawable.ic_emoji_like)
        }

        Log.e("COLOR_GR///", "$position????$rgb")
        // Closes whichever picker dialog was opened last.
        colorDialog?.dismiss()
    }

    override fun onText(data: String?) {
        // The value is stored even when null.
        conversationItem.conversationTime = data
        // A new conversationTime resets firstMessageAdded to 0. That value is saved through updateCheckAddCon in
        // saveConversation.
        conversationItem.firstMessageAdded = 0
        Log.e("updateColorSticker", "data: $data")
    }

    @SuppressLint("SetTextI18n")
    override fun onMessage(timer: String?) {
        // toInt throws on text that is not a number, and seconds!! throws when timer is null. For
        // example, 7 shows "0:07", 25 shows "0:25" and 75 shows "1:00". The label text is what
        // saveConversation later writes as lastTime.
        seconds = timer?.toInt()
        val sec = seconds!!
        if (sec in 10..59) {
            findViewById<AppCompatTextView>(R.id.mTvTime).text = "0:$seconds"
        } else if (sec >= 10) {
            findViewById<AppCompatTextView>(R.id.mTvTime).text = "1:00"
        } else {
            findViewById<AppCompatTextView>(R.id.mTvTime).text = "0:0$seconds"
        }
    }

    /**
     * Stores the pick in emojiId and conversationItem, so a later colour change knows whether to
     * re-tint.
     */
    override fun onEmojiSelected(resourceId: Int) {
        emojiId = resourceId
        conversationItem.likeIcon = resourceId
        handleEmojiSelection(resourceId)

        if (emojiId == R.drawable.ic_emoji_like) {
            parseColors()
            applyColorTint(findViewById(R.id.mImgEmoji), R.drawable.ic_emoji_like)
        }
        colorDialog?.dismiss()
    }

    private fun applyColorTint(imageView: ImageView, drawableResId: Int) {
        // random() picks one palette entry on each call, so the like emoji's tint can differ
        // between calls when the palette has several colours. It throws on an empty palette.
        val drawable = tintedDrawable(drawableResId, colors.random())
        imageView.setImageDrawable(drawable)
    }

    private fun tintedDrawable(id: Int, color: Int): Drawable {
        // mutate gives this drawable its own state, so the tint does not reach other users of the
        // same resource. The !! throws if the resource cannot be loaded.
        val drawable = ContextCompat.getDrawable(this, id)!!.mutate()
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    private fun showColorPreview(color: String) {
        val imageView = findViewById<AppCompatImageView>(R.id.mImgColor)
        ImageHelper.instance.setColorImage(imageView, color)
    }

    private fun loadAvatar(avatarPath: String) {
        // Glide shows ic_avata while loading and crops the image to fill the view.
        Glide.with(this)
            .load(avatarPath)
            .centerCrop()
            .placeholder(R.drawable.ic_avata)
            .into(findViewById<AppCompatImageView>(R.id.mImgAvatar))
    }

    private fun handleEmojiSelection(resourceId: Int) {
        // -1 stands for no emoji, so nothing is set.
        if (resourceId != -1) {
            setEmojiImage(resourceId)
        }
    }

    private fun setEmojiImage(resourceId: Int) {
        findViewById<AppCompatImageView>(R.id.mImgEmoji).setImageResource(resourceId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the gallery request is used. The new avatar is shown now but
        // stored only when saveConversation runs.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            newAvatarPath = data?.getStringExtra(AppPreferences.KEY_PATH_AVATAR)
            Log.e("SettingAvatar", "new avatar: $newAvatarPath")
            newAvatarPath?.let {
                loadAvatar(it)
            }
        }
    }


    /**
     * Runs only after the name check in onClick. It fills conversationItem from the staged fields
     * and the stored row, runs the updates, then closes the screen.
     */
    private fun saveConversation() {


        // conversationId carries the conversation id that the update calls use to find the row.
        conversationItem.conversationId = conversationId
        // When no colour is set, the stored color is written back so it is not lost.
        strColor?.let { color ->
            conversationItem.color = color
        } ?: run {
            conversationItem.color = listProperties!![0].color
        }

        // -1 means no emoji was ever chosen, so the stored likeIcon is kept instead of writing -1
        // back.
        if (emojiId == null || emojiId != -1) {
            // A picked emoji or the stored likeIcon ends up here.
            conversationItem.likeIcon = emojiId!!
        } else {
            conversationItem.likeIcon = listProperties!![0].likeIcon
        }

        // The audioTime is copied from the stored row so the update keeps it.
        audioTime = listProperties!![0].audioTime
        audioTime?.let {
            conversationItem.audioTime = it
        }

        // The saved lastTime is whatever the time label shows, including "00" for a blank stored
        // time.
        findViewById<AppCompatTextView>(R.id.mTvTime).apply {

            // Because the label holds either the stored time or the latest onMessage text, the
            // saved lastTime follows what the user last saw.
            if (text != null) {
                conversationItem.lastTime = text.toString()
            }
        }
        val editName = findViewById<EditText>(R.id.mEditName)
        val trimmedText = editName?.text?.trim().toString()
        // The trimmed name is written to preferences on every save, whether or not it changed.
        AppPreferences.saveString(this, AppPreferences.KEY_NAME_CON, trimmedText)

        // The name is compared with the NAME_CON extra. If that extra was missing, originalName is
        // null and the name is always updated.
        if (trimmedText != originalName) {
            conversationItem.name = trimmedText
            saveMessManager.updateConversationName(conversationItem)
        }

        // activeStatus comes from the startup status block or the switch listener. It is written
        // for the user, while the other updates are keyed by conversationId.
        saveMessManager.updateConversation(conversationItem)
        saveMessManager.updateUserActiveStatus(conversationItem.activeStatus, userId!!)
        // The value written is the stored one, or 0 once onText has run.
        saveMessManager.updateCheckAddCon(conversationItem.firstMessageAdded, conversationId)

        // The avatar is written only when a gallery pick returned a path that differs from the
        // stored one.
        if (newAvatarPath != avatarPath && newAvatarPath != null) {
            saveMessManager.updateConversationAvatar(newAvatarPath!!, conversationId)
        }

        // The screen closes right after the writes, with no result set.
        finish()
    }

    private fun parseColors() {
        // Rebuilds the palette from the current strColor, so it has to be called again after each
        // colour change.
        colors = GradientItem.parseColors(strColor)
    }
}
