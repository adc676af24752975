/*
 * Edits an existing group conversation. onResume reads the conversation id from the launching
 * intent and loads its stored settings through ChatDataManager. It then fills in the name field,
 * the avatar, the color preview and the emoji. Color and emoji picks come back from
 * ColorPickerDialog, and a new conversation time comes back from CreateConversationDialog. Each of
 * these is kept in fields or in messData and turns on the save button. A replacement avatar path
 * is read from AppPreferences into prefAvatar on every resume. Saving checks the name length in
 * onClick, then saveGroup combines the edits with the stored values, writes them back and
 * finishes.
 */
package com.welverel.funnyfakechat.fakevideocall.editgroup

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.callback.TextCallback
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.CreateConversationDialog
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.settingmess.ItemSelectionListener
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView
import com.welverel.funnyfakechat.fakevideocall.utils.ImageHelper
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import com.welverel.funnyfakechat.fakevideocall.view.ColorPickerDialog
import com.welverel.funnyfakechat.fakevideocall.view.GradientItem
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

class EditGroupActivity : AppCompatActivity(), View.OnClickListener, TextCallback,
    ItemSelectionListener {

    /**
     * -1 means no conversation. onResume replaces it with the "ID_CON" extra, and the same id is
     * passed to the dialogs and to the member screen.
     */
    private var conversationId: Int = -1
    /**
     * Filled only in saveGroup, from the stored audioTime, so the save keeps the existing value.
     */
    private var timeAudio: String? = null
    private var avatarUrl: String? = null
    /**
     * Avatar path read from KEY_UPDATE_IMAGE_GROUP on each resume. When it is non-empty it
     * replaces the stored avatar, both on screen and in saveGroup.
     */
    private var prefAvatar: String? = null
    /**
     * Holds the most recently shown picker, so that onColorSelected and onEmojiSelected can
     * dismiss it.
     */
    private var dialog: ColorPickerDialog? = null
    /**
     * The record written by saveGroup. It is created at construction, so onText can fill it before
     * any save happens.
     */
    private lateinit var messData: SettingsData
    /**
     * Stays null until onResume or a color pick sets it. While it is null, saveGroup uses the
     * stored color.
     */
    private var colorName: String? = null
    /**
     * Drawable resource id of the chosen like icon. -1 means none has been chosen yet.
     */
    private var emojiId: Int? = -1
    /**
     * Colors parsed from colorName by loadColorArray. They are only read for tinting the like
     * emoji.
     */
    private lateinit var colorArray: IntArray

    /**
     * Rows from getConversationsById, of which only element 0 is read. Several methods use !! on
     * it, so they depend on onResume having loaded a valid id.
     */
    private var properties: ArrayList<SettingsData>? = null
    private lateinit var saveManager: ChatDataManager
    private var toastHelper: ToastHelper? = null

    init {
        messData = SettingsData()
    }

    /**
     * Setting KEY_UPDATE_IMAGE_GROUP to an empty string means a path left from an earlier session
     * fails the emptiness checks in onResume and loadAvatar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPreferences.saveString(
            this,
            AppPreferences.KEY_UPDATE_IMAGE_GROUP,
            ""
        )
        setContentView(R.layout.activity_edit_group)
        toastHelper = ToastHelper.getInstance(this)

        findViewById<AppCompatTextView>(R.id.mTvTitle).text =
            getString(R.string.edit_group)
        // Save starts out enabled in colorTabLayout. Later edits repaint it in colorSetMessSave.
        findViewById<AppCompatTextView>(R.id.mTvSave).apply {
            isEnabled = true
            setTextColor(ContextCompat.getColor(this@EditGroupActivity, R.color.colorTabLayout))
        }
        // Created here because onResume, which runs after onCreate, reads the conversation through
        // it.
        saveManager = ChatDataManager(this)
        setupColorEmojiButtons()
        setupMemberButton()
        setupConversationButton()
        setClickListeners()
        setupNameWatcher()

        // Both the single avatar view and the two-image group view open the gallery.
        findViewById<AppCompatImageView>(R.id.mImgBigAvatar).setOnClickListener {
            openGallery()
        }
        findViewById<ConstraintLayout>(R.id.mImgGroup).setOnClickListener { openGallery() }


    }

    /**
     * Tints the drawable in place and returns it. The !! assumes that resId exists.
     */
    private fun getTintedDrawable(resId: Int, color: Int): Drawable {
        val drawable = ContextCompat.getDrawable(this, resId)!!
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    private fun setTintedImage(view: android.widget.ImageView, resId: Int) {
        // The tint is a single color derived from colorArray by first(), so loadColorArray must have
        // run first or the lateinit property throws.
        view.setImageDrawable(getTintedDrawable(resId, colorArray.first()))
    }

    /**
     * The activity stays open, so on return onResume runs again and reads KEY_UPDATE_IMAGE_GROUP
     * afresh.
     */
    private fun openGallery() {
        startActivity(Intent(this, GalleryActivity::class.java).apply {
            putExtra("TYPE", 20)
        })
    }

    private fun showColorPreview(selectedColorValue: String) {
        ImageHelper.instance.setColorImage(
            findViewById(R.id.mImgColorGroup), selectedColorValue
        )
    }

    /**
     * A value of -1 leaves whatever image is already shown.
     */
    private fun updateEmoji(selectedEmoji: Int) {
        if (selectedEmoji != -1) setEmojiImage(selectedEmoji)
    }

    private fun setEmojiImage(emojiRes: Int) {
        findViewById<ImageView>(R.id.mImgEmojiGroup).setImageResource(emojiRes)
    }

    private fun loadColorArray() {
        colorArray = GradientItem.parseColors(colorName)
    }

    /**
     * Does nothing when there is no row or no stored avatar. For example, a stored "a.jpg()b.jpg"
     * with an empty prefAvatar shows a.jpg on the left and b.jpg on the right.
     */
    private fun loadAvatar() {
        avatarUrl = properties?.get(0)?.avatar
        if (avatarUrl != null) {
            // A group avatar holds two image paths joined by "()"
            if (avatarUrl!!.contains("()") && TextUtils.isEmpty(prefAvatar)) {
                findViewById<AppCompatImageView>(R.id.mImgBigAvatar).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.mImgGroup).visibility =
                    View.VISIBLE
                val split = avatarUrl!!.split("()")
                Glide.with(this).load(split[0]).into(findViewById<CircleImageView>(R.id.imgBigLeft))
                Glide.with(this).load(split[1]).into(findViewById<CircleImageView>(R.id.imgBigRight))
            } else {
                findViewById<AppCompatImageView>(R.id.mImgBigAvatar).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.mImgGroup).visibility =
                    View.GONE
                Glide.with(this)
                    .load(if (TextUtils.isEmpty(prefAvatar)) avatarUrl else prefAvatar)
                    .circleCrop()
                    .into(findViewById<AppCompatImageView>(R.id.mImgBigAvatar))
            }
        }
    }


    private fun setClickListeners() {
        findViewById<ImageClickAnimView>(R.id.mImgBack).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.mTvSave).setOnClickListener(this)
    }

    /**
     * The color row passes 1 and the emoji row passes 2 to ColorPickerDialog. The result arrives
     * in onColorSelected or onEmojiSelected.
     */
    private fun setupColorEmojiButtons() {
        findViewById<LinearLayout>(R.id.mLnEditColor).setOnClickListener {
            dialog = ColorPickerDialog(this, this, 1, conversationId)
            dialog?.show()
        }
        findViewById<LinearLayout>(R.id.mLnEditEmoji).setOnClickListener {
            dialog = ColorPickerDialog(this, this, 2, conversationId)
            dialog?.show()
        }
    }

    /**
     * The two preference keys are cleared while the intent is being built, so they are null before
     * EditMemberActivity starts.
     */
    private fun setupMemberButton() {
        findViewById<LinearLayout>(R.id.mLnEditMember).setOnClickListener {
            startActivity(Intent(this, EditMemberActivity::class.java).apply {
                putExtra("ID_CON", conversationId)
                putExtra("NAME_CON", properties?.get(0)?.name)
                putExtra("AVATAR_CON", properties?.get(0)?.avatar)
                AppPreferences.saveString(
                    this@EditGroupActivity,
                    AppPreferences.KEY_RESET_AVATAR,
                    null
                )
                AppPreferences.saveString(
                    this@EditGroupActivity,
                    AppPreferences.KEY_SETTING_AVATAR_GROUP,
                    null
                )
            })
        }
    }

    /**
     * The dialog reports the entered time back through onText.
     */
    private fun setupConversationButton() {
        findViewById<LinearLayout>(R.id.mLnCoversationGroup).setOnClickListener {
            // Falls back to the default conversation-time text when the stored conversationTime is null.
            val text = if (properties!![0].conversationTime != null) properties!![0].conversationTime else getString(
                R.string.string_setmessDialogConversationTime
            )
            CreateConversationDialog(
                this, R.style.DialogCustomTheme, this, text
            ).show()
        }
    }


    /**
     * Combines the edits with the stored row. A null colorName falls back to the stored color, and
     * a name of "  Team  " is saved as "Team". The "Mess" plus milliseconds name is used only for
     * a blank field, which onClick already rejects.
     */
    private fun saveGroup() {
        messData.conversationId = conversationId
        messData.color =
            if (colorName != null) colorName else properties!![0].color
        // -1 means no emoji has been chosen, so the stored likeIcon is kept.
        messData.likeIcon =
            if (emojiId != -1) emojiId!! else properties!![0].likeIcon
        timeAudio = properties!![0].audioTime
        // A null stored audioTime leaves messData.audioTime at its SettingsData default.
        if (timeAudio != null) messData.audioTime = timeAudio!!
        val editGroupName = findViewById<AppCompatEditText>(R.id.mEdNameGroup)
        messData.name = if (editGroupName.text?.trim().toString().trim().isNotEmpty()) {
            (editGroupName.text?.trim()).toString()
        } else {
            "Mess${System.currentTimeMillis()}"
        }
        // The last-message time is cleared on every save.
        messData.lastTime = ""
        saveManager.updateConversation(messData)
        // messData.firstMessageAdded is 0 only after onText has run; otherwise it keeps the stored value.
        saveManager.updateCheckAddCon(messData.firstMessageAdded, conversationId)
        saveManager.updateConversationName(messData)
        // The avatar field and KEY_PATH_AVATAR are written only when a new avatar was picked.
        if (!TextUtils.isEmpty(prefAvatar)) {
            messData.avatar = prefAvatar
            saveManager.updateConversationAvatarField(messData)
            AppPreferences.saveString(
                this,
                AppPreferences.KEY_PATH_AVATAR,
                prefAvatar
            )
        }

        // Stores the raw, untrimmed field text, while the saved name above is trimmed.
        AppPreferences.saveString(
            this,
            AppPreferences.KEY_NAME_CON,
            findViewById<AppCompatEditText>(
                R.id.mEdNameGroup
            ).text.toString()
        )

        // Closing here returns to the previous screen once all the writes have been issued.
        finish()
    }

    /**
     * Only afterTextChanged does any work. The other two overrides are empty.
     */
    private fun setupNameWatcher() {
        findViewById<AppCompatEditText>(R.id.mEdNameGroup).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Save becomes active only when the name is non-empty and differs from the stored
                // name; clearing the field never turns it back off.
                if (s.toString() != "" && s.toString() != properties?.get(0)?.name) {
                    findViewById<AppCompatTextView>(
                        R.id.mTvSave
                    ).apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this@EditGroupActivity, R.color.colorSetMessSave
                            )
                        )
                        isEnabled = true
                    }
                }
            }
        })
    }

    /**
     * selectedColorValue is forced non-null, so a null from the picker would throw here.
     */
    override fun onColorSelected(
        selectedColorId: Int, selectedColorValue: String?
    ) {
        colorName = selectedColorValue
        showColorPreview(selectedColorValue!!)
        // The like emoji is drawn tinted with the conversation colors, so when the current emoji
        // is the like icon it is re-tinted with the newly chosen color.
        if (emojiId == R.drawable.ic_emoji_like) {
            loadColorArray()
            setTintedImage(findViewById(R.id.mImgEmojiGroup), R.drawable.ic_emoji_like)
        }
        findViewById<AppCompatTextView>(R.id.mTvSave).apply {
            setTextColor(ContextCompat.getColor(this@EditGroupActivity, R.color.colorSetMessSave))
            isEnabled = true
        }
        dialog?.dismiss()
    }

    override fun onText(text: String?) {
        // Setting firstMessageAdded to 0 is what saveGroup then passes to updateCheckAddCon.
        messData.conversationTime = text
        messData.firstMessageAdded = 0
        findViewById<AppCompatTextView>(R.id.mTvSave).apply {
            setTextColor(ContextCompat.getColor(this@EditGroupActivity, R.color.colorSetMessSave))
            isEnabled = true
        }
    }

    override fun onEmojiSelected(selectedEmojiId: Int) {
        emojiId = selectedEmojiId
        updateEmoji(selectedEmojiId)
        // emojiId was just set from a non-null Int, so the null check always passes.
        if (emojiId != null && emojiId == R.drawable.ic_emoji_like) {
            loadColorArray()
            setTintedImage(findViewById(R.id.mImgEmojiGroup), R.drawable.ic_emoji_like)
        }
        findViewById<AppCompatTextView>(R.id.mTvSave).apply {
            setTextColor(ContextCompat.getColor(this@EditGroupActivity, R.color.colorSetMessSave))
            isEnabled = true
        }
        dialog?.dismiss()
    }

    /**
     * Leaves without saving, so any unsaved edits are dropped.
     */
    override fun onBackPressed() {
        finish()
    }


    /**
     * Only the back and save views have this listener, and any other view is ignored.
     */
    override fun onClick(view: View?) {
        if (view != null && view.id == R.id.mImgBack) {
            onBackPressed()
        } else if (view != null && view.id == R.id.mTvSave) {
            val nameGroup =
                findViewById<AppCompatEditText>(R.id.mEdNameGroup).text.toString()
            // The trimmed name must be 3 to 30 characters long. "  ab  " trims to 2 characters and
            // shows the toast, while "abc" is saved. A trimmed name of 31 characters also shows
            // the toast.
            if (!TextUtils.isEmpty(nameGroup.trim()) && nameGroup.trim().count() in 3..30) {
                saveGroup()

            } else {
                toastHelper!!.show(getString(R.string.noti_text))
            }
        }

    }

    /**
     * Runs after onCreate and again after returning from the gallery or member screens. Each run
     * reloads the row, which resets the name field, emojiId and colorName to their stored values.
     */
    override fun onResume() {
        super.onResume()
        prefAvatar = AppPreferences.loadString(
            AppPreferences.KEY_UPDATE_IMAGE_GROUP,
            this
        )
        if (intent != null) {
            conversationId = intent.getIntExtra("ID_CON", -1)
            // With no id, nothing is loaded and properties stays null. Any save or
            // conversation-time tap would then throw on !!.
            if (conversationId != -1) {
                // A freshly picked avatar counts as an edit, so save is turned on.
                if (!TextUtils.isEmpty(prefAvatar)) {
                    findViewById<AppCompatTextView>(R.id.mTvSave).apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this@EditGroupActivity, R.color.colorSetMessSave
                            )
                        )
                        isEnabled = true
                    }
                }
                properties = saveManager.getConversationsById(conversationId)
                // The stored checkAddCon is the starting value; once onText has set a new time,
                // its firstMessageAdded 0 stays through a later resume.
                if (messData.conversationTime == null) messData.firstMessageAdded = properties!![0].firstMessageAdded
                loadAvatar()
                findViewById<AppCompatEditText>(R.id.mEdNameGroup).text =
                    Editable.Factory.getInstance().newEditable(properties?.get(0)?.name)
                emojiId = properties!![0].likeIcon
                colorName = properties!![0].color
                // colorName is forced non-null, so the stored color must be present.
                showColorPreview(colorName!!)
                updateEmoji(emojiId!!)
                loadColorArray()
                // Tinting only applies to the like icon. Any other emoji keeps the untinted image
                // set by updateEmoji.
                if (emojiId == R.drawable.ic_emoji_like) {
                    setTintedImage(findViewById(R.id.mImgEmojiGroup), emojiId!!)
                }

            }
        }

        // Draws the new avatar even when no conversation id was given and loadAvatar did not run.
        if (!prefAvatar.isNullOrEmpty()) {
            Glide.with(this).load(prefAvatar).circleCrop()
                .into(findViewById<AppCompatImageView>(R.id.mImgBigAvatar))
        }
    }


}
