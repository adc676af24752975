/*
 * Shows a grid of device images after a leading camera tile, and turns a tap into a hand-off of
 * the image path that depends on the integer type given to the constructor. The item count is the
 * image count plus one, and getImage maps each adapter position to an image, with position 0
 * giving null. That null makes the bind step load the camera drawable and makes a tap call the
 * camera listener instead of handing off a path. For a real image, most types save the path in
 * AppPreferences under their own key and finish the activity, some start another screen with the
 * path as an extra, and some return it through setResult. Type 4 instead edits the shared
 * ListViewModel before opening the group info screen.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery.tab

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welverel.funnyfakechat.fakevideocall.R
import com.welverel.funnyfakechat.fakevideocall.gallery.Album
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity
import com.welverel.funnyfakechat.fakevideocall.gallery.ImageItem
import com.welverel.funnyfakechat.fakevideocall.infogroup.InfoGroupActivity1
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ListViewModel
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry
import com.welverel.funnyfakechat.fakevideocall.preview.PreviewActivity
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences

/**
 * The activity is used for Glide, inflation, starting screens and finishing, and type 4 casts it
 * to GalleryActivity. The images list is read by index on every bind, so it must not shrink
 * without the adapter being told.
 */
class GalleryAdapter(
    private val activity: Activity, private val albums: ArrayList<Album?>,
    private val images: ArrayList<ImageItem>,
    private val type: Int,
    private val viewModel: ListViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Log tag taken from the class's simple name, used when a tile is tapped.
     */
    private val tag = GalleryAdapter::class.java.simpleName
    /**
     * Stays null until setOnOpenCameraListener is called, and camera-tile taps do nothing while it
     * is null.
     */
    private var listener: OnOpenCameraListener? = null
    /**
     * The extra item is the camera tile at position 0. For example, 3 images give 4 items, and
     * position 3 maps to images[2].
     */
    override fun getItemCount(): Int {
        return images.size + 1
    }

    /**
     * The view type is not used, so every position, including the camera tile, gets the same
     * item_image layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    /**
     * Every holder comes from inflateViewHolder, so the cast to ImageViewHolder holds for all
     * positions.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ImageViewHolder
        bindImageViewHolder(viewHolder, position)
    }

    /**
     * Loads the thumbnail and attaches a click listener that captures this position's image.
     * Holders are recycled, so the listener is replaced on each bind, and a reused view never acts
     * on a stale image.
     */
    fun bindImageViewHolder(viewHolder: ImageViewHolder, position: Int) {
        val image = getImage(position)
        // A null image means the camera tile, so the bundled camera icon is loaded instead of a
        // file path.
        val request = if (image == null) {
            Glide.with(activity).load(R.drawable.ic_camera)
        } else {
            Glide.with(activity).load(image.path)
        }
        request.into(viewHolder.imageView)
        // The when has no else branch, so type values without a case (23, 24, or anything above
        // 25) make a tap do nothing.
        viewHolder.itemView.setOnClickListener {
            Log.e(tag, "Type: $type")
            // The request type decides where the picked image path goes
            when (type) {
                // Type 0 opens PreviewActivity with the path and leaves this activity open, unlike
                // most other types.
                0 -> {
                    if (image != null) {
                        val intent = Intent(activity, PreviewActivity::class.java)
                        intent.putExtra("PATH_FILE", image.path)
                        activity.startActivity(intent)
                    } else {
                        // The same guard appears in every branch: the camera tile is forwarded to
                        // the listener only if one is registered.
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                // Types 1, 3, 5, 6, 7, 9, 10, 12–16 and 18–22 all follow one pattern. Each stores
                // the path as a string under its own AppPreferences key and then finishes, so the
                // path reaches the next screen only through preferences.
                1 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_EDIT_AVATAR_STORY,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                // Type 2 passes the path to MessengerActivity as the PATH_FILE extra and finishes
                // this activity, so back navigation does not return to the gallery.
                2 -> {
                    if (image != null) {
                        val intent = Intent(activity, MessengerActivity::class.java)
                        intent.putExtra("PATH_FILE", image.path)
                        // Before the new screen starts, the value 2 is stored under
                        // KEY_INTENT_ACTIVITY, recording that it was opened from this branch.
                        AppPreferences.saveInt(
                            AppPreferences.KEY_INTENT_ACTIVITY,
                            2,
                            activity
                        )
                        activity.startActivity(intent)
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                3 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CHANGE_CONTACT,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                // Type 4 has no null check, so the camera tile does not open the camera here. It
                // proceeds with a null path in the extra and on the new entry's avatar.
                4 -> {
                    val intent = Intent(activity, InfoGroupActivity1::class.java)
                    intent.putExtra("PATH_FILE_SMALL", image?.path)
                    // This starts as an empty list. It is replaced only if the observer below
                    // delivers the view model's current list.
                    var friends = ArrayList<StoryEntry>()
                    val liveData: LiveData<MutableList<StoryEntry>?>? = viewModel.friends
                    if (liveData != null) {
                        // Registers an observer tied to the gallery activity's lifecycle. The
                        // entries it receives are cast to ArrayList and become the list that the
                        // new entry is appended to.
                        liveData.observe(activity as GalleryActivity, Observer { entries ->
                            friends = entries as ArrayList<StoryEntry>
                        })
                    }
                    // A fresh StoryEntry carries only the picked path as its avatar, and it is
                    // appended to the end of the friend list.
                    val conversation = StoryEntry()
                    conversation.setAvatar(image?.path)
                    friends.add(conversation)
                    // Writes the extended list back to the view model, so other observers of the
                    // friends LiveData see the added entry.
                    viewModel.setFriends(friends)
                    // Falls back to 0 unless the selected-position observer supplies a value. When
                    // it does, the index is that value plus one, for example 2 becomes 3.
                    var index = 0
                    val selectedPosition = viewModel.selectedPosition
                    // The position is force-unwrapped, so a null value delivered to this observer
                    // would throw.
                    selectedPosition.observe(activity as GalleryActivity, Observer { position ->
                        index = position!! + 1
                    })
                    // The computed index is written back as the new selected position before the
                    // info screen starts.
                    viewModel.selectPosition(index)
                    activity.startActivity(intent)
                    activity.finish()
                }
                5 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CHANGE_AVATAR_GROUP,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                6 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CHANGE_MY_STORY,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                7 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_MY_ADD_STORY,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                // Type 8 returns the path in a Bundle under KEY_PATH_AVATAR with RESULT_OK, for a
                // caller that started this activity for a result.
                8 -> if (image != null) {
                    val intentBack = Intent()
                    val bundle = Bundle()
                    bundle.putString(AppPreferences.KEY_PATH_AVATAR, image.path)
                    Log.e("SettingAvatar", "update path avatar: " + image.path)
                    intentBack.putExtras(bundle)
                    // The result must be set before finish, because the caller receives it only
                    // when this activity closes.
                    activity.setResult(Activity.RESULT_OK, intentBack)
                    activity.finish()
                } else {
                    if (listener != null) {
                        listener!!.onOpenCamera()
                    }
                }
                9 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CALL_ME,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                10 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CALL_FRIEND,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                // Type 11 works like type 2 but targets MessengerGroupActivity and stores no
                // KEY_INTENT_ACTIVITY value.
                11 -> {
                    if (image != null) {
                        val intent = Intent(activity, MessengerGroupActivity::class.java)
                        intent.putExtra("PATH_FILE", image.path)
                        activity.startActivity(intent)
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                12 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_MY_ADD_AVATAR,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                13 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CALL_FRIEND1,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                14 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CALL_FRIEND2,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                15 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CALL_FRIEND3,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                16 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CALL_FRIEND4,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                // Type 17 returns the path as a plain extra under KEY_CHANGE_IMAGE rather than in
                // a Bundle, but its result flow matches type 8.
                17 -> {
                    if (image != null) {
                        val intentBack = Intent()
                        intentBack.putExtra(
                            AppPreferences.KEY_CHANGE_IMAGE,
                            image.path
                        )
                        activity.setResult(Activity.RESULT_OK, intentBack)
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                18 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CHANGE_STORY,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                19 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_UPDATE_STORY,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                20 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_UPDATE_IMAGE_GROUP,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                21 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_CHANGE_IMAGE_MESS,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                22 -> {
                    if (image != null) {
                        AppPreferences.saveString(
                            activity,
                            AppPreferences.KEY_SETTING_AVATAR_GROUP,
                            image.path
                        )
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
                // Type 25 returns the path under KEY_ADD_AVATAR_FRIEND with RESULT_OK, so it is
                // read from the caller's activity result rather than from preferences.
                25 -> {
                    if (image != null) {
                        val intentBack = Intent()
                        intentBack.putExtra(
                            AppPreferences.KEY_ADD_AVATAR_FRIEND,
                            image.path
                        )
                        activity.setResult(Activity.RESULT_OK, intentBack)
                        activity.finish()
                    } else {
                        if (listener != null) {
                            listener!!.onOpenCamera()
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener, so only the last one registered receives camera-tile taps.
     */
    fun setOnOpenCameraListener(onOpenCameraListener: OnOpenCameraListener) {
        listener = onOpenCameraListener
    }

    // Position 0 is the camera tile, so images start at position 1
    private fun getImage(position: Int): ImageItem? {
        return if (position == 0) {
            null
        } else {
            images[position - 1]
        }
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the view itself while parent
     * still supplies the layout params.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false)
        return ImageViewHolder(itemView)
    }

    /**
     * Implemented by the host to start a camera capture when the first tile is tapped. The adapter
     * only signals the tap.
     */
    interface OnOpenCameraListener {
       abstract fun onOpenCamera()
    }

    /**
     * Holds the thumbnail view, looked up once when the holder is created so that rebinding avoids
     * repeated findViewById calls.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.mImgThumb)
        }
    }
}
