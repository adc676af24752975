/*
 * Shows the add-friend story layout and nothing more; its code sets up no listeners, data or state
 * beyond the inflated views.
 */
package com.welverel.funnyfakechat.fakevideocall.mystory;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welverel.funnyfakechat.fakevideocall.R;

public class MyStoryAddFriend extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_story_add_friend);
    }
}
