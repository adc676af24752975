/*
 * Shows a picture in a preview view and, on save, crops it to the shared crop window and stores
 * the result as the avatar of the user entry named "Me". onCreate loads the file named by the
 * PATH_FILE extra with Glide and points the preview at ImageBoundsProvider. Tapping save starts
 * SaveImageTask, which shows a progress dialog and captures the preview view into a bitmap. It
 * then cuts out the CropEdge rectangle, writes that to a file and updates preferences and the
 * database. On success it returns RESULT_OK, opens HomeActivity and finishes; on failure it shows
 * a toast. Views are looked up through a lazily built id-to-view cache.
 */
package com.welverel.funnyfakechat.fakevideocall.preview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay.CropEdge;
import com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay.ImageRectCalculator;
import com.welverel.funnyfakechat.fakevideocall.preview.crop.photoview.PhotoView;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;
import com.welverel.funnyfakechat.fakevideocall.utils.BitmapSaver;
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView;
import com.welverel.funnyfakechat.fakevideocall.utils.ImageHelper;
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import kotlin.Unit;

public final class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Lazily created map from view id to the view found for it, filled by findCachedView.
     */
    private HashMap viewCache;
    private String filePath;
    private Uri imageUri;
    private ContentResolver contentResolver;
    private ToastHelper toaster;
    /**
     * Set on the first save tap and not cleared in this class, so at most one save task is started
     * per activity instance.
     */
    private SaveImageTask saveTask;
    private ChatDataManager messageStore;
    private AlertDialog progressDialog;
    private final String TAG;

    public PreviewActivity() {
        TAG = "PreviewActivity";
    }

    /**
     * Static bridges that let the nested SaveImageTask reach the private methods through its
     * weakly held activity.
     */
    public static final void showProgressFor(PreviewActivity activity) {
        activity.showProgressDialog();
    }

    public static final boolean saveImageFor(PreviewActivity activity) {
        return activity.saveImage();
    }

    public static final void hideProgressFor(PreviewActivity activity) {
        activity.dismissProgressDialog();
    }

    /**
     * Makes the preview take its crop bounds from the shared CropEdge values; if the layout has no
     * such view, nothing is set.
     */
    private final void initPreviewView() {
        PhotoView view = (PhotoView) this.findCachedView(R.id.mImgPreview);
        if (view != null) {
            view.setCropBoundsSource(ImageBoundsProvider.instance);
        }

    }

    /**
     * Runs on the task's background thread. The outcome depends only on imageUri, which onCreate
     * sets when the PATH_FILE extra is present; without it the crop is still computed but no file
     * is written and false is returned.
     */
    private final boolean saveImage() {
        Bitmap bitmap = this.cropBitmap();
        if (this.imageUri != null) {
            // The returned path is stored both in preferences under KEY_SAVE_AVATAR and as the
            // avatar of the entry built below.
            String path = BitmapSaver.instance.saveBitmapToFile(bitmap);
            Context context = this;
            AppPreferences.saveString(context, AppPreferences.KEY_SAVE_AVATAR, path);
            StoryEntry entry = new StoryEntry();
            // The id is the one saved under KEY_ID_ME, so updateUser targets the record with that
            // stored id; the other fields are fixed values.
            entry.setUserId(AppPreferences.loadInt(AppPreferences.KEY_ID_ME, context));
            entry.setName("Me");
            entry.setAvatar(path);
            entry.setFriendType(0);
            entry.setStory(null);
            entry.setActiveStatus(0);
            entry.setSeenStory(1);
            // messageStore is created in onCreate; the null check only matters if a save runs
            // before that.
            ChatDataManager store = this.messageStore;
            if (store != null) {
                store.updateUser(entry);
            }

            // Recycled only after the file is written; the bitmap must not be used after this.
            bitmap.recycle();
            return true;
        }

        return false;
    }

    /**
     * Maps the crop window from view coordinates into the captured bitmap. Because captureView
     * makes a bitmap the size of the view, getFittedRect returns the whole view and both scales
     * are 1. With a 1080x1500 view and edges LEFT 50, TOP 100, RIGHT 1030, BOTTOM 1080, the crop
     * starts at x 50, y 100 and is 980 by 980. createBitmap throws if the window runs past the
     * bitmap's edges.
     */
    private final Bitmap cropBitmap() {
        Bitmap source = this.captureView();
        PhotoView preview = (PhotoView) this.findCachedView(R.id.mImgPreview);
        Rect imageRect = ImageRectCalculator.getFittedRect(source, preview);
        float scaleX = (float) source.getWidth() / (float) imageRect.width();
        float scaleY = (float) source.getHeight() / (float) imageRect.height();
        Bitmap cropped = Bitmap.createBitmap(source, (int)((CropEdge.LEFT.getValue() - (float) imageRect.left) * scaleX), (int)((CropEdge.TOP.getValue() - (float) imageRect.top) * scaleY), (int)(CropEdge.cropWidth() * scaleX), (int)(CropEdge.cropHeight() * scaleY));
        return cropped;
    }

    /**
     * Renders the preview view, as it is currently drawn, into a new bitmap of the view's size; a
     * view not yet laid out has zero size and createBitmap would throw.
     */
    private final Bitmap captureView() {
        int width = ((PhotoView) this.findCachedView(R.id.mImgPreview)).getWidth();
        PhotoView preview = (PhotoView) this.findCachedView(R.id.mImgPreview);
        // RGB_565 uses two bytes per pixel and has no alpha channel, so any transparent area comes
        // out opaque.
        Bitmap result = Bitmap.createBitmap(width, preview.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        ((PhotoView) this.findCachedView(R.id.mImgPreview)).draw(canvas);
        return result;
    }

    /**
     * Builds the non-cancelable dialog once and reuses it on later calls.
     */
    private final void showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = (new AlertDialog.Builder(this)).setTitle(R.string.processing).setView(R.layout.dialog_loading).setCancelable(false).create();
        }

        AlertDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.show();
        }

    }

    private final void dismissProgressDialog() {
        AlertDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Looks each id up once and keeps the result; a null result is stored too, but since get then
     * returns null the lookup is simply repeated next time.
     */
    public View findCachedView(int itemId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(itemId);
        if (view == null) {
            view = this.findViewById(itemId);
            this.viewCache.put(itemId, view);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches neither button. Back finishes the activity;
        // save starts the task only if none exists yet.
        Integer id = v != null ? v.getId() : null;
        if (id == null || id != R.id.mImgBack) {
            if (id != null && id == R.id.mTvSave) {
                if (this.saveTask == null) {
                    this.saveTask = new SaveImageTask(this);
                    SaveImageTask task = this.saveTask;
                    if (task != null) {
                        // The Unit[] array is passed as the varargs array itself, which is why the
                        // cast in doInBackground succeeds.
                        task.execute(new Unit[0]);
                    }
                }
            }

        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_preview);
        // Created before any save can run, since saveImage uses it for the database update.
        this.messageStore = new ChatDataManager(this);
        AppCompatTextView title = (AppCompatTextView) this.findCachedView(R.id.mTvTitle);
        title.setText(this.getString(R.string.preview));
        ((AppCompatTextView) this.findCachedView(R.id.mTvSave)).setTextColor(ContextCompat.getColor(this, R.color.colorTabLayout));
        this.contentResolver = this.getContentResolver();
        Intent intent = this.getIntent();
        if (intent != null) {
            // Without this extra imageUri stays null, nothing is loaded and a later save returns
            // false.
            this.filePath = intent.getStringExtra("PATH_FILE");
            if (this.filePath != null) {
                ToastHelper currentToaster = this.toaster;
                if (currentToaster != null) {
                    currentToaster.show(this.getString(R.string.save_success1));
                }

                // The URI only acts as a flag: saveImage checks it for null and otherwise takes
                // the pixels from the view.
                this.imageUri = ImageHelper.instance.toFileUri(this.filePath);
                Glide.with(this).load(this.filePath).into((PhotoView) this.findCachedView(R.id.mImgPreview));
            }
        }

        this.initPreviewView();
        ((ImageClickAnimView) this.findCachedView(R.id.mImgBack)).setOnClickListener(this);
        ((AppCompatTextView) this.findCachedView(R.id.mTvSave)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window if the activity is
        // destroyed while a save is in progress.
        AlertDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Runs saveImage off the main thread and holds the activity only weakly, so a pending task
     * doesn't keep a finished activity in memory; each callback does nothing if the activity is
     * gone.
     */
    public static final class SaveImageTask extends AsyncTask {
        private final WeakReference activityRef;

        /**
         * Returns null rather than false when the activity has been collected.
         */
        protected Boolean saveInBackground(Unit... params) {
            PreviewActivity activity = (PreviewActivity) this.activityRef.get();
            return activity != null ? Boolean.valueOf(PreviewActivity.saveImageFor(activity)) : null;
        }

        /**
         * Runs on the main thread; Boolean.TRUE.equals treats a null result as a failure.
         */
        protected void handleSaveResult(Boolean saveResult) {
            PreviewActivity activity = (PreviewActivity) this.activityRef.get();
            if (activity != null) {
                PreviewActivity.hideProgressFor(activity);
            }

            if (activity != null) {
                if (Boolean.TRUE.equals(saveResult)) {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    // HomeActivity is also started explicitly, because a caller may not be waiting
                    // for a result.
                    activity.setResult(Activity.RESULT_OK, intent);
                    // setResult must come before finish to reach a caller that used
                    // startActivityForResult.
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Unable to save Image into your device.", Toast.LENGTH_LONG).show();
                }
            }

        }

        public SaveImageTask(PreviewActivity activity) {
            super();
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Bridges the raw AsyncTask signature to the typed method.
            return this.saveInBackground((Unit[])params);
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog on the main thread before doInBackground starts.
            PreviewActivity activity = (PreviewActivity) this.activityRef.get();
            if (activity != null) {
                PreviewActivity.showProgressFor(activity);
            }

        }

        @Override
        public void onPostExecute(Object saveResult) {
            this.handleSaveResult((Boolean)saveResult);
        }
    }
}
