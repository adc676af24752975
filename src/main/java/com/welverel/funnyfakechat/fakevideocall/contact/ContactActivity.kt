/*
 * Runs a form for creating a fake chat contact with a name, an avatar, active or last-seen status
 * and story flags, then saves it and opens a follow-up screen. Switch, checkbox and text listeners
 * write into the shared contact (StoryEntry) and conversationSettings (SettingsData) fields as the
 * user edits, and the last-time dialog reports back through onMessage. onResume reloads the chosen
 * avatar path from preferences, and Save is enabled only when both a name and an avatar are
 * present. saveContact then writes the user row, the conversation row and the link row in that
 * order, finishes, and picks a rate or subscription screen from stored counters.
 */
package com.welverel.funnyfakechat.fakevideocall.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingUtils
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs
import com.welverel.funnyfakechat.fakevideocall.ads.screen.RateActivity
import com.welverel.funnyfakechat.fakevideocall.ads.screen.SubscriptionActivity
import com.welverel.funnyfakechat.fakevideocall.callback.MessageCallback
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.SetLastTimeDialog
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import de.hdodenhof.circleimageview.CircleImageView

class ContactActivity : AppCompatActivity(), View.OnClickListener,
    MessageCallback {

    /**
     * Starts at -1 and is reset to 0 in onCreate before the dialog can read it. It is later
     * replaced by the value parsed in onMessage, and it is null when that message is null.
     */
    private var lastTimeSeconds: Int? = -1
    private var avatarPath: String? = null
    private var database: ChatDataManager? = null
    private var contact: StoryEntry? = null
    private var contactEntry: ScreenOffset? = null
    /**
     * Created with the activity so the listeners can fill it before Save. saveContact then adds
     * the remaining fixed defaults and inserts it.
     */
    private var conversationSettings: SettingsData? = SettingsData()
    private var notifier: ToastHelper? = null

    /**
     * Built in onCreate and handed every activity result in onActivityResult.
     */
    private var adResultHandler: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        database = ChatDataManager(this@ContactActivity)
        contact = StoryEntry()
        findViewById<View>(R.id.mTvSave)?.setOnClickListener(this)
        findViewById<View>(R.id.mImgBack)?.setOnClickListener(this)
        findViewById<CircleImageView>(R.id.mImgFriend)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.mTvTitle)?.setText("Contact")
        // These are the story defaults before any switch or checkbox is touched: no story, and
        // seen-story 1.
        conversationSettings?.hasStory = 0
        conversationSettings?.seenStory = 1
        findViewById<LinearLayout>(R.id.mLnLastTime)?.visibility = View.VISIBLE
        notifier = ToastHelper.getInstance(this)


        // The companion getters are given this activity and return the same contact and
        // conversationSettings objects, so these writes change the fields that saveContact later
        // stores.
        val switchActive = findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.mSwitchActive)
        switchActive.setOnCheckedChangeListener { compoundButton, isOn ->
            if (isOn) {
                findViewById<LinearLayout>(R.id.mLnLastTime)?.visibility = View.GONE
                // While the active switch is on, the last-time row is hidden and both activeStatus
                // fields are 1. Off sets both to 0 and shows the row again.
                getContact(this@ContactActivity)?.activeStatus =
                    1//da kich hoat, neu bat thi 1 tat thi = 0
                getConversationSettings(this@ContactActivity)?.activeStatus = 1
            } else {
                findViewById<LinearLayout>(R.id.mLnLastTime)?.visibility = View.VISIBLE
                getContact(this@ContactActivity)?.activeStatus = 0
                getConversationSettings(this@ContactActivity)?.activeStatus = 0
            }
        }
        val switchStory = findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.mSwitchStory)
        switchStory.setOnCheckedChangeListener { compoundButton, isOn ->
            if (isOn) {
                getConversationSettings(this@ContactActivity)?.hasStory = 1
                // A non-null story marks the contact as having a story, and hasStory mirrors it
                // as 1 or 0. The seen-story row is visible only while the switch is on.
                getContact(this@ContactActivity)?.story = "A"
                findViewById<LinearLayout>(R.id.mLnSeenStory)?.visibility = View.VISIBLE
            } else {
                getConversationSettings(this@ContactActivity)?.hasStory = 0
                getContact(this@ContactActivity)?.story = null
                findViewById<LinearLayout>(R.id.mLnSeenStory)?.visibility = View.GONE
            }
        }

        val cbViewOnce = findViewById<CheckBox>(R.id.mCheckBoxSeen)
        cbViewOnce.setOnCheckedChangeListener { compoundButton, isOn ->
            if (isOn) {
                // seenStory tracks the view-once checkbox as 1 or 0; onCreate starts it at 1.
                getConversationSettings(this@ContactActivity)?.seenStory = 1
            } else {
                getConversationSettings(this@ContactActivity)?.seenStory = 0

            }
        }
        val etName = findViewById<AppCompatEditText>(R.id.mEdNameContact)
        // Only onTextChanged reacts. The other two callbacks are required by TextWatcher and are
        // left empty.
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val name = s.toString()
                // A blank or whitespace-only name hides the icon and disables Save. A non-blank
                // name shows the icon but enables Save only once an avatar path exists.
                if (name.trim() != "") {
                    findViewById<ImageClickAnimView>(R.id.mImgIcon)?.visibility = View.VISIBLE
                    // Without an avatar this returns early, so Save keeps whatever state it
                    // already had, which is disabled after onResume found no avatar.
                    if (avatarPath == null) return
                    findViewById<AppCompatTextView>(R.id.mTvSave)?.isEnabled = true
                    findViewById<AppCompatTextView>(R.id.mTvSave)?.setTextColor(
                        ContextCompat.getColor(
                            this@ContactActivity,
                            R.color.colorTabLayout
                        )
                    )
                } else {
                    findViewById<ImageClickAnimView>(R.id.mImgIcon)?.visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.mTvSave)?.isEnabled = false
                    findViewById<AppCompatTextView>(R.id.mTvSave)?.setTextColor(
                        ContextCompat.getColor(
                            this@ContactActivity,
                            R.color.colorGray
                        )
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // On a new instance this always turns -1 into 0, so the first dialog opened is given "0".
        if (lastTimeSeconds == -1) {
            lastTimeSeconds = 0
        }
        findViewById<LinearLayout>(R.id.mLnLastTime)?.setOnClickListener {
            // The dialog gets the current seconds as text and this activity as its callback, and
            // the chosen value comes back through onMessage.
            SetLastTimeDialog(
                this@ContactActivity,
                lastTimeSeconds.toString(),
                R.style.DialogCustomTheme,
                this
            ).show()
        }


        adResultHandler = this.let {
            BillingClient(
                it, "YOUR_LICENSE_KEY"
            )
        }
        // The purchase check runs on every create, using the handler built just above.
        BillingUtils.instance.checkPurchase(this, adResultHandler!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The return guards against results that arrive before onCreate has built the handler.
        if (adResultHandler == null) return
        adResultHandler!!.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The avatar is read from preferences on each resume, so a picture chosen while another
        // screen was open shows up when the user returns here.
        avatarPath = AppPreferences.loadString(AppPreferences.KEY_CHANGE_CONTACT, this)
        if (avatarPath != null) {
            Glide.with(this)
                .load(avatarPath)
                .into(findViewById<CircleImageView>(R.id.mImgFriend)!!)
            val name = findViewById<AppCompatEditText>(R.id.mEdNameContact)?.text.toString()
            // Unlike the text watcher, this compares the untrimmed text with "", so any non-empty
            // text, even whitespace only, enables Save when an avatar exists.
            if (name != "") {
                findViewById<AppCompatTextView>(R.id.mTvSave)?.isEnabled = true
                findViewById<AppCompatTextView>(R.id.mTvSave)?.setTextColor(
                    ContextCompat.getColor(
                        this@ContactActivity,
                        R.color.colorTabLayout
                    )
                )
            }
            findViewById<AppCompatImageView>(R.id.mImgEdit)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.mImgEdit)?.visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.mTvSave)?.isEnabled = false
            findViewById<AppCompatTextView>(R.id.mTvSave)?.setTextColor(
                ContextCompat.getColor(
                    this@ContactActivity,
                    R.color.colorGray
                )
            )

            // With no saved path, the default drawable is shown and the avatar edit icon is
            // hidden.
            Glide.with(this)
                .load(R.drawable.ic_avata)
                .into(findViewById<CircleImageView>(R.id.mImgFriend)!!)
        }
    }

    /**
     * Handles the back button, Save and the avatar image. Clicks from other views, or a null view,
     * do nothing.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.mImgBack) {
            hideKeyboard(this)
            onBackPressed()
        } else {
            if (v != null && v.id == R.id.mTvSave) {
                val name = findViewById<AppCompatEditText>(R.id.mEdNameContact)?.text
                    ?.trim().toString()
                if (avatarPath != null) {
                    // The name is trimmed before checking, so it must have 3 to 30 characters. For
                    // example "ab" shows noti_text and "Alice" saves. When no avatar is set, the
                    // click does nothing at all.
                    if (name.isEmpty() || name == "" || name.length !in 3..30) notifier?.show(
                        getString(R.string.noti_text)
                    )
                    else saveContact()
                }
            } else {
                if (v != null && v.id == R.id.mImgFriend) {
                    val mIntent = Intent(this, GalleryActivity::class.java)
                    // Type 3 is both put on the intent and saved in preferences under
                    // KEY_INTENT_ACTIVITY before the gallery starts.
                    mIntent.putExtra("TYPE", 3)
                    AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, 3, this)
                    startActivity(mIntent)
                }
            }
        }
    }

    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // If nothing has focus, a new View stands in, so there is always a window token to pass.
        imm.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    /**
     * luu dong thoi 3 bang
     * */
    private fun saveContact() {
        var conversationId = 0
        contactEntry = ScreenOffset()
        var nameContact = findViewById<AppCompatEditText>(R.id.mEdNameContact)
            ?.text?.trim().toString()
        // The name was already trimmed, so the fallback name "Mess" plus the current time is used
        // only for a blank name.
        if (nameContact.trim() != "") {
            contact?.name = findViewById<AppCompatEditText>(R.id.mEdNameContact)?.text
                ?.trim().toString()
        } else {
            contact?.name = "Mess" + System.currentTimeMillis()
        }
        // friendType is fixed at 1 for contacts created here. insertUser returns the id that the
        // link row needs.
        contact?.avatar = avatarPath
        contact?.friendType = 1
        val userId =
            database?.insertUser(contact)
        conversationSettings?.name = contact?.name
        // The conversation gets fixed defaults for color, like icon, type, audio time and
        // first-message flag. Only the name, avatar and the flags set by the listeners come from
        // the form.
        conversationSettings?.color = "#0381FC"
        conversationSettings?.likeIcon = R.drawable.ic_emoji_like
        conversationSettings?.avatar = avatarPath
        conversationSettings?.type = 0
        conversationSettings?.audioTime = "0:19"
        conversationSettings?.conversationTime = getString(R.string.timeConversation)
        conversationSettings?.firstMessageAdded = 0

        conversationId =
            database?.insertConversation(conversationSettings)!!

        contactEntry?.conversationId = conversationId
        contactEntry?.userId = userId!!
        // The link row pairs the conversation id with the user id. It is
        // written last, so both ids already exist.
        database?.insertUserConversation(contactEntry)
        // Finishing before the next screen starts means pressing back from the rate or
        // subscription screen does not return to this form.
        finish()
        openNextScreen()
    }

    private fun openNextScreen() {
        // The counter is clamped to at least 0 and stored incremented, but the decision uses the
        // value from before the increment.
        var newCount = RecoverPrefs.readInt(RecoverPrefs.rateShowKey, this)
        if (newCount < 0) {
            newCount = 0
        }
        RecoverPrefs.saveInt(RecoverPrefs.rateShowKey, newCount + 1, this)
        var intent: Intent

        // Until a rating succeeds, the first three saves open RateActivity. For example, stored 0,
        // 1 or 2 opens the rate screen, and stored 3 saves 4 and falls through to the subscription
        // check.
        if (!RecoverPrefs.getBoolean2(RecoverPrefs.rateSuccessKey, this)) {
            Log.e("sdsdsd", "1")
            if (newCount < 3) {
                Log.e("sdsdsd", "2")

                intent =
                    Intent(applicationContext, RateActivity::class.java)

            } else {

                // SubscriptionActivity opens only when noPaymentState is "NO_PAYMENT" or missing.
                // Any other stored value returns without starting a screen.
                when (RecoverPrefs.readString(
                    RecoverPrefs.noPaymentState,
                    this
                )) {
                    "NO_PAYMENT", null -> {
                        intent = Intent(this, SubscriptionActivity::class.java)
                    }
                    else -> {
                        return
                    }
                }

            }
        } else {
            // After a successful rating the counter is skipped, and only the payment state decides
            // whether the subscription screen opens.
            when (RecoverPrefs.readString(
                RecoverPrefs.noPaymentState,
                this
            )) {
                "NO_PAYMENT", null -> {
                    intent = Intent(this, SubscriptionActivity::class.java)
                }
                else -> {
                    return
                }
            }

        }

        startActivity(intent)
    }


    /**
     * The dialog reply is parsed as whole seconds and formatted as m:ss, capped at one minute. For
     * example "45" gives "0:45", "7" gives "0:07", and "0" or "75" gives "1:00".
     */
    override fun onMessage(msg: String?) {
        lastTimeSeconds = msg?.toInt()
        if (lastTimeSeconds!! >= 10 && lastTimeSeconds!! < 60) {
            findViewById<AppCompatTextView>(R.id.mTvLastTime)?.text =
                ("0:" + lastTimeSeconds.toString())
        } else {
            if (1 <= lastTimeSeconds!! && 9 >= lastTimeSeconds!!) {
                findViewById<AppCompatTextView>(R.id.mTvLastTime)?.text =
                    ("0:0" + lastTimeSeconds.toString())
            } else findViewById<AppCompatTextView>(R.id.mTvLastTime)?.text = "1:00"
        }
        // The label text is read back after it is set, so the lastTime always matches what the user
        // sees. The cast requires the TextView text to be a String.
        conversationSettings!!.lastTime = findViewById<AppCompatTextView>(R.id.mTvLastTime)?.text
            as String
    }

    /**
     * Returns the last value set by onCreate or onMessage, which is null after a null message.
     */
    fun getLastTimeSeconds(): Int? {
        return lastTimeSeconds
    }

    /**
     * Each getter takes the activity explicitly and returns its live field, not a copy, so callers
     * can change state through it, as the listeners in onCreate do.
     */
    companion object {
        fun getConversationSettings(activity: ContactActivity): SettingsData? {
            return activity.conversationSettings
        }

        fun getContact(activity: ContactActivity): StoryEntry? {
            return activity.contact
        }

        fun getAvatarPath(activity: ContactActivity): String? {
            return activity.avatarPath
        }
    }
}
