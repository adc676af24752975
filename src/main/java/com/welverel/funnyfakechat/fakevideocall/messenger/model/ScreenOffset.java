package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * One tblUser_Conversation link row: a user id and a conversation id. Both start at 0.
 */
public class ScreenOffset {

    private int userId;
    private int conversationId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
