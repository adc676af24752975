package com.welverel.funnyfakechat.fakevideocall.infogroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.FreshDatabase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.gallery.ImageItem;
import com.welverel.funnyfakechat.fakevideocall.gallery.tab.GalleryAdapter;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ListViewModel;
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ViewModelProviderHolder;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Job 9: create a group from Home, members picked through the gallery (TYPE 4). */
@RunWith(RobolectricTestRunner.class)
public class InfoGroupActivity1Test {
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    private Application app;
    private ChatDataManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new ChatDataManager(app);
    }

    @Test
    public void groupFromHomeSavesMembersConversationAndLinksThenOpensTheGroupChat() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mImgGroup).performClick();
        InfoGroupActivity1 info = Robolectric.buildActivity(InfoGroupActivity1.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        info = addMember(info, "/sdcard/carl.png", "Carl Ray");
        info = addMember(info, "/sdcard/dora.png", "Dora");

        // Carl's picture is changed through the gallery (TYPE 25), which answers with a result.
        select(info, 1);
        info.findViewById(R.id.imgAvatarGroup).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(25, pick.getIntExtra("TYPE", 0));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AppPreferences.KEY_ADD_AVATAR_FRIEND, "/sdcard/carl2.png"));
        assertTrue(info.findViewById(R.id.mTvSave).isEnabled());
        info.findViewById(R.id.mTvSave).performClick();

        assertTrue(info.isFinishing());
        int idCon = AppPreferences.loadInt(AppPreferences.KEY_ID_CON, app);
        SettingsData group = db.getConversationsById(idCon).get(0);
        assertEquals("Carl, Dora", group.getLabel());
        assertEquals(1, group.getStatus());
        assertEquals("/sdcard/carl2.png()/sdcard/dora.png", group.getSubtitle());
        ArrayList<StoryEntry> members = db.queryUsers("Select tblUser.* from tblUser, tblUser_Conversation"
                + " where tblUser.id_User = tblUser_Conversation.id_User AND tblUser_Conversation.id_Con = " + idCon);
        assertEquals(2, members.size());
        assertEquals("Carl Ray", members.get(0).getTitle());
        assertEquals(1, members.get(0).getViewCount());
        assertEquals("Dora", members.get(1).getTitle());
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(MessengerGroupActivity.class.getName(), chat.getComponent().getClassName());
        MessengerGroupActivity groupChat = Robolectric.buildActivity(MessengerGroupActivity.class, chat).setup().get();
        assertEquals("Carl, Dora", ((TextView) groupChat.findViewById(R.id.mTxtNameF)).getText().toString());
    }

    @Test
    public void saveNeedsTwoMembersBesideMeAndNamesOfThreeToThirtyCharacters() {
        InfoGroupActivity1 info = Robolectric.buildActivity(InfoGroupActivity1.class,
                new Intent(app, InfoGroupActivity1.class).putExtra("EDIT_GROUP", 0)).setup().get();
        info = addMember(info, "/sdcard/al.png", "Al");
        info = addMember(info, "/sdcard/bea.png", "Bea");
        TextView save = info.findViewById(R.id.mTvSave);
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals(info.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());

        ((EditText) info.findViewById(R.id.mEdNameGroup)).setText("ab");
        select(info, 1);
        ((EditText) info.findViewById(R.id.nameFriend)).setText("Alan");
        ShadowToast.reset();
        save.performClick();
        assertEquals(info.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());

        // Removing a member leaves one besides "Me": save is off and refused.
        ((EditText) info.findViewById(R.id.mEdNameGroup)).setText("");
        row(info, 2).findViewById(R.id.mImgDelete).performClick();
        assertFalse(save.isEnabled());
        ShadowToast.reset();
        save.performClick();
        assertEquals(info.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        assertNull(db.getConversations());
    }

    /** Add goes to the gallery (TYPE 4); a picked image there reopens this screen with the member. */
    private InfoGroupActivity1 addMember(InfoGroupActivity1 info, String path, String name) {
        info.findViewById(R.id.btnAdd).performClick();
        assertTrue(info.isFinishing());
        Intent galleryIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(4, galleryIntent.getIntExtra("TYPE", 0));
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup();
        GalleryActivity gallery = controller.get();
        ListViewModel viewModel = ViewModelProviders.of(gallery, ViewModelProviderHolder.INSTANCE.createFactory(gallery))
                .get(ListViewModel.class);
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(new ImageItem(path, false));
        GalleryAdapter adapter = new GalleryAdapter(gallery, new ArrayList<>(), images, 4, viewModel);
        RecyclerView grid = new RecyclerView(gallery);
        grid.setLayoutManager(new GridLayoutManager(gallery, 3));
        RecyclerView.ViewHolder tile = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(tile, 1);
        tile.itemView.performClick();
        Intent back = shadowOf(gallery).getNextStartedActivity();
        assertEquals(path, back.getStringExtra("PATH_FILE_SMALL"));
        controller.pause().stop().destroy();
        info = Robolectric.buildActivity(InfoGroupActivity1.class, back).setup().get();
        ((EditText) info.findViewById(R.id.nameFriend)).setText(name);
        return info;
    }

    private static RecyclerView.ViewHolder holder(InfoGroupActivity1 info, int position) {
        RecyclerView list = info.findViewById(R.id.mRcvFriends);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static android.view.View row(InfoGroupActivity1 info, int position) {
        return holder(info, position).itemView;
    }

    private static void select(InfoGroupActivity1 info, int position) {
        row(info, position).findViewById(R.id.mImgFriendGroup).performClick();
    }
}
