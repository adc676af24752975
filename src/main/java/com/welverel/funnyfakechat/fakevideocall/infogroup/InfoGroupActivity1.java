package com.welverel.funnyfakechat.fakevideocall.infogroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.ItemCallback;
import com.welverel.funnyfakechat.fakevideocall.callback.ItemSelectListener;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ListViewModel;
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ViewModelProviderHolder;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper;

import java.util.ArrayList;

/**
 * Creates a group conversation. The member list lives in the shared ListViewModel, so it survives
 * the gallery: a member picked there (TYPE 4) is appended to the list and a new instance of this
 * screen is started. "Me" is fixed at position 0 and is not stored as a member.
 */
public final class InfoGroupActivity1 extends AppCompatActivity implements ItemSelectListener, ItemCallback {
    /**
     * Request code matched in onActivityResult for the TYPE 25 member-avatar pick.
     */
    private static final int REQUEST_AVATAR_FRIEND = 95;

    private ListViewModel viewModel;
    private ArrayList<StoryEntry> members;
    private FriendGroupAdapter friendAdapter;
    /**
     * Index of the member shown in the edit panel, or -1 when the panel is hidden.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_group);
        viewModel = ViewModelProviders.of(this, ViewModelProviderHolder.INSTANCE.createFactory(this)).get(ListViewModel.class);
        // Home opens the screen with EDIT_GROUP 0, which starts a new group holding only "Me".
        if (getIntent().getIntExtra("EDIT_GROUP", -1) == 0) {
            ArrayList<StoryEntry> list = new ArrayList<>();
            list.add(createMe());
            // Replacing the list drops any members left over from an earlier group.
            viewModel.setFriends(list);
        }
        // Must hold a list here, because the adapter and every size check below use it without a
        // null check.
        members = (ArrayList<StoryEntry>) viewModel.getFriends().getValue();

        RecyclerView mRcvFriends = findViewById(R.id.mRcvFriends);
        mRcvFriends.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the same list object, with this as both the selection and the delete
        // listener.
        friendAdapter = new FriendGroupAdapter(this, members, this, this);
        mRcvFriends.setAdapter(friendAdapter);

        findViewById(R.id.mImgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection marks the last member, so the gallery's TYPE 4 pick selects the
                // new one.
                viewModel.selectPosition(members.size() - 1);
                Intent intent = new Intent(InfoGroupActivity1.this, GalleryActivity.class);
                intent.putExtra("TYPE", 4);
                startActivity(intent);
                // The gallery starts a new instance of this screen with the added member.
                finish();
            }
        });
        findViewById(R.id.mRlAvatarGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InfoGroupActivity1.this, GalleryActivity.class);
                // Started without a result, the picked picture is read back from preferences in
                // onResume.
                intent.putExtra("TYPE", 5);
                startActivity(intent);
            }
        });
        findViewById(R.id.imgAvatarGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InfoGroupActivity1.this, GalleryActivity.class);
                // TYPE 25 picks an avatar for the selected member and returns it as a result.
                intent.putExtra("TYPE", 25);
                startActivityForResult(intent, REQUEST_AVATAR_FRIEND);
            }
        });
        findViewById(R.id.mTvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGroup();
            }
        });
        ((EditText) findViewById(R.id.nameFriend)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing renames the member shown in the edit panel.
                if (selectedPosition != -1 && !s.toString().trim().equals("")) {
                    // The name is stored trimmed, so "  Ann " becomes "Ann". Blank input keeps the
                    // previous name.
                    friendAdapter.renameFriend(selectedPosition, s.toString().trim());
                }
            }
        });

        // Arriving from a TYPE 4 pick shows the new member, ready to be named.
        if (getIntent().hasExtra("PATH_FILE_SMALL")) {
            // Reads the position stored by the btnAdd click; the value is unboxed, so it must have
            // been set.
            int position = viewModel.getSelectedPosition().getValue();
            onItemSelected(position, members.get(position));
        }
        // Runs on every create, so the button always matches the current member count.
        updateSaveButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group picture picked with TYPE 5 comes back through CHANGE_AVATAR_GROUP.
        loadGroupAvatar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and data is read only on RESULT_OK.
        if (requestCode == REQUEST_AVATAR_FRIEND && resultCode == Activity.RESULT_OK) {
            String imagePath = data.getStringExtra(AppPreferences.KEY_ADD_AVATAR_FRIEND);
            // Applies the picked path to the member at selectedPosition.
            friendAdapter.setFriendAvatar(selectedPosition, imagePath);
            Glide.with(this).load(imagePath).into((ImageView) findViewById(R.id.imgAvatarGroup));
            // The group picture is refreshed as well, since it may be built from members 1 and 2.
            loadGroupAvatar();
        }
    }

    @Override
    public void onItemSelected(int position, StoryEntry storyEntry) {
        // Kept so that later name edits and avatar picks apply to this member.
        selectedPosition = position;
        findViewById(R.id.visibleLayout).setVisibility(View.VISIBLE);
        Glide.with(this).load(members.get(position).getAvatar()).placeholder(R.drawable.ic_avata)
                .into((ImageView) findViewById(R.id.imgAvatarGroup));
        EditText nameFriend = findViewById(R.id.nameFriend);
        nameFriend.setText(members.get(position).getName());
        // Puts the cursor at the end of the name.
        nameFriend.setSelection(nameFriend.getText().length());
    }

    @Override
    public void onItem(int position, StoryEntry storyEntry) {
        // The delete button removes the member from the shared list.
        selectedPosition = -1;
        // Hiding the panel together with the selection reset keeps typing from renaming a member
        // at a shifted index.
        findViewById(R.id.visibleLayout).setVisibility(View.GONE);
        members.remove(position);
        friendAdapter.removeItem(position);
        updateSaveButton();
        // Removing member 1 or 2 changes the split group picture.
        loadGroupAvatar();
    }

    private StoryEntry createMe() {
        // Built fresh from the saved preferences each time a new group starts.
        StoryEntry me = new StoryEntry();
        me.setUserId(AppPreferences.loadInt(AppPreferences.KEY_ID_ME, this));
        me.setName("Me");
        me.setAvatar(AppPreferences.loadString(AppPreferences.KEY_SAVE_AVATAR, this));
        me.setSeenStory(1);
        return me;
    }

    // Save needs at least two members besides "Me" at index 0.
    private void updateSaveButton() {
        // For example, Me plus two members gives size 3, which enables Save.
        boolean isEnable = members.size() > 2;
        TextView mTvSave = findViewById(R.id.mTvSave);
        mTvSave.setEnabled(isEnable);
        mTvSave.setTextColor(ContextCompat.getColor(this, isEnable ? R.color.colorTabLayout : R.color.colorGray));
    }

    // A picked group picture wins; otherwise the first two members make the split image "a()b".
    private String getGroupAvatar() {
        // Any non-null saved path is returned as is, whatever the members are.
        String path = AppPreferences.loadString(AppPreferences.KEY_CHANGE_AVATAR_GROUP, this);
        if (path != null) {
            return path;
        }
        // For example, avatars "a.jpg" and "b.jpg" give "a.jpg()b.jpg", and only members 1 and 2
        // are used.
        if (members.size() >= 3) {
            return members.get(1).getAvatar() + "()" + members.get(2).getAvatar();
        }
        // A single member gives that member's avatar alone, and Me alone gives null.
        return members.size() == 2 ? members.get(1).getAvatar() : null;
    }

    private void loadGroupAvatar() {
        String path = getGroupAvatar();
        // A null path takes the single-image branch and shows the placeholder.
        if (path != null && path.contains("()")) {
            findViewById(R.id.mImgAvatarGroup).setVisibility(View.GONE);
            findViewById(R.id.mImgGroup).setVisibility(View.VISIBLE);
            // The pattern escapes the parentheses, so "x()y" splits into "x" and "y".
            String[] imagePaths = path.split("\\(\\)");
            Glide.with(this).load(imagePaths[0]).into((ImageView) findViewById(R.id.imgBigLeft));
            Glide.with(this).load(imagePaths[1]).into((ImageView) findViewById(R.id.imgBigRight));
        } else {
            findViewById(R.id.mImgAvatarGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.mImgGroup).setVisibility(View.GONE);
            Glide.with(this).load(path).placeholder(R.drawable.ic_avata)
                    .into((ImageView) findViewById(R.id.mImgAvatarGroup));
        }
    }

    // The rules of EditMemberActivity: two members besides "Me", each named with 3 to 30 trimmed
    // characters.
    private boolean checkMembersValid() {
        // For example, Me plus one member (size 2) fails.
        if (members.size() <= 2) return false;
        for (int i = 1; i < members.size(); i++) {
            String title = members.get(i).getName();
            // Trimmed length counts, so "  Al " (2 characters) fails, and a null name fails too.
            if (title == null || title.trim().length() < 3 || title.trim().length() > 30) {
                return false;
            }
        }
        return true;
    }

    // First word of each member name after "Me", separated by ", ".
    private String joinFirstNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < members.size(); i++) {
            if (i > 1) names.append(", ");
            // For example, "Anna Lee" and "Bo" give "Anna, Bo"; checkMembersValid ran first, so no
            // name is null.
            names.append(members.get(i).getName().trim().split(" ")[0]);
        }
        return names.toString();
    }

    /**
     * Writes the members (type_friend 1), the group conversation and their links, then opens the
     * group chat the way ChatListAdapter does. An empty group name becomes the member names.
     */
    private void saveGroup() {
        String name = ((EditText) findViewById(R.id.mEdNameGroup)).getText().toString().trim();
        // An empty name passes here and is filled in below; any other name needs 3 to 30 trimmed
        // characters.
        if (!checkMembersValid() || (!name.equals("") && (name.length() < 3 || name.length() > 30))) {
            ToastHelper.getInstance(this).show(getString(R.string.noti_text));
            return;
        }
        if (name.equals("")) {
            name = joinFirstNames();
        }
        // Read before anything is written, so the conversation gets the picked picture or the
        // member split.
        String avatar = getGroupAvatar();
        ChatDataManager messManager = new ChatDataManager(this);
        SettingsData settings = new SettingsData();
        settings.setName(name);
        settings.setColor("#0381FC");
        settings.setLikeIcon(R.drawable.ic_emoji_like);
        settings.setAvatar(avatar);
        // Any typeCon other than 0 makes a group conversation.
        settings.setType(1);
        settings.setAudioTime("0:19");
        settings.setConversationTime(getString(R.string.timeConversation));
        // The conversation row goes first, because its id links each member below.
        int conversationId = messManager.insertConversation(settings);
        for (int i = 1; i < members.size(); i++) {
            StoryEntry member = members.get(i);
            // Set on the shared member object itself before it is stored.
            member.setFriendType(1);
            ScreenOffset userConversation = new ScreenOffset();
            // The id returned by insertUser is the one that links this member to the conversation.
            userConversation.setUserId(messManager.insertUser(member));
            userConversation.setConversationId(conversationId);
            messManager.insertUserConversation(userConversation);
        }
        // Saved before startActivity; the intent carries no extras, so the chat gets these values
        // only through preferences.
        AppPreferences.saveString(this, AppPreferences.KEY_PATH_AVATAR, avatar);
        AppPreferences.saveString(this, AppPreferences.KEY_NAME_CON, name);
        AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_IMAGE_MESS, null);
        AppPreferences.saveInt(AppPreferences.KEY_ID_CON, conversationId, this);
        startActivity(new Intent(this, MessengerGroupActivity.class));
        // Finishing removes this screen, so Back from the chat skips it.
        finish();
    }
}
