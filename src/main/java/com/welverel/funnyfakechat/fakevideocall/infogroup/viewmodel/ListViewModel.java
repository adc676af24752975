/*
 * Keeps a friend list and a selected row position as LiveData so observers see each new value.
 * Both setters use setValue, which LiveData requires to run on the main thread. getFriends hands
 * out only a read-only view, while the position holder is returned mutable, so callers can also
 * set it directly.
 */
package com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;

import java.util.List;

public class ListViewModel extends ViewModel {
    private final MutableLiveData<List<StoryEntry>> friends = new MutableLiveData<>();
    private final MutableLiveData<List<String>> checkedIds = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedPosition = new MutableLiveData<>();

    public ListViewModel() {
    }

    public void selectPosition(int position) {
        selectedPosition.setValue(position);
    }

    public void setFriends(List<StoryEntry> list) {
        friends.setValue(list);
    }

    public LiveData<List<StoryEntry>> getFriends() {
        return friends;
    }

    public MutableLiveData<Integer> getSelectedPosition() {
        return selectedPosition;
    }
}
