/*
 * Runs the home screen: it shows story users in a horizontal list and conversations in a vertical
 * list, and rebuilds both from ChatDataManager on every onResume so changes made in other screens
 * appear. On first creation it stores a "Me" user once. It also counts launches and compares the
 * device country with a remote comma-separated list to set a payment state in RecoverPrefs; a
 * "NO_PAYMENT" state starts billing, which rewrites that state from the purchase query and
 * schedules daily reminder alarms. FriendListAdapter can request a menu popup for a story entry
 * (edit, delete, toggle seen), drawn over a full-screen dim popup; the two are always dismissed
 * together. Screens are launched after seeding or clearing the AppPreferences keys they read.
 */
package com.welverel.funnyfakechat.fakevideocall.home

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.addfriend.AddFriendActivity
import com.welverel.funnyfakechat.fakevideocall.addfriend.EditFriendActivity
import com.welverel.funnyfakechat.fakevideocall.ads.AlarmRelaxReceiver
import com.welverel.funnyfakechat.fakevideocall.ads.FbConfigs
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingResult
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.PurchaseVerifier
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs
import com.welverel.funnyfakechat.fakevideocall.ads.screen.SubscriptionActivity
import com.welverel.funnyfakechat.fakevideocall.callback.IntCallback
import com.welverel.funnyfakechat.fakevideocall.contact.ContactActivity
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.DeleteStoryDialog
import com.welverel.funnyfakechat.fakevideocall.dialogs.RatingDialog
import com.welverel.funnyfakechat.fakevideocall.listener.ActionListener
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.info.InforActivity
import com.welverel.funnyfakechat.fakevideocall.infogroup.InfoGroupActivity1
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.mystory.MyStoryActivity
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import kotlinx.android.synthetic.main.activity_home.*
import java.util.Calendar
import java.util.Locale

/**
 * Serves as the click listener for its own views, as the IntCallback through which the chat
 * adapter reports a conversation to delete, and as both FriendListAdapter listeners.
 */
class HomeActivity : AppCompatActivity(), View.OnClickListener, IntCallback, FriendListAdapter.ListItemListener, FriendListAdapter.ShowPopupListener {

    /**
     * Assigned first thing in onCreate, before onResume and every handler that queries or updates
     * the database.
     */
    private lateinit var messageDatabase: ChatDataManager
    /**
     * Rebuilt on each onResume. Popup handlers index it with the adapter position, so its order
     * must match what FriendListAdapter shows, including the synthetic "Your Story" entry at index
     * 0.
     */
    private var friendList: ArrayList<StoryEntry>? = null
    /**
     * Positions passed to onValue index this list, so it must be the same list given to
     * ChatListAdapter.
     */
    private var chatList: ArrayList<SettingsData>? = null
    private var friendAdapter: FriendListAdapter? = null
    private var chatAdapter: ChatListAdapter? = null

    private var toaster: ToastHelper? = null
    /**
     * Shown together with dimPopup by onPopupRequested; onBackPressed dismisses and nulls both.
     */
    var menuPopup: PopupWindow? = null
    private var menuState = -1
    var dimPopup: PopupWindow? = null
    private var billingClient: BillingClient? = null
    /**
     * Persisted under "count" and incremented once per onCreate, so the rating check only passes
     * during the first three creations.
     */
    private var launchCount = 0
    private var countryRateConfig = ""
    /**
     * Starts empty until onCreate reads the remote value; trailing empty pieces are dropped, so
     * "fr,de," yields two codes.
     */
    private var countryCodes = countryRateConfig.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        messageDatabase = ChatDataManager(this)

