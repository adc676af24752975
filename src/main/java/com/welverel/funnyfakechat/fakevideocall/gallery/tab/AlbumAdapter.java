/*
 * Displays albums in a RecyclerView, each row showing the album's bucket name, a count and a cover
 * image that Glide loads from the path of the album's first image. onCreateViewHolder hands off to
 * inflateViewHolder and onBindViewHolder to bindAlbum. A tap on the cover sends that album's
 * bucket name to the listener given to the constructor.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.Album;
import com.welverel.funnyfakechat.fakevideocall.gallery.ImageItem;
import com.welverel.funnyfakechat.fakevideocall.gallery.b.OnPathSelectedListener;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

  /**
   * The list is stored by reference and getItemCount reads its size on each call, so changes to it
   * appear only after the adapter is notified.
   */
  private List<Album> albums;
  private Context context;

  private View itemView;

  private OnPathSelectedListener listener;

  /**
   * The images, itemWidth and sourceType arguments are accepted but not stored; only the album
   * list and listener are kept.
   */
  public AlbumAdapter(Context context, List<Album> albums, List<ImageItem> images, int itemWidth, int sourceType, OnPathSelectedListener listener) {
    this.context = context;
    this.albums = albums;

    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return albums.size();
  }

  @Override
  public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(AlbumViewHolder holder, int position) {

    bindAlbum(holder, position);
  }

  public void bindAlbum(final AlbumViewHolder holder, int position) {
    holder.nameView.setText(albums.get(position).getBucketName());
    // The shown number is getCount() plus one, so an album whose count is 4 displays "5".
    holder.sizeView.setText(String.valueOf(albums.get(position).getCount() + 1));

    // The first image of the album serves as its cover
    if (albums.get(position).getImages() != null && !albums.get(position).getImages().isEmpty())
      Glide.with(context).load(albums.get(position).getImages().get(0).getPath()).into(holder.imageView);

    holder.imageView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The position is read from the holder at click time rather than captured at bind time, so
        // it still matches the row after items move without a rebind.
        int position = holder.getAdapterPosition();
        Toast.makeText(context, "Laika : " + position, Toast.LENGTH_SHORT).show();
        listener.onPathSelected(albums.get(position).getBucketName());
      }
    });
  }

  /**
   * The child views are looked up once per holder, so bindAlbum can set them without searching the
   * view tree on every bind.
   */
  public class AlbumViewHolder extends RecyclerView.ViewHolder {

    AppCompatImageView imageView;
    TextView nameView;
    TextView sizeView;

    public AlbumViewHolder(View itemView) {
      super(itemView);
      imageView = (AppCompatImageView) itemView.findViewById(R.id.albumImg);
      nameView = (TextView) itemView.findViewById(R.id.albumName);
      sizeView = (TextView) itemView.findViewById(R.id.albumSize);
    }
  }

  /**
   * The row is inflated without attaching it to the parent because RecyclerView attaches it
   * itself; each call overwrites the itemView field with the newest row.
   */
  public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
    return new AlbumViewHolder(itemView);
  }
}
