/*
 * Reads and writes the chat data kept in one SQLite file, FakeMess1.db, across user, conversation,
 * message and user–conversation link tables. Each method builds its own SQL string or
 * ContentValues. Ids are joined into the where clause as plain integers, and cursor columns are
 * mapped by position onto StoryEntry, SettingsData and StoryItem, so the column order of the
 * bundled schema is part of the contract. Inserts return the new row id, or -1 on failure. Updates
 * return the affected row count. Both are narrowed to int. Partial updates treat null strings and
 * -1 numbers as "leave unchanged".
 */
package com.welverel.funnyfakechat.fakevideocall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem;

import java.util.ArrayList;

/**
 * Lớp quản lí cơ sở dữ liệu.
 */

public class ChatDataManager {
    private final String tag = "SaveMessManager";
    /**
     * Static, so every ChatDataManager shares one connection. DatabaseHelper hands back the same
     * already-open database after its first open, so each new constructor reassigns this field to
     * the same handle.
     */
    private static SQLiteDatabase database;

    /**
     * On the first open, DatabaseHelper copies FakeMess1.db from the app's assets into the
     * databases directory if it is not already there. If that copy fails, it throws
     * IllegalStateException.
     */
    public ChatDataManager(Context mContext) {
        DatabaseHelper dbhelper = new DatabaseHelper(mContext);
        database = dbhelper.openDatabase("FakeMess1.db");

    }


    /**
     * Returns how many tblUser rows took the new status, 0 when no user has idUser. It is not an
     * id.
     */
    public int updateUserActiveStatus(int activeStatus, int idUser) {

        ContentValues value = new ContentValues();
        value.put("active_status", activeStatus);
        long idCheck = database.update("tblUser", value, "id_User" + " = " + idUser, null);
        if (idCheck != -1) {
            Log.e("COLUMN_ACTIVE_STATUS", idCheck + "????" + activeStatus);
        }
        return (int) idCheck;
    }

    /**
     * Returns the number of tblMess rows changed, 0 when no message has that id.
     */
    public int updateMessageSeenUser(StoryItem item) {
        ContentValues value = new ContentValues();
        // Passing a null seenBy stores SQL NULL in idUserSeen, which clears the seen marker.
        value.put("idUserSeen", item.getSeenBy());
        // The message row is matched by the id that StoryItem holds in messageId.
        long updatedRows = database.update("tblMess", value, "id_Mess" + "= " + item.getMessageId(), null);
        return (int) updatedRows;
    }

    /**
     * idChatHead is stored as id_Con and idFriend as id_User. That id_User is the column
     * getMessagesByConversation joins to tblUser, so a friend id with no tblUser row hides the
     * message from that query.
     */
    public int insertMessage(StoryItem item, int idChatHead, int idFriend) {
        ContentValues it = new ContentValues();
        it.put("id_Con", idChatHead);
        it.put("id_User", idFriend);
        it.put("position", item.getMessageType());
        // Null text and image paths are stored as empty strings, not NULL, so readers get "" back
        // for these two columns.
        it.put("content", item.getText() != null ? item.getText() : "");
        it.put("urlImage", item.getImagePath() != null ? item.getImagePath() : "");
        // A likeIcon of -1 is stored as 0 in the icon column. Any other value is stored unchanged.
        it.put("icon", item.getLikeIcon() != -1 ? item.getLikeIcon() : 0);
        it.put("date_time", item.getTimestamp());
        // The audio column is omitted when audioSeconds is null, so the default applies. timeCon,
        // by contrast, falls back to an empty string.
        if (item.getAudioSeconds() != null) {
            it.put("audio", item.getAudioSeconds());
        }
        // Written even when null, which stores SQL NULL.
        it.put("idUserSeen", item.getSeenBy());
        if (item.getConversationTime() != null) {
            it.put("timeCon", item.getConversationTime());
        } else {
            it.put("timeCon", "");
        }

        // insert reports failure by returning -1 rather than throwing, and that -1 passes through
        // the int cast unchanged.
        long idMessage = database.insert("tblMess", null, it);
        return (int) idMessage;
    }

