/*
 * Builds a new fake friend from a name field, an avatar image, an optional story image and two
 * switches, stores it through ChatDataManager and closes the screen. The images are not held in
 * the activity: their paths are read as strings from AppPreferences under KEY_MY_ADD_AVATAR and
 * KEY_MY_ADD_STORY, which onResume displays and saveFriend copies into the entry. One StoryEntry,
 * friendData, is filled in by the switch listeners and by saveFriend before insertUser runs. The
 * Save label's enabled state and colour are set in several places: onCreate, the story switch, the
 * name watcher, onResume and saveFriend. Whichever of these runs last decides the Save state.
 * Billing is set up at the end of onCreate and receives every activity result.
 */
package com.welverel.funnyfakechat.fakevideocall.addfriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingUtils
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar

class AddFriendActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned at the end of onCreate; onActivityResult calls into it, so it has to be set before
     * any result can arrive.
     */
    private lateinit var adManager: BillingClient
    /**
     * Created empty in onCreate and kept for the activity's life, so switch changes made before
     * Save are kept in the inserted record.
     */
    private lateinit var friendData: StoryEntry
    private lateinit var friendDatabase: ChatDataManager
    private lateinit var toastHelper: ToastHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        val mLnSelectStory = findViewById<LinearLayout>(R.id.mLnSelectStory)
        // INVISIBLE rather than GONE keeps the story picker's space in the layout while it is
        // hidden; the story switch toggles it between INVISIBLE and VISIBLE.
        mLnSelectStory.visibility = View.INVISIBLE
        val mTvTitle = findViewById<AppCompatTextView>(R.id.mTvTitle)
        mTvTitle.setText(R.string.title_addFriend)
        friendDatabase = ChatDataManager(this)
        toastHelper = ToastHelper.getInstance(this)
        val mTvSaveFriend = findViewById<AppCompatTextView>(R.id.mTvSave)
        // Save starts disabled and grey. The name watcher, onResume or turning the story switch
        // off can enable it again.
        mTvSaveFriend.isEnabled = false
        val colorSaveGray = ContextCompat.getColor(this, R.color.colorGray)
        mTvSaveFriend.setTextColor(colorSaveGray)

        friendData = StoryEntry()
        val mLnEdit = findViewById<RelativeLayout>(R.id.mLnEdit)
        // The story edit view stays hidden until onResume finds a stored story path.
        mLnEdit.visibility = View.GONE

        val mSwitch = findViewById<SwitchCompat>(R.id.mSwitchActive)
        mSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ImageClickAnimView>(R.id.mImgStatus).setImageResource(R.drawable.ic_knob_blue)
                // The active switch is stored in the entry's activeStatus field: 1 when on, 0 when
                // off.
                friendData.setActiveStatus(1)
            } else {
                findViewById<ImageClickAnimView>(R.id.mImgStatus).setImageResource(R.drawable.ic_knob_white)
                friendData.setActiveStatus(0)
            }
        }
        val mSwitchStory = findViewById<SwitchCompat>(R.id.mSwitchStory)
        // Turning stories on shows the picker and disables Save, even if a name is already typed.
        // Turning it off hides the picker and enables Save without checking the name field.
        mSwitchStory.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ImageClickAnimView>(R.id.mImgStory).setImageResource(R.drawable.ic_knob_white_1)

                val mLnSelectStory = findViewById<LinearLayout>(R.id.mLnSelectStory)
                mLnSelectStory.visibility = View.VISIBLE

                val mTvSaveFriend = findViewById<AppCompatTextView>(R.id.mTvSave)
                mTvSaveFriend.isEnabled = false
                val colorSaveGray = ContextCompat.getColor(this, R.color.colorGray)
                mTvSaveFriend.setTextColor(colorSaveGray)
            } else {
                findViewById<ImageClickAnimView>(R.id.mImgStory).setImageResource(R.drawable.ic_knob_white)

                val mLnSelectStory = findViewById<LinearLayout>(R.id.mLnSelectStory)
                mLnSelectStory.visibility = View.INVISIBLE

                val mTvSaveFriend = findViewById<AppCompatTextView>(R.id.mTvSave)
                mTvSaveFriend.isEnabled = true

                val colorTab = ContextCompat.getColor(this, R.color.colorTabLayout)
                mTvSaveFriend.setTextColor(colorTab)

            }
        }

        bindClickListeners()
        watchNameInput()

        // Created after the views are wired; handleActivityResult in onActivityResult uses this
        // instance.
        adManager = BillingClient(this, "YOUR_BASE64_LICENSE_KEY")
        BillingUtils.instance.checkPurchase(this, adManager)
    }

    private fun bindClickListeners() {
        findViewById<CircleImageView>(R.id.mImgAvatar).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.mTvSave).setOnClickListener(this)
        findViewById<ImageClickAnimView>(R.id.mImgBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mRLUpload).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mRlAddFriend).setOnClickListener(this)
    }

    private fun watchNameInput() {
        findViewById<AppCompatEditText>(R.id.mEdNameFriend).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Blank or whitespace-only text hides the icon and disables Save. Other text shows
                // the icon, but Save is enabled only when an avatar or story path is stored.
                // Example: typing "Ann" with neither key stored shows the icon and returns early,
                // leaving Save as it was.
                if (s.toString().trim() != "") {
                    findViewById<ImageClickAnimView>(R.id.mImgIcon).visibility = View.VISIBLE
                    if (AppPreferences.loadString(AppPreferences.KEY_MY_ADD_AVATAR, this@AddFriendActivity) == null
                        && AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this@AddFriendActivity) == null) {
                        return
                    }
                    findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = true
                    val colorTab = ContextCompat.getColor(this@AddFriendActivity, R.color.colorTabLayout)
                    findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(colorTab)
                } else {
                    findViewById<ImageClickAnimView>(R.id.mImgIcon).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = false
                    val colorSaveGray = ContextCompat.getColor(this@AddFriendActivity, R.color.colorGray)
                    findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(colorSaveGray)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the billing client, whatever the request code. The gallery is
        // opened with startActivity, so its closing reaches onResume, not this method.
        adManager.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when {
            v == null -> {
                return
            }
            v.id == R.id.mImgAvatar -> {
                // Both gallery launches differ only in the TYPE extra, 12 from the avatar and 7
                // from the upload area. Nothing comes back here; onResume rereads AppPreferences
                // when this screen returns to the front.
                val intent = Intent(this, GalleryActivity::class.java)
                intent.putExtra("TYPE", 12)
                startActivity(intent)
            }
            v.id == R.id.mRLUpload -> {
                val intent = Intent(this, GalleryActivity::class.java)
                intent.putExtra("TYPE", 7)
                startActivity(intent)
            }
            v.id == R.id.mTvSave -> {
                // With the story switch on, Save silently does nothing until a story path is
                // stored. With the switch off, the name check runs straight away.
                if (findViewById<SwitchCompat>(R.id.mSwitchStory).isChecked) {
                    AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this) ?: return
                }
                validateName()
            }
            v.id == R.id.mImgBack -> {
                // The back action runs first; the keyboard is then hidden using the root layout's
                // window token.
                onBackPressed()
                val rlAddFriend = findViewById<RelativeLayout>(R.id.mRlAddFriend)
                hideKeyboard(rlAddFriend)
            }
            v.id == R.id.mRlAddFriend -> {
                // Tapping the background layout dismisses the soft keyboard.
                val rlAddFriend = findViewById<RelativeLayout>(R.id.mRlAddFriend)
                hideKeyboard(rlAddFriend)
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token must come from a view attached to this window, which is why callers pass the
        // root layout.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Saves only names of 3 to 29 characters; otherwise shows a notice
    private fun validateName() {
        // A blank name ends here with no toast. Example: "  Al " trims to "Al", length 2, so the
        // notice is shown; "Bob" has length 3 and goes on to saveFriend.
        val name = findViewById<AppCompatEditText>(R.id.mEdNameFriend).text?.toString()?.trim()
        if (name != "") {
            if (name!!.length >= 3 && name.length < 30) {
                saveFriend()
            } else {
                toastHelper.showToast(getString(R.string.noti_text))
            }
        }
    }

    private fun saveFriend() {
        val mEdNameFriend = findViewById<AppCompatEditText>(R.id.mEdNameFriend)
        // Main branch: a stored avatar or story plus a non-blank name. The avatar path is copied
        // even when only a story is stored, so it can be null.
        if ((AppPreferences.loadString(AppPreferences.KEY_MY_ADD_AVATAR, this) != null
                    || AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this) != null)
            && mEdNameFriend.text.toString().trim() != "") {
            friendData.setAvatar(AppPreferences.loadString(AppPreferences.KEY_MY_ADD_AVATAR, this))
            friendData.setFriendType(0)
            if (findViewById<AppCompatEditText>(R.id.mEdNameFriend).text?.trim().toString() != "") {
                friendData.setName(findViewById<AppCompatEditText>(R.id.mEdNameFriend).text!!.trim().toString())
            } else {
                val mTime = Calendar.getInstance().get(Calendar.MILLISECOND).toString()
                friendData.setName(mTime)
            }
            findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = true
            val colorTab = ContextCompat.getColor(this, R.color.colorTabLayout)
            findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(colorTab)
            if (AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this) != null) {
                friendData.setStory(AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this))
            }
        } else {
            findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = false
            val colorSaveGray = ContextCompat.getColor(this, R.color.colorGray)
            findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(colorSaveGray)
            // Fallback branch: the avatar is cleared and the name is stored as typed, without
            // trimming.
            friendData.setAvatar(null)
            friendData.setFriendType(0)
            val mTitle = findViewById<AppCompatEditText>(R.id.mEdNameFriend).text.toString()
            friendData.setName(mTitle)
            if (AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this) != null) {
                // In both branches the story path is copied only when one is stored, so
                // friendData's story is otherwise left unset.
                friendData.setStory(AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this))
            }
        }
        // Every new friend gets seenStory 0 and friendType 0. insertUser writes the entry and
        // finish closes the screen, so a new friend needs a new launch of this activity.
        friendData.setSeenStory(0)
        friendDatabase.insertUser(friendData)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // On return, Save is enabled only when an image path is stored and the name is non-blank;
        // otherwise its state is left as it was.
        if (AppPreferences.loadString(AppPreferences.KEY_MY_ADD_AVATAR, this) != null || AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this) != null) {
            if (findViewById<AppCompatEditText>(R.id.mEdNameFriend).text?.trim().toString() != "") {
                findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(ContextCompat.getColor(this, R.color.colorTabLayout))
                findViewById<AppCompatTextView>(R.id.mTvSave).isEnabled = true
                val colorTab = ContextCompat.getColor(this, R.color.colorTabLayout)
                findViewById<AppCompatTextView>(R.id.mTvSave).setTextColor(colorTab)

            }
        }
        if (AppPreferences.loadString(AppPreferences.KEY_MY_ADD_AVATAR, this) != null) {
            // Glide loads the stored path string into the round avatar, and mImgEdit shows only
            // while an avatar path is stored.
            Glide.with(this)
                .load(AppPreferences.loadString(AppPreferences.KEY_MY_ADD_AVATAR, this))
                .into(findViewById<CircleImageView>(R.id.mImgAvatar))
            findViewById<AppCompatImageView>(R.id.mImgEdit).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.mImgEdit).visibility = View.GONE
            // With no stored avatar, the default drawable is put back, replacing any image shown
            // earlier.
            findViewById<CircleImageView>(R.id.mImgAvatar).setImageResource(R.drawable.ic_avata)
        }

        if (AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this) != null) {
            // A stored story swaps the upload prompt for the edit view and loads the preview into
            // it. With no story, the upload prompt returns.
            findViewById<LinearLayout>(R.id.mLnViewUpload).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mLnEdit).visibility = View.VISIBLE
            Glide.with(this)
                .load(AppPreferences.loadString(AppPreferences.KEY_MY_ADD_STORY, this))
                .into(findViewById<ImageView>(R.id.mImgSelectStory))
        } else {
            findViewById<LinearLayout>(R.id.mLnViewUpload).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.mLnEdit).visibility = View.GONE
        }
    }

}
