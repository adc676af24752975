/*
 * Robolectric tests for creating a group chat in InfoGroupActivity1. Each member is added by a
 * round trip through GalleryActivity. btnAdd finishes the group screen and starts the gallery with
 * TYPE 4. Tapping an image there starts a new InfoGroupActivity1 that carries the member. For this
 * reason addMember returns the new instance, and callers must replace their reference with it.
 * MediaStoreRule seeds the images the gallery lists. row() forces a layout pass on the member list
 * so that view holders can be fetched by position, and select() taps a row's avatar to make it the
 * row being edited.
 */
package com.welverel.funnyfakechat.fakevideocall.infogroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivityTest;
import com.welverel.funnyfakechat.fakevideocall.gallery.MediaStoreRule;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Job 9: create a group from Home, members picked through the gallery (TYPE 4). */
public class InfoGroupActivity1Test extends AppTestBase {
    /**
     * The rule provides the media the gallery lists; setUp adds its images through it.
     */
    @Rule
    public MediaStoreRule media = new MediaStoreRule();
    private String dora;

    @Before
    public void setUp() throws Exception {
        // carl.png is added before dora.png, and only dora's returned path is kept, for the group
        // avatar check.
        media.add("Camera", "carl.png");
        dora = media.add("Camera", "dora.png");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void groupFromHomeSavesMembersConversationAndLinksThenOpensTheGroupChat() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mImgGroup).performClick();
        // The group screen is opened with the intent Home started when the group icon was clicked.
        InfoGroupActivity1 info = Robolectric.buildActivity(InfoGroupActivity1.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Each call returns a new activity, because the old one finished when the gallery opened.
        info = addMember(info, 1, "Carl Ray");
        info = addMember(info, 2, "Dora");

        // Carl's picture is changed through the gallery (TYPE 25), which answers with a result.
        select(info, 1);
        info.findViewById(R.id.imgAvatarGroup).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        // TYPE 25 tells the gallery that this is an avatar change; a member add uses TYPE 4.
        assertEquals(25, pick.getIntExtra("TYPE", 0));
        // The result carries the new picture path under KEY_ADD_AVATAR_FRIEND, and the screen
        // applies it to the selected member.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AppPreferences.KEY_ADD_AVATAR_FRIEND, "/sdcard/carl2.png"));
        assertTrue(info.findViewById(R.id.mTvSave).isEnabled());
        info.findViewById(R.id.mTvSave).performClick();

        assertTrue(info.isFinishing());
        // Saving stores the new conversation's id under KEY_ID_CON, and the test uses it to load
        // the group.
        int idCon = AppPreferences.loadInt(AppPreferences.KEY_ID_CON, app);
        SettingsData group = db.getConversationsById(idCon).get(0);
        // The group name is built from the first word of each member's name, joined with ", ". For
        // example, "Carl Ray" and "Dora" give "Carl, Dora".
        assertEquals("Carl, Dora", group.getName());
        assertEquals(1, group.getType());
        // The group avatar joins the member avatar paths with "()" in member order. Carl's
        // replaced path comes first, then Dora's gallery path.
        assertEquals("/sdcard/carl2.png()" + dora, group.getAvatar());
        // Members are read through the tblUser_Conversation join. Only the two friends are linked
        // to the group; the "Me" row of the list is not.
        ArrayList<StoryEntry> members = db.queryUsers("Select tblUser.* from tblUser, tblUser_Conversation"
                + " where tblUser.id_User = tblUser_Conversation.id_User AND tblUser_Conversation.id_Con = " + idCon);
        assertEquals(2, members.size());
        assertEquals("Carl Ray", members.get(0).getName());
        assertEquals(1, members.get(0).getFriendType());
        assertEquals("Dora", members.get(1).getName());
        // After saving, the screen finishes and starts MessengerGroupActivity. Building that
        // activity from the intent shows the group name in its title.
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(MessengerGroupActivity.class.getName(), chat.getComponent().getClassName());
        MessengerGroupActivity groupChat = Robolectric.buildActivity(MessengerGroupActivity.class, chat).setup().get();
        assertEquals("Carl, Dora", ((TextView) groupChat.findViewById(R.id.mTxtNameF)).getText().toString());
    }

    @Test
    public void saveNeedsTwoMembersBesideMeAndNamesOfThreeToThirtyCharacters() {
        // The screen is started directly with EDIT_GROUP 0 rather than from Home.
        InfoGroupActivity1 info = Robolectric.buildActivity(InfoGroupActivity1.class,
                new Intent(app, InfoGroupActivity1.class).putExtra("EDIT_GROUP", 0)).setup().get();
        // "Al" has two characters, and the group name is still empty.
        info = addMember(info, 1, "Al");
        info = addMember(info, 2, "Bea");
        TextView save = info.findViewById(R.id.mTvSave);
        // With two members the save button is enabled, but the click is refused with the noti_text
        // toast.
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals(info.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());

        ((EditText) info.findViewById(R.id.mEdNameGroup)).setText("ab");
        // The member name is fixed to "Alan", but the group name "ab" has only two characters, so
        // the save is refused again.
        select(info, 1);
        ((EditText) info.findViewById(R.id.nameFriend)).setText("Alan");
        // The toast record is reset so that the next assertion sees a new toast and not the
        // earlier one.
        ShadowToast.reset();
        save.performClick();
        assertEquals(info.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());

        // Removing a member leaves one besides "Me": save is off and refused.
        ((EditText) info.findViewById(R.id.mEdNameGroup)).setText("");
        // Taps on the row while it is being removed do nothing more.
        android.view.View removed = row(info, 2);
        removed.findViewById(R.id.mImgDelete).performClick();
        removed.findViewById(R.id.mImgDelete).performClick();
        removed.findViewById(R.id.mImgFriendGroup).performClick();
        // Two items remain, "Me" and one member. That is below the two members besides Me that
        // saving needs, so the button turns off.
        assertEquals(2, ((RecyclerView) info.findViewById(R.id.mRcvFriends)).getAdapter().getItemCount());
        assertFalse(save.isEnabled());
        ShadowToast.reset();
        save.performClick();
        assertEquals(info.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // A null list shows that none of the three refused saves wrote a conversation.
        assertNull(db.getConversations());
    }

    /** Add goes to the gallery (TYPE 4); the image tapped there reopens this screen with the member. */
    private InfoGroupActivity1 addMember(InfoGroupActivity1 info, int image, String name) {
        info.findViewById(R.id.btnAdd).performClick();
        // The add button finishes this screen, so the caller's old instance must not be used after
        // this call.
        assertTrue(info.isFinishing());
        Intent galleryIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(4, galleryIntent.getIntExtra("TYPE", 0));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        // The main looper is idled so the gallery finishes loading the seeded images before one is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        GalleryActivityTest.tap(gallery, image);
        // The gallery's tap starts the group screen again, and that intent carries the new member.
        info = Robolectric.buildActivity(InfoGroupActivity1.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.nameFriend)).setText(name);
        return info;
    }

    private static android.view.View row(InfoGroupActivity1 info, int position) {
        RecyclerView list = info.findViewById(R.id.mRcvFriends);
        // Robolectric runs no layout by itself. Without this measure and layout into a 1000x200
        // box, no holders are bound and the position lookup gives null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void select(InfoGroupActivity1 info, int position) {
        // Tapping a row's avatar selects that row, so the name field and the avatar button act on
        // it.
        row(info, position).findViewById(R.id.mImgFriendGroup).performClick();
    }
}