    /**
     * Only fields that are set are written. For example, a SettingsData whose likeIcon and
     * activeStatus are -1 and whose strings are all null except color updates only color. If every
     * field is skipped, ContentValues is empty and update throws IllegalArgumentException. The
     * result is a row count, 0 when id_Con matches nothing.
     */
    public int updateConversation(SettingsData conversationTarget) {
        ContentValues valuesUpdate = new ContentValues();
        if (conversationTarget.getLikeIcon() != -1)
            valuesUpdate.put("sticker", conversationTarget.getLikeIcon());
        if (conversationTarget.getColor() != null)
            valuesUpdate.put("color", conversationTarget.getColor());
        if (conversationTarget.getAudioTime() != null)
            valuesUpdate.put("timeAudio", conversationTarget.getAudioTime());
        if (conversationTarget.getConversationTime() != null)
            valuesUpdate.put("timeCon", conversationTarget.getConversationTime());
        if (conversationTarget.getActiveStatus() != -1)
            valuesUpdate.put("activeStatus", conversationTarget.getActiveStatus());
        if (conversationTarget.getLastTime() != null)
            valuesUpdate.put("timeOnline", conversationTarget.getLastTime());
        // The conversation row is matched by conversationId, which holds id_Con.
        long updateIdConversation = database.update("tblConversation", valuesUpdate, "id_Con" + "= " + conversationTarget.getConversationId(), null);
        if (updateIdConversation != -1) {
            Log.e("updateColorSticker???", updateIdConversation + "?????" + conversationTarget.getConversationTime() + "???" + conversationTarget.getActiveStatus());
        }
        return (int) updateIdConversation;
    }

    /**
     * Phương thức insert user vào bảng User
     *
     * @param user user tương ứng.
     * @return idUser khi thêm vào thành công.
     */

    public int insertUser(StoryEntry user) {
        ContentValues it = new ContentValues();

        it.put("name", user.getName());
        it.put("avatar", user.getAvatar());
        it.put("type_friend", user.getFriendType());
        it.put("story", user.getStory());
        it.put("active_status", user.getActiveStatus());
        it.put("seenStory", user.getSeenStory());
        it.put("lastTime", user.getLastTime());
        // Every column is written as given, so null strings become SQL NULL. The returned id is
        // the new row id, or -1 if the insert failed.
        long idUserAdd = database.insert("tblUser", null, it);
        Log.e("EDIT_STORY//////",idUserAdd+"????"+user.getStory()+"????"+user.getAvatar());
        return (int) idUserAdd;
    }

    /**
     * Phương thức update story của user vào bảng User
     *
     * @param pathStory đường dẫn story.
     * @param idUser id của user.
     * @return idUserUpdate khi update vào thành công.
     */

    public int updateUserStory(String pathStory, int idUser) {
        ContentValues valuesUpdate = new ContentValues();
        valuesUpdate.put("story", pathStory);
        // update yields the number of matched rows, so the value returned is a count, 0 when no
        // user has idUser, not the user id.
        long idUserUpdate = database.update("tblUser", valuesUpdate, "id_User" + " = " + idUser, null);
        if (idUserUpdate != -1) {
            Log.e("UPDATE?????", idUserUpdate + "????");
        }
        return (int) idUserUpdate;
    }

