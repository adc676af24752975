/*
 * RecyclerView adapter that draws one swatch per GradientItem and reports taps through
 * ItemSelectionListener. The constructor looks up the conversation once and caches its color
 * string. Each bind shows the selection mark only on the item whose string equals that cached
 * value. The cache is not updated after a tap, so the mark moves only when a new adapter is built.
 */
package com.welverel.funnyfakechat.fakevideocall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.settingmess.ItemSelectionListener;

import java.util.ArrayList;

/**
 * Grid adapter for the color tab; it marks the item whose string equals the conversation's stored
 * color.
 */
public class ColorAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<GradientItem> colorItems;
    private ItemSelectionListener listener;
    /**
     * Read once in the constructor and compared by exact string, so a difference in case or
     * spacing shows no mark.
     */
    private String selectedColor;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ColorViewHolder instances,
        // whatever the viewType.
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return colorItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public ColorAdapter(Context context, ArrayList<GradientItem> colorItems, ItemSelectionListener listener, int conversationId) {
        super();
        this.context = context;
        this.colorItems = colorItems;
        this.listener = listener;
        // Takes the first row returned for the id; if no conversation has that id, get(0) throws
        // and the adapter is never created.
        this.selectedColor = (new ChatDataManager(context)).getConversationsById(conversationId).get(0).getColor();
    }

    private void onColorItemClick(int position, GradientItem item, View view) {
        if (listener != null) {
            // Reports the adapter position and the item's color string; with a null listener, taps
            // do nothing.
            listener.onColorSelected(position, item.getColors());
        }
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_custom_color, parent, false);
        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView colorImage;
        AppCompatImageView bgView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.colorImage = (AppCompatImageView) itemView.findViewById(R.id.imgCustom);
            this.bgView = (AppCompatImageView) itemView.findViewById(R.id.bgColor);
        }
    }

    public void bindColorViewHolder(final ColorViewHolder holder, final int position) {
        final GradientItem item = colorItems.get(position);
        AppCompatImageView selectionMark;
        int visibility;
        // equals is called on the item's string, so a null selectedColor simply gives no match
        // instead of throwing.
        if (item.getColors().equals(selectedColor)) {
            selectionMark = holder.bgView;
            // Both branches set a value, so recycled holders never keep a stale mark.
            visibility = View.VISIBLE;
        } else {
            selectionMark = holder.bgView;
            visibility = View.GONE;
        }

        selectionMark.setVisibility(visibility);
        holder.colorImage.setImageResource(item.getImageRes());
        // Each bind installs a new listener that captures this bind's position and item, replacing
        // the one left by an earlier bind of a recycled holder.
        holder.colorImage.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                onColorItemClick(position, item, view);
            }
        });
    }
}
