/*
 * Edits the members, avatar and name of one group conversation, and writes the result through
 * ChatDataManager when Save is pressed. The members list holds the conversation's users from the
 * database, with a local "Me" entry at index 0. Renames, online switches, last times, removals and
 * gallery additions change this list in memory, and selectedPosition says which entry the shared
 * editor fields act on. Removals wait in deletedIds, and Save validates, deletes, inserts or
 * updates users and the group avatar, then saveMember stores the conversation name. The group
 * avatar is one path or two paths joined by "()", which loadAvatar shows as a split image.
 */
package com.welverel.funnyfakechat.fakevideocall.editgroup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.callback.ItemCallback
import com.welverel.funnyfakechat.fakevideocall.callback.ItemSelectListener
import com.welverel.funnyfakechat.fakevideocall.callback.MessageCallback
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager
import com.welverel.funnyfakechat.fakevideocall.dialogs.SetLastTimeDialog
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.infogroup.FriendGroupAdapter
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper
import kotlinx.android.synthetic.main.activity_edit_member.*

class EditMemberActivity : AppCompatActivity(), ItemSelectListener, ItemCallback, MessageCallback {

    // Request code for the gallery launch in setupAvatarGalleryClick; onActivityResult only
    // handles results that carry it.
    private val requestCodeGroup = 94
    // Index into members of the entry the editor fields act on, or -1 when none is chosen, as
    // after Add; index 0 is the "Me" entry.
    private var selectedPosition = -1
    // Read from the "ID_CON" extra, which defaults to 0 when absent, so -1 only arrives when the
    // caller passes it.
    private var conversationId: Int = -1
    // The same list object is handed to FriendGroupAdapter in setupRecyclerView, so in-place
    // changes here are what the adapter shows once it is notified.
    private var members: ArrayList<StoryEntry> = arrayListOf()
    // Not changed after loadMembers; it is used only to tell whether the conversation name was
    // generated from the members' first names.
    private var originalMembers: ArrayList<StoryEntry> = arrayListOf()
    // Set by any text change in mEdNameFriend, including the setText in onCreate; saveMember reads
    // it to decide whether a generated name is rebuilt.
    private var nameChanged: Boolean = false
    private lateinit var messManager: ChatDataManager
    // Conversation name from the "NAME_CON" extra; several paths use it with !!, so they need the
    // extra to be present.
    private var originalName: String? = null
    private var friendAdapter: FriendGroupAdapter? = null
    // False after Add, so the next gallery result appends a new member; true after a member is
    // selected or an image is picked, so the next result replaces the selected member's avatar.
    private var isEditing: Boolean = false
     private var allMembersValid: Boolean = false
    // Group avatar: one image path, or two paths joined by "()" that are shown side by side.
    private var avatar: String? = null
    // Once true, onResume stops reloading avatar from preferences or the intent, which keeps the
    // avatar built on this screen.
    private var avatarEdited = false
    private var avatarPath = ""
    // User ids removed through onItem; the database delete happens only when Save passes
    // validation.
    private val deletedIds = ArrayList<Int>()
    // Seconds shown as a member's last time; -1 means unset, and setupLastTimeClick turns it into
    // 16.
    private var timeSeconds: Int? = -1
    // Text the last-time row is reset to when Add starts a new member.
    private val defaultTime = "0:0"

    // Order matters here: the extras are read and the members loaded before the listeners are set
    // up, and the watchers are registered before the name field is filled, so that first setText
    // already runs them.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_member)

        mTvTitle.text = getString(R.string.member_group)
        messManager = ChatDataManager(this)

        setupBackButton()

        allMembersValid = checkAllMembersValid()
        btnAdd.visibility = View.VISIBLE
        mTvSave.isEnabled = true
        mTvSave.setTextColor(ContextCompat.getColor(this, R.color.colorTabLayout))