    /**
     * Phương thức lấy toàn bộ conversation từ database
     *
     * @return ArrayList<SettingsData> chứa tất cả được lấy từ database, hoặc null nếu bảng trống.
     */
    public ArrayList<SettingsData> getConversations() {
        ArrayList<SettingsData> conversationCardArrayList = new ArrayList<SettingsData>();
        // Rows come back newest id first because of the descending sort on id_Con.
        String queryCheck = "Select *  from " + "tblConversation" + " ORDER BY " + "id_Con" + " DESC";
        Cursor cursor = database.rawQuery(queryCheck, null);
        if (cursor.getCount() > 0) {
            // Each row is read by absolute position, and the column indices follow the
            // tblConversation order that insertConversation fills.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                SettingsData conversationTarget = new SettingsData();
                conversationTarget.setConversationId(cursor.getInt(0));
                conversationTarget.setName(cursor.getString(1));
                conversationTarget.setLikeIcon(cursor.getInt(2));
                conversationTarget.setColor(cursor.getString(3));
                conversationTarget.setAvatar(cursor.getString(4));
                conversationTarget.setType(cursor.getInt(5));
                // Columns 6, 7, 9 and 10 are skipped here, so audioTime, conversationTime, lastTime
                // and firstMessageAdded keep their defaults. getConversationsById reads all thirteen.
                conversationTarget.setActiveStatus(cursor.getInt(8));
                conversationTarget.setHasStory(cursor.getInt(11));
                conversationTarget.setSeenStory(cursor.getInt(12));
                conversationCardArrayList.add(conversationTarget);
            }
            Log.e("SELECT?????", cursor.getCount() + "?????????");
        } else {
            conversationCardArrayList = null;
        }
        cursor.close();
        return conversationCardArrayList;
    }

    /**
     * The caller supplies the whole SQL. Its result must list tblUser's columns in table order:
     * id, name, avatar, friend type, story, active status, seen story, lastTime. A query that
     * matches nothing yields null, not an empty list.
     */
    public ArrayList<StoryEntry> queryUsers(String sqlString) {
        Log.e("getListFriend", sqlString + "?????");
        ArrayList<StoryEntry> userCards = new ArrayList<StoryEntry>();
        Cursor cursor = database.rawQuery(sqlString, null);
        if (cursor != null) {
            Log.e("getListFriend", cursor.getCount() + "/////");
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    StoryEntry userTarget = new StoryEntry();
                    userTarget.setUserId(cursor.getInt(0));
                    userTarget.setName(cursor.getString(1));
                    userTarget.setAvatar(cursor.getString(2));
                    userTarget.setFriendType(cursor.getInt(3));
                    userTarget.setStory(cursor.getString(4));
                    userTarget.setActiveStatus(cursor.getInt(5));
                    userTarget.setSeenStory(cursor.getInt(6));
                    userTarget.setLastTime(cursor.getInt(7));
                    userCards.add(userTarget);
                }
            } else {
                userCards = null;
            }
        }
        cursor.close();
        return userCards;
    }

    /**
     * delete returns the number of rows removed, 0 if none. That value is only logged, so the
     * caller cannot tell whether a message existed.
     */
    public void deleteMessage(int idMessDelete) {
        long idCheck = database.delete("tblMess", "id_Mess" + "=" + idMessDelete, null);
        if (idCheck != -1) {
            Log.e("TABLE_MESS////", "///////");
        }
    }

    /**
     * Returns true whatever happens. insert reports a failure as -1 instead of throwing, and that
     * result is discarded here.
     */
    public boolean insertUserConversation(ScreenOffset userConversationDTO) {

        ContentValues it = new ContentValues();
        // userId carries id_User and conversationId carries id_Con for this link row.
        it.put("id_User", userConversationDTO.getUserId());
        it.put("id_Con", userConversationDTO.getConversationId());
        database.insert("tblUser_Conversation", null, it);
        return true;
    }

    /**
     * Returns the count of tblUser rows updated, 0 when idUser is absent.
     */
    public int updateSeenStory(int seenStory, int idUser) {

        ContentValues valuesUpdate = new ContentValues();
        valuesUpdate.put("seenStory", seenStory);
        long idCheck = database.update("tblUser", valuesUpdate, "id_User" + " = " + idUser, null);
        if (idCheck != -1) {
            Log.e("COLUMN_SEEN_STORY", idCheck + "????" + seenStory);
        }
        return (int) idCheck;
    }

    /**
     * Only content is written. A null text leaves ContentValues empty, and update then throws
     * IllegalArgumentException.
     */
    public int updateMessageContent(StoryItem item) {
        ContentValues values = new ContentValues();
        if (item.getText() != null)
            values.put("content", item.getText());
        long valueUpdate = database.update("tblMess", values, "id_Mess" + "= " + item.getMessageId(), null);
        return (int) valueUpdate;
    }

    /**
     * A null name leaves nothing to update, and update then throws IllegalArgumentException.
     */
    public int updateConversationName(SettingsData conversationTarget) {
        ContentValues valuesUpdate = new ContentValues();
        if (conversationTarget.getName() != null)
            valuesUpdate.put("name_Con", conversationTarget.getName());
        long updateIdConversation = database.update("tblConversation", valuesUpdate, "id_Con" + "= " + conversationTarget.getConversationId(), null);
        Log.e("updateColorSticker66", conversationTarget.getConversationId() + "????" + conversationTarget.getName());
        return (int) updateIdConversation;
    }

    /**
     * A partial update keyed by the user id held in userId. Null strings and -1 values are skipped,
     * and if all four are skipped, update throws.
     */
    public int updateUser(StoryEntry user) {
        ContentValues values = new ContentValues();
        if (user.getName() != null)
            values.put("name", user.getName());
        if (user.getAvatar() != null)
            values.put("avatar", user.getAvatar());
        if (user.getActiveStatus() != -1)
            values.put("active_status", user.getActiveStatus());
        if (user.getLastTime() != -1)
            values.put("lastTime", user.getLastTime());
        long updateIdU = database.update("tblUser", values, "id_User" + " = " + user.getUserId(), null);
        if (updateIdU != -1) {
            Log.e("updatePropertiesInU56", updateIdU + "????" + user.getAvatar());
        }
        return (int) updateIdU;
    }

    /**
     * A null path stores SQL NULL. Returns the number of conversations updated.
     */
    public int updateConversationAvatar(String path, int idConversation) {
        ContentValues valuesUpdate = new ContentValues();
        valuesUpdate.put("avatarCon", path);
        long idUpdate = database.update("tblConversation", valuesUpdate, "id_Con" + " = " + idConversation, null);
        if (idUpdate != -1) {
            Log.e("updateAvatar", idUpdate + "????" + path);
        }
        return (int) idUpdate;
    }

    /**
     * The result depends only on id, not on the delete. deleteConversation(7) returns true whether
     * or not a row with id_Con 7 existed, and -1 returns false after still running the delete.
     * Only tblConversation is touched, so link rows and messages for that conversation stay.
     */
    public boolean deleteConversation(int id) {
        database.delete("tblConversation", "id_Con" + " = " + id, null);
        return id >= 0;
    }

    /**
     * checkAddCon is the column that insertConversation fills from firstMessageAdded and
     * getConversationsById reads back at index 10.
     */
    public int updateCheckAddCon(int checkAddCon, int idConversation) {

        ContentValues value = new ContentValues();
        value.put("checkAddCon", checkAddCon);
        long idCheck = database.update("tblConversation", value, "id_Con" + " = " + idConversation, null);
        if (idCheck != -1) {
            Log.e("updateColorSticker", idCheck + "????" + checkAddCon);
        }
        return (int) idCheck;
    }

    /**
     * A null audioSeconds leaves ContentValues empty, and update then throws IllegalArgumentException.
     */
    public int updateMessageAudio(StoryItem item) {
        ContentValues values = new ContentValues();
        if (item.getAudioSeconds() != null)
            values.put("audio", item.getAudioSeconds());
        long valueUpdate = database.update("tblMess", values, "id_Mess" + "= " + item.getMessageId(), null);
        return (int) valueUpdate;
    }

    /**
     * Writes the same avatarCon column as updateConversationAvatar, but takes both the path and
     * the id from the SettingsData.
     */
    public int updateConversationAvatarField(SettingsData conversationTarget) {

        ContentValues valuesUpdate = new ContentValues();
        // A null avatar is written as SQL NULL, which clears avatarCon.
        valuesUpdate.put("avatarCon", conversationTarget.getAvatar());
        long idUpdate = database.update("tblConversation", valuesUpdate, "id_Con" + " = " + conversationTarget.getConversationId(), null);
        if (idUpdate != -1) {
            Log.e("Properties////???", idUpdate + "????" + conversationTarget.getAvatar());
        }
        return (int) idUpdate;
    }

    /**
     * Only the tblUser row goes. Messages that still carry this id_User then drop out of
     * getMessagesByConversation, because its join needs a matching user.
     */
    public void deleteUser(int idUserDelete) {
        long idCheck = database.delete("tblUser", "id_User" + "=" + idUserDelete, null);
        Log.e("DELETE???",idCheck+"?????????"+idUserDelete);
    }

    /**
     * name and story are always written, so a null in either clears that column. Because those two
     * are always present, ContentValues is never empty and the update cannot fail for lack of
     * values. The row count is discarded.
     */
    public void updateUserStoryFields(StoryEntry user) {
        ContentValues values = new ContentValues();
        values.put("name", user.getName());
        if (user.getAvatar() != null)
            values.put("avatar", user.getAvatar());
        values.put("story", user.getStory());
        if (user.getActiveStatus() != -1)
            values.put("active_status", user.getActiveStatus());
        long updateIdU = database.update("tblUser", values, "id_User" + " = " + user.getUserId(), null);
        if (updateIdU != -1) {
            Log.e("EDIT_STORY???",updateIdU+"???"+user.getAvatar()+"?????????"+user.getStory());
        }
    }

    /**
     * Returns -1 when no conversation has idChatHead. Otherwise it returns column 2, the value
     * that getConversations maps to likeIcon.
     */
    public int getConversationLikeIcon(int idChatHead) {

        String queryCheck = "Select *  from " + "tblConversation" + " where " + "id_Con" + " = " + idChatHead;
        int likeIcon = -1;
        Cursor cursor = database.rawQuery(queryCheck, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            likeIcon = cursor.getInt(2);
        }
        cursor.close();
        return likeIcon;
    }

    /**
     * Phương thức insert conversation vào bảng Conversation
     *
     * @param conversationTarget conversation tương ứng.
     * @return idConversation khi add vào thành công.
     */

    public int insertConversation(SettingsData conversationTarget) {

        // Unlike updateConversation, every field is written as it stands, including -1 and null
        // values. The twelve columns, with the generated id_Con first, give the thirteen positions
        // that getConversationsById reads.
        ContentValues it = new ContentValues();
        it.put("name_Con", conversationTarget.getName());
        it.put("sticker", conversationTarget.getLikeIcon());
        it.put("color", conversationTarget.getColor());
        it.put("avatarCon", conversationTarget.getAvatar());
        it.put("typeCon", conversationTarget.getType());
        it.put("timeAudio", conversationTarget.getAudioTime());
        it.put("timeCon", conversationTarget.getConversationTime());
        it.put("activeStatus", conversationTarget.getActiveStatus());
        it.put("timeOnline", conversationTarget.getLastTime());
        it.put("checkAddCon", conversationTarget.getFirstMessageAdded());
        it.put("storyCon", conversationTarget.getHasStory());
        it.put("seenStory", conversationTarget.getSeenStory());
        long idConversation = database.insert("tblConversation", null, it);
        return (int) idConversation;
    }

    /**
     * A null image path leaves ContentValues empty, and update then throws
     * IllegalArgumentException. Otherwise it returns the count of messages updated.
     */
    public int updateMessageUrlImage(StoryItem item) {
        ContentValues values = new ContentValues();
        if (item.getImagePath() != null)
            values.put("urlImage", item.getImagePath());
        long valueUpdate = database.update("tblMess", values, "id_Mess" + "= " + item.getMessageId(), null);
        return (int) valueUpdate;
    }

    /**
     * Returns null when no conversation has idChatHead. Otherwise it returns column 3 of the first
     * matching row.
     */
    public String getConversationName(int idChatHead) {
        String queryCheck = "Select *  from " + "tblConversation" + " where " + "id_Con" + " = " + idChatHead;
        Cursor cursor = database.rawQuery(queryCheck, null);
        String nameConversation = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            nameConversation = cursor.getString(3);
        }
        cursor.close();
        return nameConversation;
    }

    /**
     * Maps all thirteen columns, unlike getConversations. When nothing matches it returns null
     * rather than an empty list.
     */
    public ArrayList<SettingsData> getConversationsById(int idConversation) {

        String queryCheck = "Select *  from " + "tblConversation" + " where " + "id_Con" + " = " + idConversation;
        ArrayList<SettingsData> conversationCardArrayList = new ArrayList<SettingsData>();
        Cursor cursor = database.rawQuery(queryCheck, null);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                SettingsData conversationTarget = new SettingsData();
                conversationTarget.setConversationId(cursor.getInt(0));
                conversationTarget.setName(cursor.getString(1));
                conversationTarget.setLikeIcon(cursor.getInt(2));
                conversationTarget.setColor(cursor.getString(3));
                conversationTarget.setAvatar(cursor.getString(4));
                conversationTarget.setType(cursor.getInt(5));
                conversationTarget.setAudioTime(cursor.getString(6));
                conversationTarget.setConversationTime(cursor.getString(7));
                conversationTarget.setActiveStatus(cursor.getInt(8));
                conversationTarget.setLastTime(cursor.getString(9));
                conversationTarget.setFirstMessageAdded(cursor.getInt(10));
                conversationTarget.setHasStory(cursor.getInt(11));
                conversationTarget.setSeenStory(cursor.getInt(12));
                conversationCardArrayList.add(conversationTarget);
            }
        } else {
            conversationCardArrayList = null;
        }
        cursor.close();
        return conversationCardArrayList;
    }

    /**
     * Returns column 1 of the first link row for this conversation, or -1 when there is none. If
     * several rows share the id_Con, only the first one the cursor returns is used.
     */
    public int getUserConversationId(int idConversation) {
        String queryCheck = "Select *  from " + "tblUser_Conversation" + " where " + "id_Con" + " = " + idConversation;
        Cursor cursor = database.rawQuery(queryCheck, null);
        int idFriend = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            idFriend = cursor.getInt(1);
        }
        cursor.close();
        return idFriend;
    }

    /**
     * Returns -1 when no message has idMessage. Column 8 is parsed as a decimal integer, so SQL
     * NULL or text such as "" makes parseInt throw NumberFormatException.
     */
    public int getMessageAudioSeconds(int idMessage) {
        String queryCheck = "Select *  from " + "tblMess" + " where " + "id_Mess" + " = " + idMessage;
        Cursor cursor = database.rawQuery(queryCheck, null);
        int audioSeconds = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            audioSeconds = Integer.parseInt(cursor.getString(8));
        }
        cursor.close();
        return audioSeconds;
    }

    /**
     * Returns an empty list rather than null when the user is missing, unlike queryUsers. Only the
     * first row is mapped.
     */
    public ArrayList<StoryEntry> getUsersById(int idUser) {
        ArrayList<StoryEntry> userCards = new ArrayList<StoryEntry>();
        String queryCheck = "Select *  from " + "tblUser" + " where " + "id_User" + " = " + idUser;
        Cursor cursor = database.rawQuery(queryCheck, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            StoryEntry userTarget = new StoryEntry();
            userTarget.setUserId(cursor.getInt(0));
            userTarget.setName(cursor.getString(1));
            userTarget.setAvatar(cursor.getString(2));
            userTarget.setFriendType(cursor.getInt(3));
            userTarget.setStory(cursor.getString(4));
            userTarget.setActiveStatus(cursor.getInt(5));
            userTarget.setSeenStory(cursor.getInt(6));
            userTarget.setLastTime(cursor.getInt(7));
            userCards.add(userTarget);
        }
        cursor.close();
        return userCards;
    }

    public ArrayList<StoryItem> getMessagesByConversation(int idConversation) {
        // The comma join is an inner join, so each message appears once per matching tblUser row
        // and messages without one are left out. The query has no ORDER BY, so SQLite decides the
        // row order.
        String queryCheck = "Select *  from " + "tblMess" + " , " + "tblUser" + " where " + "id_Con" + " = " + idConversation + " AND " + "tblUser" + "." + "id_User" + "= " + "tblMess" + "." + "id_User";
        ArrayList<StoryItem> messageCardArrayList = new ArrayList<StoryItem>();
        // Any exception while querying or mapping is printed and swallowed. The caller then gets
        // whatever messages were added before the failure, possibly none.
        try {
            Cursor cursor = database.rawQuery(queryCheck, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    StoryItem messageCardTarget = new StoryItem();
                    messageCardTarget.setMessageId(cursor.getInt(0));
                    messageCardTarget.setConversationId(cursor.getInt(1));
                    messageCardTarget.setMessageType(cursor.getInt(2));
                    messageCardTarget.setText(cursor.getString(3));
                    messageCardTarget.setImagePath(cursor.getString(4));
                    messageCardTarget.setLikeIcon(cursor.getInt(5));
                    messageCardTarget.setTimestamp(cursor.getLong(6));
                    messageCardTarget.setUserId(cursor.getInt(7));
                    messageCardTarget.setAudioSeconds(cursor.getString(8));
                    messageCardTarget.setSeenBy(cursor.getString(9));
                    messageCardTarget.setConversationTime(cursor.getString(10));
                    // tblMess fills positions 0 to 10, so tblUser's columns start at 11. Its
                    // avatar, third in table order, lands at 11 + 2 = 13.
                    messageCardTarget.setUserAvatar(cursor.getString(13));
                    // Active status is the sixth tblUser column, so it sits at 11 + 5 = 16.
                    messageCardTarget.setUserActiveStatus(cursor.getInt(16));
                    messageCardArrayList.add(messageCardTarget);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageCardArrayList;
    }
}
