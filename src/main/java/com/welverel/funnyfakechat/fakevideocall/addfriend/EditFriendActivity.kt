/*
 * Edits one stored friend entry, chosen by the "id_user" intent extra. onCreate loads the row
 * through ChatDataManager, fills the name, avatar, active switch and story switch, and wires the
 * listeners. Images picked in GalleryActivity come back through AppPreferences keys, which
 * onResume reads into storyPath and avatarPath and previews with Glide. Several places recompute
 * the Save button's enabled state and color from those paths, the switches and the name. A tap on
 * Save checks that the trimmed name is 3 to 30 characters, then saveFriend fills a fresh
 * StoryEntry, writes it with updateUserStoryFields and finishes.
 */
package com.welverel.funnyfakechat.fakevideocall.addfriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import de.hdodenhof.circleimageview.CircleImageView

class EditFriendActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Path of a newly picked story image, read from KEY_CHANGE_STORY in onResume; null means no
     * new story is pending.
     */
    private var storyPath: String? = null
    private var database: ChatDataManager? = null
    /**
     * Path of a newly picked avatar, read from KEY_EDIT_AVATAR_STORY both in onResume and in the
     * story switch listener; null means the stored avatar stays.
     */
    private var avatarPath: String? = null
    private var userName: String? = null
    /**
     * Rows returned by getUsersById for userId; only index 0 is ever read, so every use needs at
     * least one row.
     */
    private var userList: ArrayList<StoryEntry>? = null

    /**
     * Set from the "id_user" extra, which gives -1 when the extra is absent.
     */
    private var userId = 0
    /**
     * Created empty in onCreate and filled only in saveFriend, so any StoryEntry field that
     * saveFriend does not set keeps its default when written.
     */
    private var currentUser: StoryEntry? = null
    private var toastHelper: ToastHelper? = null

    /**
     * Hides the soft keyboard for the window that the given view is attached to; flag 0 requests
     * no special hide behavior.
     */
    private fun hideKeyboard(view: View) {
        val manageInput =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manageInput.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A null view gets no listener because of the safe call. Unlike the avatar branch in onClick,
     * this launcher sends TYPE 18 and does not write KEY_INTENT_ACTIVITY.
     */
    private fun openGalleryOnClick(view: View?) {
        view?.setOnClickListener {
            val openGallery = Intent(this@EditFriendActivity, GalleryActivity::class.java)
            Log.e("ttt", "")
            openGallery.putExtra("TYPE", 18)
            startActivity(openGallery)
        }
    }

    // Save is enabled when the name is not blank and a new story, a new avatar,
    // the story switch or an existing avatar is present.
    private fun refreshSaveButton() {
        // Example: no picked story or avatar, story switch off and a null stored avatar gives
        // false for any name. A picked avatar with the name "  Bob " trims to "Bob" and gives
        // true. The 3 to 30 length rule is not checked here, only in onClick.
        val etEditFriendName = findViewById<AppCompatEditText>(R.id.mEditName)
        val tvSave = findViewById<AppCompatTextView>(R.id.mTvSave)

        val enable = if (storyPath != null || avatarPath != null) {
            etEditFriendName.text.toString().trim() != ""
        } else if (findViewById<SwitchCompat>(R.id.mSwitchStoryEdit).isChecked || userList!![0].avatar != null) {
            etEditFriendName.text.toString().trim() != ""
        } else {
            false
        }

        val colorText: Int
        if (enable) {
            tvSave.isEnabled = true
            colorText = R.color.colorTabLayout
        } else {
            tvSave.isEnabled = false
            colorText = R.color.colorGray
        }
        tvSave.setTextColor(ContextCompat.getColor(this, colorText))
    }

    /**
     * Listens to every edit of the name field; only onTextChanged acts.
     */
    private fun addNameTextWatcher() {
        val editName = findViewById<AppCompatEditText>(R.id.mEditName)

        editName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val editText = s.toString()
                if (editText.trim() != "") {
                    when {
                        // A trimmed length of 1 or 2, or over 30, only shows a toast and leaves
                        // Save as it was. For example, typing "ab" keeps the button's earlier
                        // state.
                        editText.trim().length < 3 -> {
                            toastHelper!!.show(getString(R.string.noti_text))
                        }
                        editText.trim().length > 30 -> {
                            toastHelper!!.show(getString(R.string.noti_text))
                        }
                        else -> {
                            refreshSaveButton()
                        }
                    }
                } else {
                    // Blank text disables Save and grays it out directly, without calling
                    // refreshSaveButton.
                    findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = false
                    findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                        ContextCompat.getColor(
                            this@EditFriendActivity,
                            R.color.colorGray
                        )
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * All four views route to onClick. The story upload views get their own listeners from
     * openGalleryOnClick instead.
     */
    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.mRlAvatarEdit).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.mTvSave).setOnClickListener(this)
        findViewById<ImageClickAnimView>(R.id.mImgBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mRlAddFriendEdit).setOnClickListener(this)
    }

    /**
     * The userId always comes from the loaded row, and avatar changes only when a new avatar path
     * is pending. A blank name writes nothing and keeps the activity open.
     */
    private fun saveFriend() {
        // The trimmed name is read again below for currentUser.name, so the saved name matches the
        // one checked here.
        val nameUser =
            findViewById<AppCompatEditText>(R.id.mEditName).text.toString().trim()
        if (nameUser != "") {
            currentUser?.userId = userList!![0].userId

            if (avatarPath != null) {
                currentUser?.avatar = avatarPath
            }

            currentUser?.name =
                findViewById<AppCompatEditText>(R.id.mEditName).text.toString()
                    .trim()

            if (findViewById<SwitchCompat>(R.id.mSwitchActiveEdit)
                    .isChecked
            ) {
                // Active status is stored as 1 for on and 0 for off. onCreate reads it back by
                // checking activeStatus == 1.
                currentUser?.activeStatus = 1
            } else {
                currentUser?.activeStatus = 0
            }

            if (findViewById<SwitchCompat>(R.id.mSwitchStoryEdit)
                    .isChecked
            ) {
                // With the story switch on, a newly picked story wins, otherwise the stored
                // story is kept. Turning the switch off clears the story to null.
                if (storyPath != null) {
                    currentUser?.story = storyPath
                } else {
                    currentUser?.story = userList!![0].story
                }
            } else {
            currentUser?.story = null
            }
            // With a null database nothing is written, but finish still runs.
            database?.updateUserStoryFields(currentUser)
            finish()
        }
    }


    /**
     * Dispatches on the tapped view's id; a null view matches no branch.
     */
    override fun onClick(view: View?) {
        when {
            view?.id == R.id.mRlAvatarEdit -> {
                val openGallery = Intent(this, GalleryActivity::class.java)
                openGallery.putExtra("TYPE", 1)
                // KEY_INTENT_ACTIVITY is set to 1 before GalleryActivity starts with TYPE 1. The
                // story launchers send TYPE 18 and skip this write.
                AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, 1, this)
                startActivity(openGallery)
            }
            view?.id == R.id.mTvSave -> {
                val editText =
                    findViewById<AppCompatEditText>(R.id.mEditName).text.toString()
                        .trim()
                when {
                    // The trimmed name must be 3 to 30 characters inclusive. "  Al  " trims to
                    // "Al", length 2, and only shows the toast; "Alex" reaches saveFriend. A
                    // disabled Save view does not deliver taps, so this runs only while Save is
                    // enabled.
                    editText.length < 3 -> {
                        toastHelper?.show(getString(R.string.noti_text))
                    }
                    editText.length > 30 -> {
                        toastHelper?.show(getString(R.string.noti_text))
                    }
                    else -> {
                        saveFriend()
                    }
                }
            }
            view?.id == R.id.mImgBack -> {
                onBackPressed()
            }

            view?.id == R.id.mRlAddFriendEdit -> {
                // The container's window token is used, so tapping the background dismisses the
                // keyboard.
                hideKeyboard(findViewById<RelativeLayout>(R.id.mRlAddFriendEdit))
            }
        }
    }

    /**
     * setContentView must come before any findViewById, and the database must exist before
     * getUsersById reads the row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_friend)
        findViewById<AppCompatTextView>(R.id.mTvTitle).setText(R.string.title_editFriend)
        database = ChatDataManager(this)
        toastHelper = ToastHelper.getInstance(this)
        currentUser = StoryEntry()
        intent?.let {
            // When the extra is missing, -1 is passed to getUsersById.
            userId = it.getIntExtra("id_user", -1)
            Log.e("EDITAVATARRR//",userId.toString()+"????")
            userList = database!!.getUsersById(userId)
            // The initial name comes from the "NAME_USER" extra, not from the loaded row.
            userName = it.getStringExtra("NAME_USER")
            findViewById<AppCompatEditText>(R.id.mEditName).setText(userName)
            // A stored avatar is loaded with Glide; a null avatar shows the ic_avata placeholder.
            if (userList!![0].avatar != null) {
                Glide.with(this).load(userList!![0].avatar).into(findViewById<CircleImageView>(R.id.mImgAvatarEdit))
            } else {
           findViewById<CircleImageView>(R.id.mImgAvatarEdit).setImageResource(R.drawable.ic_avata)
            }

        }



        // Active status
        if (userList!![0].activeStatus == 1) {
            // The switch and knob are set before any change listener is attached, so this initial
            // state does not trigger the listeners below.
            findViewById<SwitchCompat>(R.id.mSwitchActiveEdit).isChecked = true
            findViewById<ImageClickAnimView>(R.id.mImgStatusEdit).setImageResource(R.drawable.ic_knob_blue)
        } else {
            findViewById<SwitchCompat>(R.id.mSwitchActiveEdit).isChecked = false
            findViewById<ImageClickAnimView>(R.id.mImgStatusEdit).setImageResource(R.drawable.ic_knob_white)
        }

        // Story switch state

        if (userList!![0].story != null) {
            // With a stored story the upload row is shown; without one it is INVISIBLE, which
            // keeps its layout space.
            findViewById<ImageClickAnimView>(R.id.mImgStoryEdit).setImageResource(R.drawable.ic_knob_white_1)
            findViewById<LinearLayout>(R.id.mLnUploadImg).visibility = View.VISIBLE
            findViewById<SwitchCompat>(R.id.mSwitchStoryEdit).isChecked = true
        } else {
            findViewById<ImageClickAnimView>(R.id.mImgStoryEdit).setImageResource(R.drawable.ic_knob_white)
            findViewById<LinearLayout>(R.id.mLnUploadImg).visibility = View.INVISIBLE
            findViewById<SwitchCompat>(R.id.mSwitchStoryEdit).isChecked = false
        }

        // Story preview

        if (userList!![0].story != null) {
            // A stored story is previewed in mImgChangeStory inside mLnEdit, and the empty upload
            // view is hidden.
            Glide.with(this).load(userList!![0].story)
                .into(findViewById<ImageView>(R.id.mImgChangeStory))
           findViewById<LinearLayout>(R.id.mLnViewUpload).visibility = View.GONE
           findViewById<RelativeLayout>(R.id.mLnEdit).visibility = View.VISIBLE
        } else {
        // Without a stored story, mLnViewUpload keeps the visibility set in the layout.
        findViewById<RelativeLayout>(R.id.mLnEdit).visibility = View.GONE
        }

        findViewById<SwitchCompat>(R.id.mSwitchActiveEdit)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                findViewById<ImageClickAnimView>(R.id.mImgStatusEdit).setImageResource(R.drawable.ic_knob_blue)
                } else {
                findViewById<ImageClickAnimView>(R.id.mImgStatusEdit).setImageResource(R.drawable.ic_knob_white)
                }
                // Toggling the active switch recomputes Save from the current paths and name.
                refreshSaveButton()
            }

        findViewById<SwitchCompat>(R.id.mSwitchStoryEdit)
            .setOnCheckedChangeListener { _, isChecked ->
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_STORY, null)
                // The preview is reset to the empty upload view and the upload views are enabled
                // again.
                findViewById<LinearLayout>(R.id.mLnViewUpload).visibility = View.VISIBLE
             findViewById<RelativeLayout>(R.id.mLnEdit).visibility = View.GONE
              findViewById<ImageView>(R.id.mImgChangeStory).visibility = View.GONE
             findViewById<LinearLayout>(R.id.mLnUploadImg).isEnabled = true
           findViewById<LinearLayout>(R.id.mLnViewUpload).isEnabled = true

                if (isChecked) {
                 findViewById<ImageClickAnimView>(R.id.mImgStoryEdit).setImageResource(R.drawable.ic_knob_white_1)
                findViewById<LinearLayout>(R.id.mLnUploadImg).visibility = View.VISIBLE
                } else {
                    findViewById<ImageClickAnimView>(R.id.mImgStoryEdit).setImageResource(R.drawable.ic_knob_white)
                    findViewById<LinearLayout>(R.id.mLnUploadImg).visibility = View.INVISIBLE
                }

                // Here Save depends only on a pending avatar and an untrimmed name, so a name of a
                // single space still enables it.
                avatarPath = AppPreferences.loadString(AppPreferences.KEY_EDIT_AVATAR_STORY, this)

                if (avatarPath != null) {
                    val nameText = findViewById<AppCompatEditText>(R.id.mEditName).text.toString()
                    if (nameText != "") {
                        findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = true
                       findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorTabLayout
                            )
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = false
                     findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                            ContextCompat.getColor(
                               this,
                               R.color.colorGray
                            )
                        )

                    }
                } else {
                   findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = false
                findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorGray
                        )
                    )
                }
            }

        // All three story views open the gallery the same way, with TYPE 18.
        openGalleryOnClick(findViewById<LinearLayout>(R.id.mLnUploadImg))
        openGalleryOnClick(findViewById<ImageClickAnimView>(R.id.imgUploadImage))
        openGalleryOnClick(findViewById<RelativeLayout>(R.id.mLnEdit))
        bindClickListeners()
        addNameTextWatcher()
        // Only the color is set here. onResume runs after onCreate and recomputes both the enabled
        // state and the color.
        findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorTabLayout
            )
        )

    }

    override fun onResume() {
        super.onResume()
        // Picked story and avatar paths are read from AppPreferences on every resume. This includes
        // returning from GalleryActivity.
        storyPath = AppPreferences.loadString(AppPreferences.KEY_CHANGE_STORY, this)
        // A picked story is previewed, the upload row is disabled and Save is enabled. The name
        // check below then overrides the enabled state.
        if (storyPath != null) {
            findViewById<ImageView>(R.id.mImgChangeStory).visibility = View.VISIBLE
            Glide.with(this).load(storyPath).into(findViewById<ImageView>(R.id.mImgChangeStory))
            findViewById<LinearLayout>(R.id.mLnViewUpload).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mLnEdit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mLnUploadImg).isEnabled = false
            findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = true
            findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorTabLayout
                )
            )
        }
       // A picked avatar replaces the shown image.
       avatarPath = AppPreferences.loadString(AppPreferences.KEY_EDIT_AVATAR_STORY, this)
        if (avatarPath != null) {
          Glide.with(this).load(avatarPath).into(findViewById<CircleImageView>(R.id.mImgAvatarEdit))
        }
        // Save is enabled only when a story or avatar was picked and the trimmed name is not
        // blank. With neither path, Save is disabled even when a stored avatar exists, which
        // refreshSaveButton would accept.
        if (storyPath != null || avatarPath != null) {
            val editText = findViewById<AppCompatEditText>(R.id.mEditName).text.toString()
            if (editText.trim() != "") {
                findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = true
                findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorTabLayout
                    )
                )
            } else {
                findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = false
                findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorGray
                    )
                )
            }
        } else {
            findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = false
            findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorGray
                )
            )
        }
    }

}
