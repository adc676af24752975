/*
 * Gallery tab that fills one RecyclerView with either a three-column image grid or a two-column
 * album grid, chosen by the page value. Its settings come from the five-argument constructor, or,
 * when the framework recreates it, from the arguments bundle and the hosting GalleryActivity in
 * onAttach, which runs before onCreateView. The image adapter calls onOpenCamera, which either
 * starts the capture intent on the host activity or asks for the camera permission.
 * onRequestPermissionsResult and onActivityResult call onOpenCamera again once the permission is
 * granted. Album taps arrive in onPathSelected and go on to the host's OnPathChangedListener.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery.tab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.Album;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.gallery.ImageItem;
import com.welverel.funnyfakechat.fakevideocall.gallery.b.OnPathChangedListener;
import com.welverel.funnyfakechat.fakevideocall.gallery.b.OnPathSelectedListener;
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ListViewModel;
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ListViewModelFactory;
import com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel.ViewModelProviderHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows either an image grid with a camera entry or an album grid, depending on the page
 * argument, and handles the camera permission flow.
 */
public final class ImageTabFragment extends Fragment implements
        GalleryAdapter.OnOpenCameraListener,
        OnPathSelectedListener {
    public static final Companion companion = new Companion();
    /**
     * Request code that the host activity receives with the capture result, because the intent is
     * started on the activity and not on the fragment; Companion.getCameraRequestCode exposes it.
     */
    private static int cameraRequestCode = 1888;
    private int itemWidth;
    private OnPathChangedListener pathChangedListener;
    private ListViewModel viewModel;
    private AlertDialog permissionDialog;
    private RecyclerView mRecyclerView;
    private HashMap viewCache;
    private GalleryAdapter imageAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * The value 99 tags both the permission request and the launch of the settings screen, so both
     * result callbacks compare against it.
     */
    private final int permissionRequestCode;
    private ArrayList<Album> albums;
    private ArrayList<ImageItem> images;
    private Activity activity;
    private int page;
    private int sourceType;

    // The framework recreates the fragment through this constructor after a rotation or a restore;
    // onAttach then takes the page's settings from the arguments and the lists from the host.
    public ImageTabFragment() {
        this.permissionRequestCode = 99;
        this.albums = new ArrayList<>();
        this.images = new ArrayList<>();
    }

    /**
     * The bundle stores page under "columns" and sourceType under "albumIndex"; onAttach reads
     * them back under the same keys, so both sides must change together.
     */
    @SuppressLint("ValidFragment")
    public ImageTabFragment(Activity activity, int page, ArrayList<Album> listAlbum, ArrayList<ImageItem> listImage, int sourceType) {
        super();
        this.permissionRequestCode = 99;
        this.albums = new ArrayList<>();
        this.images = new ArrayList<>();
        this.activity = activity;
        this.page = page;
        this.albums = listAlbum;
        this.images = listImage;
        this.sourceType = sourceType;
        Bundle arguments = new Bundle();
        arguments.putInt("columns", page);
        arguments.putInt("albumIndex", sourceType);
        setArguments(arguments);
    }

    /**
     * Below API 23 (M) permissions are granted at install time, so this returns true without
     * checking; from M on, the activity field must already be set.
     */
    private boolean checkCameraPermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.activity == null) {
                throw new NullPointerException();
            }

            if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        return granted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);

        Resources res = getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRcvImage);

        if (activity == null) {
            throw new NullPointerException();
        }
        // The ViewModel is scoped to this fragment through ViewModelProviders.of(this, ...), so
        // each tab gets its own instance built by the activity's factory.
        ListViewModelFactory factory = ViewModelProviderHolder.INSTANCE.createFactory(activity);
        viewModel = ViewModelProviders.of(this, factory).get(ListViewModel.class);
        // Page 0 selects the image grid; any other page selects the album grid.
        if (page == 0) {
            // Three-column grid of images
            screenWidth -= 5;
            // On a screen 1080 px wide, (1080 - 5) / 3 = 358 px per column after integer division.
            itemWidth = screenWidth / 3;

            mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            if (activity == null) {
                throw new NullPointerException();
            }
            if (viewModel == null) {
                throw new NullPointerException();
            }
            imageAdapter = new GalleryAdapter(activity, albums, images, sourceType, viewModel);
            mRecyclerView.setAdapter(imageAdapter);
            if (imageAdapter != null) {
                // Registering this fragment lets the image adapter call onOpenCamera.
                imageAdapter.setOnOpenCameraListener(this);
            }

        } else {
            // Two-column grid of albums
            screenWidth -= 5;
            // With the same 1080 px width, 1075 / 2 = 537 px, which is passed to AlbumAdapter.
            itemWidth = screenWidth / 2;
            mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            // The fragment is the album adapter's listener, so an album tap lands in
            // onPathSelected.
            albumAdapter = new AlbumAdapter(activity, albums, images, itemWidth, sourceType, this);
            mRecyclerView.setAdapter(albumAdapter);
        }

        return view;
    }

    @Override
    public void onOpenCamera() {
        if (checkCameraPermission()) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            FragmentActivity host = getActivity();
            if (host != null) {
                // Because the host activity starts the intent, its own onActivityResult receives
                // the result under cameraRequestCode; this fragment's onActivityResult does not.
                host.startActivityForResult(intent, cameraRequestCode);
            }
        } else {
            // The fragment makes the request itself, so the user's answer comes back to
            // onRequestPermissionsResult below.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, this.permissionRequestCode);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when the user comes back from the settings screen that the dialog opened; the
        // permission is checked again because the result code of that screen does not report it.
        if (requestCode == this.permissionRequestCode && checkCameraPermission()) {
            this.onOpenCamera();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which Android delivers when the request is interrupted, is
        // ignored.
        if (requestCode == this.permissionRequestCode && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.onOpenCamera();
            } else {
                FragmentActivity host = getActivity();
                if (host == null) {
                    throw new NullPointerException();
                }

                // If a rationale may still be shown, the user can be asked again later, so a short
                // toast is enough.
                if (ActivityCompat.shouldShowRequestPermissionRationale(host, Manifest.permission.CAMERA)) {
                    Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                } else {
                    // Permission permanently denied: offer to open the app settings
                    if (permissionDialog == null) {
                        if (activity == null) {
                            throw new NullPointerException();
                        }

                        // The dialog is built once and shown again on later denials; its OK button
                        // opens this app's details page in Settings under permissionRequestCode,
                        // so onActivityResult can try again on return.
                        permissionDialog = new AlertDialog.Builder(activity)
                                .setMessage(R.string.detail_request_camera)
                                .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", activity != null ? activity.getPackageName() : null, null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, permissionRequestCode);
                                    }
                                }).create();
                    }

                    if (permissionDialog != null) {
                        permissionDialog.show();
                    }
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Folder selections are forwarded only when the host implements OnPathChangedListener;
        // otherwise onPathSelected throws.
        if (context instanceof OnPathChangedListener) {
            this.pathChangedListener = (OnPathChangedListener) context;
        }
        // activity is still null only after the no-argument constructor, which is the recreation
        // case; the page, source type and both lists are then reloaded. The casts require the host
        // to be GalleryActivity, and any other host throws ClassCastException.
        if (this.activity == null) {
            this.activity = (Activity) context;
            this.page = requireArguments().getInt("columns");
            this.sourceType = requireArguments().getInt("albumIndex");
            this.albums = ((GalleryActivity) context).getAlbums();
            this.images = ((GalleryActivity) context).getAllImages();
        }

    }

    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onPathSelected(String folder) {
        if (pathChangedListener == null) {
            throw new NullPointerException();
        }
        pathChangedListener.onPathChanged(folder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is cleared along with the view, so the next onCreateView starts with no
        // cached entries.
        this.clearCache();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment is destroyed so that its window is not left
        // attached to an activity that is going away.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Gives static access to the camera request code; because the constructor is private, the
     * companion field is the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final int getCameraRequestCode() {
            return ImageTabFragment.cameraRequestCode;
        }
    }
}