        //Create Data
        if (AppPreferences.loadInt(AppPreferences.KEY_ID_ME, this) == -1) {

            // A stored id of -1 means no own user exists yet; the inserted row id is saved so this
            // block runs once. friendType 2 keeps this user out of the type_friend = 0 queries in
            // setupFriendList.
            val me = StoryEntry()
            me.name = "Me"
            me.avatar = ""
            me.friendType = 2
            me.story = null
            me.activeStatus = 0
            me.seenStory = 1
            val rowIdMe = messageDatabase.insertUser(me)
            AppPreferences.saveInt(AppPreferences.KEY_ID_ME, rowIdMe, this)
        }
        toaster = ToastHelper.create(this)
        val friendLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val chatLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The synthetic view properties look views up in the content view, so they are only usable
        // after setContentView above.
        mRcvFriend.layoutManager = friendLayoutManager
        mRcvChat.layoutManager = chatLayoutManager
        setClickListeners()
        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // reaching views beneath.
        mLnAddStory.setOnClickListener { }

        val remoteConfigManager = FbConfigs.getInstance()
        // The comparison below is exact against the lowercase result of detectCountryCode, so the
        // remote codes must be lowercase two-letter codes: "fr" can match, "FR" never does.
        countryRateConfig = remoteConfigManager!!.remoteConfig.getString("countryRate")
        countryCodes = countryRateConfig.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        launchCount = AppPreferences.readInt("count", this)
        launchCount++
        AppPreferences.writeInt("count", launchCount, this)
        // If the remote list is empty, the loop writes nothing and the previously stored payment
        // state stays in effect.
        for (countryCode in countryCodes) {
            if (detectCountryCode(this) == countryCode) {

                // The rating dialog needs three conditions: the device country is listed, this is
                // one of the first three launches, and the RATE_COUNTRY flag has not been set.
                if (AppPreferences.readInt("count", this) <= 3 && !AppPreferences.readBoolean("RATE_COUNTRY", this)) {
                    val rate = RatingDialog(this)
                    rate.show()
                }
                // Listed countries are marked "ALREADY_PAYMENT", which keeps setupBilling from
                // running below.
                RecoverPrefs.saveString(this, RecoverPrefs.noPaymentState, "ALREADY_PAYMENT")
            } else {
                RecoverPrefs.saveString(this, RecoverPrefs.noPaymentState, "NO_PAYMENT")
            }
        }
        // The nullable String equals extension returns false for a null stored state, so billing
        // only starts when the state is "NO_PAYMENT" in any letter case.
        if (RecoverPrefs.readString(RecoverPrefs.noPaymentState, this).equals("NO_PAYMENT", ignoreCase = true)) {
            setupBilling()
        }
    }

    /**
     * The billing client needs the purchase flow result forwarded here; when setupBilling never
     * ran there is nothing to forward to.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (billingClient == null) {
            return
        }
        billingClient!!.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // A stored avatar path swaps the add-avatar placeholder for the saved image loaded by
        // Glide.
        val savePath = AppPreferences.loadString(AppPreferences.KEY_SAVE_AVATAR, this)
        if (savePath != null) {
            mImgAddAvatar.visibility = View.GONE
            mYourAvatar.visibility = View.VISIBLE
            Glide.with(this).load(savePath).into(mYourAvatar)
        }
        mLnAddStory.visibility = View.GONE
        // Both lists are re-queried on every resume, so edits, additions and deletions made in
        // other screens show up without explicit refresh calls.
        setupFriendList()
        setupChatList()
    }

    /**
     * KEY_ID_USER_STORY holds the row id of the user used as the own story, or -1 when there is
     * none. That user is excluded from the main query and inserted at index 1, after the "Your
     * Story" entry at index 0. Example: friends 7 and 5 with own story 9 give [Your Story, 9, 7,
     * 5]; with id -1 the query excludes nothing and the list is [Your Story, 7, 5].
     */
    private fun setupFriendList() {
        val id = AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, this)

        val queryFriends = "Select *  from tblUser where type_friend = 0  AND id_User !=" + id + "  ORDER BY id_User DESC"
        val yourStory = StoryEntry()

        friendList = messageDatabase.queryUsers(queryFriends)

        // When the database returns null and there is no own story, the method returns early,
        // leaving the recycler's previous adapter in place.
        if (id != -1) {
            val queryMyStory = "Select *  from tblUser where type_friend = 0  AND id_User =" + id + "  ORDER BY id_User DESC"
            val listMyStory = messageDatabase.queryUsers(queryMyStory)
            if (friendList != null) {
                yourStory.name = "Your Story"
                yourStory.friendType = 0
                yourStory.avatar = null
                friendList!!.add(0, yourStory)
                if (listMyStory != null) {
                    // Only the first row of the own-story query is used.
                    friendList!!.add(1, listMyStory[0])
                }
                mLnAdd.visibility = View.GONE
                friendAdapter = FriendListAdapter(this, friendList!!)
                friendAdapter!!.setItemListener(this)
                friendAdapter!!.setPopupListener(this)

            } else {
                // The empty-state add button stays visible only when neither friends nor an own
                // story were found; the block below hides it again once the own story exists.
                mLnAdd.visibility = View.VISIBLE
                if (listMyStory != null) {
                    friendList = listMyStory
                    yourStory.name = "Your Story"
                    yourStory.friendType = 0
                    yourStory.avatar = null
                    friendList!!.add(0, yourStory)
                    mLnAdd.visibility = View.GONE
                    friendAdapter = FriendListAdapter(this, friendList!!)
                    friendAdapter!!.setItemListener(this)
                    friendAdapter!!.setPopupListener(this)
                } else {
                    return
                }
            }
        } else {
            if (friendList == null) {
                return
            }
            yourStory.name = "Your Story"
            yourStory.friendType = 0
            yourStory.avatar = null
            friendList!!.add(0, yourStory)
            mLnAdd.visibility = View.GONE

            friendAdapter = FriendListAdapter(this, friendList!!)
            friendAdapter!!.setItemListener(this)
            friendAdapter!!.setPopupListener(this)
        }
        // The adapter is replaced on every call, not updated in place.
        mRcvFriend.adapter = friendAdapter
    }

    /**
     * When the database returns null, the previous chat adapter stays attached. The activity is
     * passed as the IntCallback, so deletions come back through onValue.
     */
    private fun setupChatList() {
        chatList = messageDatabase.conversations

        if (chatList == null) {
            return
        }
        chatAdapter = ChatListAdapter(this, chatList!!, this)
        mRcvChat.adapter = chatAdapter
    }

    /**
     * The dim popup is shown first so the menu window, added afterwards, sits above it. The menu
     * is anchored below the friend's image, and every action closes both windows.
     */
    override fun onPopupRequested(holder: FriendListAdapter.FriendViewHolder, context: Context, position: Int) {
        menuState = 1
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dimView = inflater.inflate(R.layout.popup_menu_opacity, null)

        dimPopup = PopupWindow(dimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dimPopup!!.showAtLocation(holder.itemView, Gravity.CENTER, 0, 0)

        val view = inflater.inflate(R.layout.popup_menu_home, null)

        menuPopup = PopupWindow(this)
        menuPopup!!.contentView = view
        menuPopup!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        menuPopup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menuPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        menuPopup!!.showAsDropDown(holder.mImageFriend, 0, 0)

        // The position is the adapter position into friendList, where index 0 is the synthetic
        // "Your Story" entry.
        val nameUser = friendList!!.get(position).name

        val txtEditName = view.findViewById<TextView>(R.id.txtEditName)
        txtEditName.text = java.lang.String.format(getString(R.string.edit_person), nameUser)

        val txtDeleteName = view.findViewById<TextView>(R.id.txtDeleteName)
        txtDeleteName.text = java.lang.String.format(getString(R.string.delete_person), nameUser)

        // The seen toggle row is offered only for entries that have a story.
        if (friendList!!.get(position).story != null) {
            view.findViewById<View>(R.id.mLayoutSeen).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.mLayoutSeen).visibility = View.GONE
        }
        val imageSeen = view.findViewById<ImageView>(R.id.mImgSeen)
        // A seenStory of 1 shows the seen icon.
        imageSeen.setImageResource(if (friendList!!.get(position).seenStory == 1) R.drawable.ic_popupmenu_seen else R.drawable.ic_not_seen)

        // A tap on the menu background or on the dim layer closes both windows.
        view.setOnClickListener {
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
        dimView.setOnClickListener {
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
        view.findViewById<View>(R.id.mLayoutEdit).setOnClickListener {
            // The entry's user id is compared with the saved own story id to
            // choose between the own story editor and the friend editor.
            if (friendList!!.get(position).userId.toInt() == AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, this@HomeActivity)) {
                val intent = Intent(this@HomeActivity, MyStoryActivity::class.java)
                intent.putExtra("id_user", friendList!!.get(position).userId)
                // MyStoryActivity receives the current story through two preference keys. The
                // friend branch instead seeds the avatar and clears KEY_CHANGE_STORY before
                // opening EditFriendActivity.
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_CHANGE_MY_STORY, friendList!!.get(position).story)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_UPDATE_STORY, friendList!!.get(position).story)
                startActivity(intent)

            } else {
                val intent = Intent(this@HomeActivity, EditFriendActivity::class.java)
                intent.putExtra("id_user", friendList!!.get(position).userId)
                intent.putExtra("NAME_USER", friendList!!.get(position).name)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_EDIT_AVATAR_STORY, friendList!!.get(position).avatar)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_CHANGE_STORY, null)
                startActivity(intent)
            }
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
        view.findViewById<View>(R.id.mLayoutDelete).setOnClickListener {
            // Deletion happens only after DeleteStoryDialog reports onPrimary. The position was
            // captured when the popup opened.
            val dialog = DeleteStoryDialog(this@HomeActivity, friendList!!.get(position).userId.toInt())

            dialog.setListener(object : ActionListener {
                override fun onPrimary() {
                    messageDatabase.deleteUser(friendList!!.get(position).userId.toInt())
                    // The entry is read before removal because afterwards the same position refers
                    // to a different item.
                    val deleteUser = friendList!!.get(position)
                    removeFriend(friendList!!.get(position))
                    // Deleting the own story resets its saved id to -1, so the next
                    // setupFriendList treats the user as having no own story.
                    if (deleteUser.userId.toInt() == AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, this@HomeActivity)) {
                        AppPreferences.saveInt(AppPreferences.KEY_ID_USER_STORY, -1, this@HomeActivity)
                    }
                }

                override fun onSecondary() {}
            })
            dialog.show()
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }

        view.findViewById<View>(R.id.mLayoutSeen).setOnClickListener {
            // This toggles seenStory between 0 and 1, stores the new value, and redraws the list.
            if (friendList!!.get(position).seenStory == 0) {
                view.findViewById<ImageView>(R.id.mImgSeen).setImageResource(R.drawable.ic_not_seen)
                friendList!!.get(position).seenStory = 1
            } else {
                view.findViewById<ImageView>(R.id.mImgSeen).setImageResource(R.drawable.ic_popupmenu_seen)
                friendList!!.get(position).seenStory = 0
            }
            // The new value is stored under the entry's user id, so it persists across the list
            // rebuild in onResume.
            messageDatabase.updateSeenStory(friendList!!.get(position).seenStory, friendList!!.get(position).userId.toInt())
            friendAdapter?.notifyDataSetChanged()
            menuPopup!!.dismiss()
            dimPopup!!.dismiss()
        }
    }

    /**
     * position comes from the chat adapter and matches chatList. The conversation is deleted by
     * its conversationId before the list entry is removed.
     */
    override fun onValue(position: Int) {
        messageDatabase.deleteConversation(chatList!!.get(position).conversationId)
        // remove(element) drops the first entry equal to the item at that position, after its
        // database row has been deleted.
        chatList!!.remove(chatList!!.get(position))
        chatAdapter!!.notifyDataSetChanged()
    }

    /**
     * Only updates the in-memory list and redraws it; the caller has already deleted the database
     * row.
     */
    fun removeFriend(friend: StoryEntry) {
        friendList!!.remove(friend)
        friendAdapter!!.notifyDataSetChanged()
    }

    /**
     * Adapter callback that opens the add panel, just like tapping mLnAdd.
     */
    override fun onAddClicked() {
        mLnAddStory.visibility = View.VISIBLE
    }

    /**
     * Dispatches the views registered in setClickListeners. Several branches clear AppPreferences
     * keys tied to the target screen before launching it, so values saved on an earlier visit are
     * not carried into it.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.mImgInfo -> {
                val intent = Intent(this@HomeActivity, InforActivity::class.java)
                startActivity(intent)
            }
            // These three views only show a "no function" toast, and do nothing if the helper was
            // not created.
            R.id.mImgCamera, R.id.mImgGroup1, R.id.mLnSearch -> if (toaster == null) return else {
                toaster!!.show(getString(R.string.no_function))
            }
            R.id.mLnMyStory -> {
                mLnAddStory.visibility = View.GONE
                val intentMyStory = Intent(this@HomeActivity, MyStoryActivity::class.java)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_CHANGE_MY_STORY, null)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_UPDATE_STORY, null)
                startActivity(intentMyStory)
            }
            R.id.mLnAddFriend -> {
                mLnAddStory.visibility = View.GONE
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_MY_ADD_STORY, null)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_MY_ADD_AVATAR, null)
                val intentAddFriend = Intent(this@HomeActivity, AddFriendActivity::class.java)
                startActivity(intentAddFriend)
            }
            R.id.mLnAdd -> mLnAddStory.visibility = View.VISIBLE
            R.id.mLnCancel -> mLnAddStory.visibility = View.GONE
            R.id.mImgGroup -> {
                val intentGroup = Intent(this@HomeActivity, InfoGroupActivity1::class.java)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_CHANGE_AVATAR_GROUP, null)
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_ADD_AVATAR_FRIEND, null)
                // The group screen receives EDIT_GROUP set to 0.
                intentGroup.putExtra("EDIT_GROUP", 0)
                startActivity(intentGroup)
            }
            R.id.mImgContact -> {
                AppPreferences.saveString(this@HomeActivity, AppPreferences.KEY_CHANGE_CONTACT, null)
                val intentContact = Intent(this@HomeActivity, ContactActivity::class.java)
                startActivity(intentContact)
            }
            R.id.mRlAvatar -> {
                val intentCamera = Intent(this@HomeActivity, GalleryActivity::class.java)
                startActivity(intentCamera)
            }
        }
    }


    /**
     * Back presses are handled in order: open popups are closed first, then a visible add panel is
     * hidden, and only then does the default back behaviour run.
     */
    override fun onBackPressed() {

        // This branch is reached when each popup is either absent or not showing.
        if ((menuPopup == null || !menuPopup!!.isShowing) && (dimPopup == null || !dimPopup!!.isShowing)) {
            if (findViewById<View>(R.id.mLnAddStory).visibility == View.VISIBLE) {
                findViewById<View>(R.id.mLnAddStory).visibility = View.GONE
            } else {
                super.onBackPressed()
            }
            return
        }
        if (menuPopup != null) {
            menuPopup!!.dismiss()
        }
        if (dimPopup != null) {
            dimPopup!!.dismiss()
        }
        // Nulling both makes the next back press take the first branch.
        menuPopup = null
        dimPopup = null

    }

    /**
     * Tries the SIM country, then the network country, then the configuration locale, and falls
     * back to "us". Each candidate is used only if it has exactly two characters, and is returned
     * in lowercase. Example: an empty SIM value and a network value of "DE" return "de".
     */
    private fun detectCountryCode(ctx: Context): String {
        val tm: TelephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm != null) {
            var countryCode: String? = tm.simCountryIso
            if (countryCode != null && countryCode.length == 2) {
                return countryCode.toLowerCase()
            }
            // On CDMA phones the network value is not read, so countryCode keeps the SIM value
            // that already failed the length check.
            if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = tm.networkCountryIso
            }
            if (countryCode != null && countryCode.length == 2) {
                return countryCode.toLowerCase()
            }
        }

        // From Android N the first entry of the locale list is used; older versions use the single
        // configuration locale.
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ctx.resources.configuration.locales[0]
        } else {
            ctx.resources.configuration.locale
        }
        val country: String? = locale.country
        return if (country != null && country.length == 2) country.toLowerCase() else "us"
    }

    /**
     * Registers this activity for every view id that onClick handles.
     */
    private fun setClickListeners() {
        mRlAvatar.setOnClickListener(this)
        mImgInfo.setOnClickListener(this)
        mImgGroup.setOnClickListener(this)
        mImgContact.setOnClickListener(this)
        mLnAdd.setOnClickListener(this)
        mLnCancel.setOnClickListener(this)
        mLnMyStory.setOnClickListener(this)
        mLnAddFriend.setOnClickListener(this)
        mImgCamera.setOnClickListener(this)
        mLnSearch.setOnClickListener(this)
        mImgGroup1.setOnClickListener(this)
    }

    /**
     * Keeps exactly one of the two evening reminders. A "NO_PAYMENT" or missing state schedules
     * the subscription reminder (request code 0) and cancels code 1; any other state schedules the
     * success reminder (code 1) and cancels code 0. The cancel matches because PendingIntent
     * lookup compares request code and intent filter data but ignores extras, so a bare intent to
     * the same receiver matches one that carries extras. The morning reminder is scheduled in
     * every case.
     */
    private fun scheduleReminders() {

        val alarmIntent = Intent(this, AlarmRelaxReceiver::class.java)
        val noPayment: String? = RecoverPrefs.readString(RecoverPrefs.noPaymentState, this@HomeActivity)
        var pendingIntent: PendingIntent
        if (noPayment != null) {
            if (noPayment.equals("NO_PAYMENT", ignoreCase = true)) {
                scheduleSubscriptionNotification(alarmIntent)
                pendingIntent = PendingIntent.getBroadcast(this@HomeActivity, 1, Intent(this@HomeActivity, AlarmRelaxReceiver::class.java), 0)
            } else {
                scheduleSuccessNotification(alarmIntent)
                pendingIntent = PendingIntent.getBroadcast(this@HomeActivity, 0, Intent(this@HomeActivity, AlarmRelaxReceiver::class.java), 0)
            }
        } else {
            scheduleSubscriptionNotification(alarmIntent)
            pendingIntent = PendingIntent.getBroadcast(this@HomeActivity, 1, Intent(this@HomeActivity, AlarmRelaxReceiver::class.java), 0)
        }
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
        scheduleFirstNotification(alarmIntent)
    }

    private fun setupBilling() {
        // BillingClient is constructed with a public key string, then set up asynchronously
        // through listeners.
        billingClient = BillingClient(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY")
        try {
            billingClient!!.startSetup(object : BillingClient.SetupListener {

                override fun onSetupFinished(result: BillingResult) {
                    // After a successful setup the inventory query sets the state: a "key_free"
                    // purchase gives "TRIAL_PAYMENT"; no "key_paid" purchase gives "NO_PAYMENT"
                    // and opens SubscriptionActivity unless checkReminderKey is set; otherwise the
                    // state is "ALREADY_PAYMENT".
                    if (result.isSuccess()) {
                        billingClient!!.queryInventory(object : BillingClient.QueryPurchasesListener {
                            override fun onQueryFinished(result: BillingResult, verifier: PurchaseVerifier) {
                                val remoteConfig = FbConfigs.getInstance().getRemoteConfig()
                                // "key_free" is checked first, so a user holding both products is
                                // marked "TRIAL_PAYMENT".
                                if (verifier.hasPurchase(remoteConfig.getString("key_free"))) {
                                    RecoverPrefs.saveString(this@HomeActivity, RecoverPrefs.noPaymentState, "TRIAL_PAYMENT")
                                } else if (!verifier.hasPurchase(remoteConfig.getString("key_paid"))) {
                                    RecoverPrefs.saveString(this@HomeActivity, RecoverPrefs.noPaymentState, "NO_PAYMENT")
                                    if (!RecoverPrefs.getBoolean2(RecoverPrefs.checkReminderKey, this@HomeActivity)) {
                                        startActivity(Intent(this@HomeActivity, SubscriptionActivity::class.java))
                                    }
                                } else {
                                    RecoverPrefs.saveString(this@HomeActivity, RecoverPrefs.noPaymentState, "ALREADY_PAYMENT")
                                }
                            }
                        })
                    } else {
                        // A failed setup is treated like having no purchase.
                        RecoverPrefs.saveString(this@HomeActivity, RecoverPrefs.noPaymentState, "NO_PAYMENT")
                        if (!RecoverPrefs.getBoolean2(RecoverPrefs.checkReminderKey, this@HomeActivity)) {
                            startActivity(Intent(this@HomeActivity, SubscriptionActivity::class.java))
                        }
                    }
                }
            })
        } catch (exception: BillingClient.BillingServiceException) {
            // A setup exception is only printed; reminders are still scheduled below.
            exception.printStackTrace()
        }
        // scheduleReminders reads the payment state as stored at the moment it runs.
        scheduleReminders()
    }


    /**
     * Schedules the next 09:00:00 with request code 2, repeating daily, with count 3 and type
     * "notiFirst" as extras. Example: called at 10:30, the first alarm is tomorrow at 09:00;
     * called at 08:00, it is today at 09:00. The millisecond field keeps its current value. RTC
     * alarms do not wake a sleeping device.
     */
    private fun scheduleFirstNotification(alarmIntent: Intent) {
        val calendar = Calendar.getInstance()
        val currentDate = Calendar.getInstance()
        alarmIntent.putExtra("count", 3)
        alarmIntent.putExtra("type", "notiFirst")
        val pendingIntent = PendingIntent.getBroadcast(this@HomeActivity, 2, alarmIntent, 0)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        var alarmStartTime = calendar.timeInMillis
        if (alarmStartTime < currentDate.timeInMillis) {
            calendar.add(Calendar.DATE, 1)
            alarmStartTime = calendar.timeInMillis
        }
        alarmManager.setRepeating(AlarmManager.RTC, alarmStartTime, AlarmManager.INTERVAL_DAY, pendingIntent)
    }

    /**
     * Same pattern at 18:00 with request code 1, which is the code scheduleReminders cancels in
     * the non-"NO_PAYMENT" case; the extras are count 4 and type "notiSuccess".
     */
    private fun scheduleSuccessNotification(alarmIntent: Intent) {
        val calendar = Calendar.getInstance()
        val currentDate = Calendar.getInstance()
        alarmIntent.putExtra("count", 4)
        alarmIntent.putExtra("type", "notiSuccess")
        val pendingIntent = PendingIntent.getBroadcast(this@HomeActivity, 1, alarmIntent, 0)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        calendar.set(Calendar.HOUR_OF_DAY, 18)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        var alarmStartTime = calendar.timeInMillis
        if (alarmStartTime < currentDate.timeInMillis) {
            calendar.add(Calendar.DATE, 1)
            alarmStartTime = calendar.timeInMillis
        }
        alarmManager.setRepeating(AlarmManager.RTC, alarmStartTime, AlarmManager.INTERVAL_DAY, pendingIntent)
    }

    /**
     * Same pattern at 19:00 with request code 0, which is the code scheduleReminders cancels when
     * the state is not "NO_PAYMENT"; the extras are count 4 and type "notiSub".
     */
    private fun scheduleSubscriptionNotification(alarmIntent: Intent) {
        val calendar = Calendar.getInstance()
        val currentDate = Calendar.getInstance()
        alarmIntent.putExtra("count", 4)
        alarmIntent.putExtra("type", "notiSub")
        val pendingIntent = PendingIntent.getBroadcast(this@HomeActivity, 0, alarmIntent, 0)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        calendar.set(Calendar.HOUR_OF_DAY, 19)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        var alarmStartTime = calendar.timeInMillis
        if (alarmStartTime < currentDate.timeInMillis) {
            calendar.add(Calendar.DATE, 1)
            alarmStartTime = calendar.timeInMillis
        }
        alarmManager.setRepeating(AlarmManager.RTC, alarmStartTime, AlarmManager.INTERVAL_DAY, pendingIntent)
    }
}