        intent?.apply {
            conversationId = getIntExtra("ID_CON", 0)
            originalName = getStringExtra("NAME_CON")

            if (conversationId != -1) {
                loadMembers()
                // loadMembers always inserts the "Me" entry, so after it has run members.size is
                // at least 1 and the adapter is created.
                if (members.size > 0) {
                    setupRecyclerView()
                }
            }
        }
        setupAdapterNameWatcher()
        setupSwitchListener()
        setupSaveButton()

        setupAvatarGalleryClick()
        setupLastTimeClick()
        setupAddButton()
        setupAvatarClick()
        setupFriendNameWatcher()
        setupNameWatcher()

        // A name equal to the loaded members' first names counts as generated and is shown only as
        // a hint, which leaves the field empty so the hint can follow member edits; any other name
        // becomes real text.
        if (originalName != null) {
            if (isNameInList(originalName!!, originalMembers)) {
                mEdNameFriend.hint = originalName
            } else {
                mEdNameFriend.setText(originalName)
            }
        }

    }

    // Compares name with the joined first names of list, e.g. "Ann, Bob" for [Me, "Ann Lee",
    // "Bob"]; the match is exact, so different order or spacing gives false.
    private fun isNameInList(name: String, list: ArrayList<StoryEntry>): Boolean {
        return name == joinFirstNames(list)
    }

    private fun setupNameWatcher() {
        mEdNameFriend.onFocusChangeListener = FocusChangeListener()
        mEdNameFriend.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                nameChanged = true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.e("edit_avatar", "ASASA")
                val name = s.toString()
                // A typed name enables Save only at 3 to 30 trimmed characters, so "Bo" disables
                // it; an empty field enables it only when the original name was generated, since
                // saveMember then rebuilds it; that branch needs originalName non-null.
                val isEnabled = if (name.trim() != "") {
                    name.trim().length in 3..30
                } else {
                    isNameInList(originalName!!, originalMembers)
                }
                mTvSave.setTextColor(
                    ContextCompat.getColor(
                        this@EditMemberActivity,
                        if (isEnabled) R.color.colorSetMessSave else R.color.colorGray
                    )
                )
                mTvSave.isEnabled = isEnabled


            }
        })

    }

    // Keeps the selected member's name in members in step with nameFriend, while
    // setupAdapterNameWatcher, on the same field, mirrors the name into the adapter.
    private fun setupFriendNameWatcher() {
        var previousText = ""
        nameFriend.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val currentText = mEdNameFriend.text.toString()
                previousText =
                    currentText.trim().replace(", ", "") + s.toString().trim()
                // Renaming updates the selected member's name, and the hint follows it when the
                // conversation name is generated.
                if (selectedPosition != -1 && members.size > 1) {
                    members[selectedPosition].name = s.toString().trim()
                    if (isNameInList(originalName!!, originalMembers)) {
                        mEdNameFriend.hint = joinFirstNames(members)
                    }
                }
            }
        })
    }

    private fun setupBackButton() {
        mImgBack.setOnClickListener { finish() }
    }

    // Opens the gallery with TYPE 22 and reads no result; on return onResume reloads the avatar
    // unless avatarEdited is set.
    private fun setupAvatarClick() {
        mRlAvatarGroup.setOnClickListener {
            startActivity(Intent(this, GalleryActivity::class.java).apply {
                putExtra("TYPE", 22)
            })
        }
    }

    private fun setupAddButton() {
        // Add resets the editor for a new member; selectedPosition goes to -1 before the switch
        // and the name field are cleared, so the listeners those changes fire leave the previously
        // selected member alone.
        btnAdd.setOnClickListener {
            hideKeyboard(this)
            visibleLayout.visibility = View.VISIBLE
            selectedPosition = -1
            mSwitchGroup?.let {
                if (it.isChecked) {
                    it.isChecked = false
                }
            }
            if (mTvLastTime.text?.trim().toString() != defaultTime) {
                mTvLastTime?.let {
                    mTvLastTime?.text = defaultTime
                }
            }
            nameFriend.setText("")
            // The name field stays unfocusable until an image is picked; onActivityResult makes it
            // editable when it appends the new member.
            nameFriend.isFocusable=false
            nameFriend.isFocusableInTouchMode=false

            Glide.with(this).load(R.drawable.ic_avata).into(imgAvatarGroup)
            // With isEditing false the next gallery result appends a member instead of replacing
            // an avatar.
            isEditing = false
            friendAdapter?.collapseExpanded()
        }
    }

    // The query joins users to this conversation through tblUser_Conversation and runs once for
    // each list, so members and originalMembers come from separate calls.
    private fun loadMembers() {
        val query =
            "Select *  from tblUser,tblConversation,tblUser_Conversation where tblUser.id_User= tblUser_Conversation.id_User AND tblUser_Conversation.id_Con=tblConversation.id_Con AND tblConversation.id_Con='${conversationId}'"
        members = messManager.queryUsers(query)
        originalMembers = messManager.queryUsers(query)
        val userEntry = StoryEntry()
        userEntry.apply {
            userId = AppPreferences.loadInt(AppPreferences.KEY_ID_ME, this@EditMemberActivity)
            name = "Me"
            avatar = AppPreferences.loadString(
                AppPreferences.KEY_SAVE_AVATAR,
                this@EditMemberActivity
            )

            friendType = 0
            story = null
            activeStatus = 0
            seenStory = 1
        }
        // The same "Me" entry, built from preferences, sits at index 0 of both lists, which is why
        // validation, name joining and avatar composition all start at index 1.
        members.add(0, userEntry)
        originalMembers.add(0, userEntry)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        mRcvFriends.layoutManager = layoutManager
        // This activity is passed as both listener arguments, so the adapter's selection and
        // removal events reach onItemSelected and onItem here.
        friendAdapter = FriendGroupAdapter(this, members, this, this).apply {
            notifyDataSetChanged()
        }
        Log.e("SAVE_Goup", "SAVE" + members.size)

        mRcvFriends.adapter = friendAdapter
    }

    private fun setupSaveButton() {

        // Save writes the group avatar if it is set, validates the members, runs the queued
        // deletions, writes member rows when a member was selected, then hands over to saveMember
        // for the name and finish.
        mTvSave.setOnClickListener {
            var name = mEdNameFriend.text.toString().trim()
            Log.e("Properties////yyy1", "AAAAAA" + selectedPosition)

            // This write comes before validation, so it stays even when the check below fails and
            // the toast is shown.
            if (avatar != null) {
                val setting = SettingsData()

                setting.conversationId = conversationId
                setting.avatar = avatar

                Log.e("YYYYYY111////yyy", avatar + "????")

                messManager.updateConversationAvatarField(setting)
            }
            if (!checkMembersValid()) {
                ToastHelper.getInstance(this).show(getString(R.string.noti_text))
                return@setOnClickListener
            }
            // Queued deletions run only once the members pass the check above.
            for (id in deletedIds) {
                messManager.deleteUser(id)
            }
            val settings: SettingsData
            // With no selection no member rows are written and only the conversation name goes
            // through saveMember.
            if (selectedPosition != -1) {
                for (i in 0 until members.size) {
                    val user = StoryEntry()
                    // Id 0 marks a member added on this screen and not yet stored: it is
                    // inserted and linked to the conversation. Any other id is an existing user
                    // id and is updated.
                    if (members[i].userId == 0) {
                        members[i].friendType = 1
                        val lastInsertId =
                            messManager.insertUser(members[i])
                        val userConversation = ScreenOffset()
                        userConversation.conversationId = conversationId
                        userConversation.userId = lastInsertId
                        messManager.insertUserConversation(userConversation)
                    } else {
                        // selectedPosition is reassigned on each updated row, so after the loop it
                        // holds the index of the last stored member; the "Me" entry at index 0
                        // also goes through updateUser when its id is non-zero.
                        selectedPosition = i
                        user.userId = members[selectedPosition].userId
                        user.name =
                            members[selectedPosition].name
                        user.avatar =
                            members[selectedPosition].avatar
                        user.activeStatus = members[selectedPosition].activeStatus
                        user.lastTime = members[selectedPosition].lastTime

                        messManager.updateUser(user)
                    }


                }
                settings = SettingsData()
                settings.conversationId = conversationId
                // A composite avatar is rebuilt from current members 1 and 2, e.g. [Me, A, B, C]
                // gives "A()B" and [Me, A] gives A's path alone; checkMembersValid has already
                // ensured that members[1] exists, and this line needs avatar non-null.
                if (avatar!!.contains("()")) {
                    settings.avatar = if (members.size >= 3) members[1].avatar + "()" + members[2].avatar else members[1].avatar
                    messManager.updateConversationAvatarField(settings)
                }
                // Clearing the preference means the next opening of this screen starts from its
                // intent's avatar rather than this session's edits.
                AppPreferences.saveString(this, AppPreferences.KEY_SETTING_AVATAR_GROUP, null)


                Log.e(
                    "YYYYYY111////q" + avatarEdited,
                    selectedPosition.toString() + "RRRRRRRRR" + avatar!!.split(
                        "()"
                    )[0] + "()" + members[selectedPosition].avatar
                )
                Log.e("CHANGE_NAME_2", "??????????" + selectedPosition)
            } else {
                settings = SettingsData()

                settings.conversationId = conversationId
                Log.e("CHANGE_NAME_2", "/////" + selectedPosition)
            }
            saveMember(name, settings)
        }
    }

    // Only the first member after "Me" decides the result.
    private fun checkAllMembersValid(): Boolean {
        // Index 0 is "Me", so it is skipped; the loop returns on the first other member, whose
        // name must be 3 to 30 characters after trimming.
        for (i in 0 until members.size) {
            if (i == 0) continue

            val title = members[i].name.toString()
            if (title.trim() == "") {
                return false
            }
            return members[i].name.trim().length in 3..30
        }
        return true
    }

    // Stricter than checkAllMembersValid: it checks every member after "Me", and a list holding
    // only "Me" fails; [Me, "Anna", "Al"] fails on "Al", which has 2 characters.
    private fun checkMembersValid(): Boolean {
        if (members.size <= 1) return false

        for (i in 1 until members.size) {
            // Every member after "Me" needs a name of 3 to 30 trimmed characters; a null name
            // fails the whole check.
            val title = members[i].name ?: return false
            if (title.trim().length !in 3..30) {
                return false
            }
        }
        return true
    }

    private fun setupAdapterNameWatcher() {
        // Mirrors the typed name into the adapter; with no selection, a non-blank name goes to the
        // last member, which is the one the gallery appended after Add.
        nameFriend.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val name = s.toString()
                if (name.trim() != "") {
                    if (selectedPosition == -1) {
                        selectedPosition = members.size - 1
                    }

                    (mRcvFriends.adapter as FriendGroupAdapter)
                        .renameFriend(selectedPosition, s.toString().trim())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setupSwitchListener() {
         // The listener also fires when Add or onItemSelected sets isChecked; with
         // selectedPosition at -1 it changes nothing.
         mSwitchGroup.setOnCheckedChangeListener { _, isChecked ->
            if (selectedPosition != -1) {
                // Switch on stores activeStatus 1 and hides the last-time row; off stores 0 and shows
                // the member's lastTime formatted as in onMessage.
                if (isChecked) {
                    (mRcvFriends.adapter as FriendGroupAdapter)
                        .updateFriendGroup(selectedPosition, 1)

                    members[selectedPosition].activeStatus = 1
                    layoutLastTime.visibility = View.GONE
                } else {
                    (mRcvFriends.adapter as FriendGroupAdapter)
                        .updateFriendGroup(selectedPosition, 0)

                    members[selectedPosition].activeStatus = 0
                    layoutLastTime.visibility = View.VISIBLE
                    val priority = members[selectedPosition].lastTime

                    // Example: lastTime 5 shows "0:05", 42 shows "0:42", and anything from 60 up
                    // shows "1:00".
                    mTvLastTime.text = if (priority < 60) {
                        (if (priority <= 9) "0:0" else "0:") + priority
                    } else "1:00"
                }
            }
        }
    }

    private class FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {

        }
    }

    private fun setupAvatarGalleryClick() {
        // Picks the image for the new or selected member; the result comes back to
        // onActivityResult under requestCodeGroup.
        imgAvatarGroup.setOnClickListener {
            var intent = Intent(this@EditMemberActivity, GalleryActivity::class.java)
            intent.putExtra("TYPE", 17)
            startActivityForResult(intent, requestCodeGroup)
        }
    }


    private fun setupLastTimeClick() {
        // The default is applied once, at setup; the dialog gets the current seconds as text and
        // reports the choice back through onMessage.
        if (timeSeconds == -1) timeSeconds = 16
        layoutLastTime.setOnClickListener {
            SetLastTimeDialog(this, timeSeconds.toString(), R.style.DialogCustomTheme, this).show()
        }
    }


    override fun onItem(position: Int, data: StoryEntry) {
        selectedPosition = position
        val name = mEdNameFriend.text.toString().trim()
        // The removed member's userId is queued for deletion and only deleted from the database when
        // Save is pressed; going back discards it.
        deletedIds.add(members[position].userId)
        members.removeAt(position)
        // The hint is refreshed only for a generated name, so a custom name is untouched by the
        // removal.
        if (isNameInList(originalName!!, originalMembers))
            mEdNameFriend.hint = joinFirstNames(members)
        visibleLayout.visibility = View.GONE
        friendAdapter?.removeItem(position)
        // The composite avatar is recomputed only when one of its two shown members was removed;
        // [Me, A, B, C] minus index 1 leaves [Me, B, C] and "B()C", and with only "Me" left
        // loadAvatar gets an empty path; this needs avatar non-null.
        if (avatar!!.contains("()")) {
            if (position == 1 || position == 2) {
                avatarPath = if (members.size > 1) {
                    if (members.size >= 3) {
                        members[1].avatar + "()" + members[2].avatar
                    } else {
                        members[1].avatar
                    }
                } else {
                    ""
                }
                loadAvatar(avatarPath)

            }
        }
        // Save is enabled only with more than two entries, "Me" plus at least two members,
        // whatever the name watcher decided before.
        val isEnable = members.size > 2
        mTvSave.isEnabled = isEnable
        mTvSave.setTextColor(
            ContextCompat.getColor(
                this,
                if (isEnable) R.color.colorTabLayout else R.color.colorGray
            )
        )
    }


    @SuppressLint("SetTextI18n")
    override fun onMessage(message: String?) {
        // The message must be a decimal integer string; 7 shows "0:07", 45 shows "0:45" and 90
        // shows "1:00".
        timeSeconds = message?.toInt()
        mTvLastTime.text = if (timeSeconds!! < 60) {
            (if (timeSeconds!! <= 9) "0:0" else "0:") + timeSeconds
        } else "1:00"

        // The chosen seconds are stored as the selected member's lastTime, and are written to the
        // database on Save through updateUser. With no selection they go to the member just added,
        // the last one; before its image is picked there is no member to take them.
        if (selectedPosition == -1 && isEditing) selectedPosition = members.size - 1
        if (selectedPosition != -1) members[selectedPosition].lastTime = timeSeconds!!
    }

    @SuppressLint("SetTextI18n")
    override fun onItemSelected(position: Int, data: StoryEntry) {
        // selectedPosition is set before the fields are filled, so the watchers triggered by
        // setText and isChecked write the same name and status back to this member.
        selectedPosition = position
        visibleLayout.visibility = View.VISIBLE
        Glide.with(this).load(members[position].avatar)
            .into(imgAvatarGroup)
        nameFriend.setText(members[position].name)
        members[position].name?.let {
            nameFriend.setSelection(it.length)
        }
        if (members[position].activeStatus == 1) {
            mSwitchGroup.isChecked = true
            layoutLastTime.visibility = View.GONE
        } else {
            mSwitchGroup.isChecked = false
            layoutLastTime.visibility = View.VISIBLE
            val priority = members[position].lastTime

            if (priority < 60) {
                mTvLastTime.text = (if (priority <= 9) "0:0" else "0:") + priority
            } else {
                mTvLastTime.text = "1:00"
            }
        }
        // With isEditing true a following gallery result replaces this member's avatar instead of
        // adding one.
        isEditing = true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, gallery included; onActivityResult runs before
        // onResume, so a group avatar it saved to preferences wins over the "AVATAR_CON" extra.
        if (!avatarEdited) {

            avatar =
                AppPreferences.loadString(AppPreferences.KEY_SETTING_AVATAR_GROUP, this)
            if (avatar == null) {
                intent?.let {
                    avatar = it.getStringExtra("AVATAR_CON")
                }
            }
            avatar?.let {

                loadAvatar(it)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // The picked path becomes either a new member, after Add, or the selected member's avatar,
        // and the composite group avatar follows when member 1 or 2 changes.
        if (requestCode == requestCodeGroup && resultCode == Activity.RESULT_OK) {
            val user = StoryEntry()
            val imagePath = data?.getStringExtra(AppPreferences.KEY_CHANGE_IMAGE)
            if (imagePath != null) {
                user.avatar = imagePath
                Glide.with(this).load(imagePath)
                    .into(imgAvatarGroup)
                // Example: avatar "a()b", selectedPosition 2 and image "c" give "a()c", which is
                // saved to the group avatar preference that onResume reads.
                if (selectedPosition == 1 || selectedPosition == 2) {
                    if (avatar!!.contains("()")) {
                        val parts = avatar!!.split("()")
                        val stringBuilder = StringBuilder()
                        if (selectedPosition == 1) {
                            stringBuilder.apply {
                                append(imagePath)
                                append("()")
                                append(parts[1])
                            }
                        } else {
                            stringBuilder.apply {
                                append(parts[0])
                                append("()")
                                append(imagePath)
                            }
                        }
                        avatar = stringBuilder.toString()
                        AppPreferences.saveString(this,AppPreferences.KEY_SETTING_AVATAR_GROUP,avatar)
                    }
                }
                // The new member carries only the picked avatar; its name comes later from
                // nameFriend, which becomes focusable here.
                if (!isEditing) {
                    members.add(user)
                    nameFriend.isFocusable =true
                    nameFriend.isFocusableInTouchMode =true

                    // Same composition as on Save: [Me, A] gives A's path and [Me, A, B] gives
                    // "A()B".
                    val avataPath = if (members.size > 1) {
                        if (members.size >= 3) {
                            members[1].avatar + "()" +
                                    members[2].avatar
                        } else {
                            members[1].avatar

                        }

                    } else ""
                    loadAvatar(avataPath)
                    // Stops onResume from replacing the avatar just shown with the one from
                    // preferences or the intent.
                    avatarEdited = true
                    friendAdapter?.notifyItemInserted(members.size - 1)
                } else {
                    // With no selection the last member, the most recently added one, takes the
                    // image.
                    if (selectedPosition == -1) {
                        selectedPosition = members.size - 1
                    }


                    members[selectedPosition].avatar = imagePath
                    friendAdapter?.notifyItemChanged(selectedPosition)
                }
                isEditing = true
                if (selectedPosition != -1) {
                    friendAdapter?.setFriendAvatar(selectedPosition, imagePath)
                }
                // Same Save rule as in onItem: "Me" plus at least two members.
                val isEnable = members.size > 2
                mTvSave.isEnabled = isEnable
                mTvSave.setTextColor(
                    ContextCompat.getColor(
                        this,
                        if (isEnable) R.color.colorTabLayout else R.color.colorGray
                    )
                )
            }
        }
    }

    // Two avatar paths joined by "()" are shown as a split group image.
    private fun loadAvatar(path: String) {
        // Only the first two parts are loaded, so text after a second "()" is not shown.
        if (path.contains("()")) {
            mImgAvatarGroup.visibility = View.GONE
            mImgGroup.visibility = View.VISIBLE
            val imagePaths = path.split("()")

            Glide.with(this).load(imagePaths[0])
                .into(imgBigLeft)

            Glide.with(this).load(imagePaths[1])
                .into(imgBigRight)
        } else {
            // A single path is shown cropped to a circle, with the default avatar as placeholder
            // while it loads.
            mImgAvatarGroup.visibility = View.VISIBLE
            mImgGroup.visibility = View.GONE
            Glide.with(this).load(path).placeholder(R.drawable.ic_avata).circleCrop()
                .into(mImgAvatarGroup)
        }

    }

    // With an empty field the label is the current members' first names when the original name was
    // generated, and null otherwise. A typed name is rebuilt from current members when it equals
    // the generated original, or when the original was generated and the field never changed;
    // otherwise it is kept as typed. Example: originalMembers [Me, "Ann Lee", "Bob"], field "Ann,
    // Bob", Bob renamed "Rob": the label becomes "Ann, Rob".
    private fun saveMember(name: String, setting: SettingsData) {
        Log.e("SSSSSS////", "AAAAAA")

        var label: String? = name
        if (name.trim() == "") {
            if (originalName.equals(name) && isNameInList(originalName!!, originalMembers)) {
                Log.e("SSSSSS////" + name, "" + buildNamesString() + "???" + originalName)

                label = buildNamesString()
            } else {
                Log.e("SSSSSS////??" + originalMembers.size, "" + originalName + "???" + "/////" + name)

                if (!isNameInList(originalName!!, originalMembers)) {
                    Log.e("SSSSSS////44??" + originalMembers.size, "" + originalName + "???" + "/////" + name)

                    label = null
                } else {
                    label = buildNamesString()
                }
            }
        } else {
            if (isNameInList(name, originalMembers)) {
                label = buildNamesString()
            } else if (isNameInList(originalName!!, originalMembers) && !nameChanged) {
                label = buildNamesString()
            }
        }
        setting.name = label
        // A null label shows the toast and keeps the screen open; the member, deletion and avatar
        // writes already made by setupSaveButton remain.
        if (setting.name != null) {
            messManager.updateConversationName(setting)
            finish()
        } else {
            ToastHelper.getInstance(this).show(getString(R.string.noti_text))
        }
    }

    // The trim drops a trailing ", " left by a null last name.
    private fun buildNamesString(): String {
        return joinFirstNames(members).trim()
    }

    // First word of each member name after the first entry, separated by ", ".
    private fun joinFirstNames(list: ArrayList<StoryEntry>): String {
        // Example: [Me, "Ann Lee", "Bob"] gives "Ann, Bob", since only the text before the first
        // space is kept.
        var names = ""
        for (index in 1 until list.size) {
            // Members with a null name are skipped, but the ", " separator still follows
            // position, so a null last name leaves a trailing ", ", which buildNamesString trims.
            val title = list[index].name ?: continue
            val firstName = title.split(" ")[0]

            names += if (index != list.size - 1) "$firstName, " else firstName
        }
        return names
    }

    // Called from Add so the keyboard closes before the editor fields are reset.
    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        //Find the currently focused view, so we can grab the correct window token from it.
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
