/*
 * Full-screen dialog with two tabs, colors and emojis, that share one four-column RecyclerView.
 * onCreate inflates the layout and calls initViews, which finds the views, fills sixteen colors
 * and sixteen emoji ids, and opens the tab tabMode asks for. Only after that are the tab and
 * cancel buttons wired. Switching tabs restyles both buttons and installs a new adapter when the
 * current one is the other type, so each switch repeats that adapter's conversation lookup. Picks
 * go straight to the caller's listener; the dialog does not dismiss itself on a pick.
 */
package com.welverel.funnyfakechat.fakevideocall.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.settingmess.ItemSelectionListener;
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView;

import java.util.ArrayList;

public class ColorPickerDialog extends Dialog {

    private TextView colorTabButton;
    private TextView emojiTabButton;
    private RecyclerView recyclerView;
    private ImageClickAnimView cancelButton;
    private ItemSelectionListener listener;
    /**
     * 1 opens the color tab; any other value opens the emoji tab.
     */
    private int tabMode = 1;
    private int conversationId;
    /**
     * Filled once in initViews and passed to the adapters, which store these same list references.
     */
    private ArrayList<GradientItem> colorItems = new ArrayList<>();
    private ArrayList<EmojiItem> emojiItems = new ArrayList<>();

    public ColorPickerDialog(Context context, ItemSelectionListener listener, int tabMode, int conversationId) {
        super(context);
        this.listener = listener;
        this.tabMode = tabMode;
        this.conversationId = conversationId;
    }

    private void onCancelClick(View view) {
        // Only closes the dialog; no callback tells the listener that the user cancelled.
        dismiss();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rcl);
        colorTabButton = findViewById(R.id.mBtnColor);
        emojiTabButton = findViewById(R.id.mBtnEmoji);
        cancelButton = findViewById(R.id.mBtnCancel);
        // Four columns lay out the sixteen items of either tab as four rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The lists must be filled before a tab is shown, because the adapter built there reads
        // them.
        populateColors();
        populateEmojis();
        if (tabMode == 1) {
            showColorTab();
        } else {
            showEmojiTab();
        }
    }

    private void onEmojiTabClick(View view) {
        showEmojiTab();
    }

    /**
     * Called after initViews, so the button fields are already assigned; before that they are
     * null.
     */
    private void setupListeners() {
        colorTabButton.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                onColorTabClick(view);
            }
        });
        emojiTabButton.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                onEmojiTabClick(view);
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                onCancelClick(view);
            }
        });
    }

    private void onColorTabClick(View view) {
        showColorTab();
    }

    private void showEmojiTab() {
        emojiTabButton.setBackgroundResource(R.drawable.custom_background_color);
        // A transparent color clears the other tab's highlight.
        colorTabButton.setBackgroundColor(Color.TRANSPARENT);
        colorTabButton.setAlpha(0.7F);
        emojiTabButton.setAlpha(1.0F);
        // When an EmojiAdapter is already set, a repeated tap keeps it and skips both the rebuild
        // and the database lookup.
        if (!(recyclerView.getAdapter() instanceof EmojiAdapter)) {
            EmojiAdapter adapter = new EmojiAdapter(getContext(), emojiItems, listener, conversationId);
            recyclerView.setAdapter(adapter);
        }

    }

    private void populateColors() {
        // These strings are what ColorAdapter compares with the stored conversation color, and
        // what ImageHelper.setColorImage maps back to icons.
        GradientItem colorItem1 = new GradientItem("#22D3FD-#BA93F1-#F092BA", R.drawable.ic_gradient);
        GradientItem colorItem2 = new GradientItem("#EBD306-#7BDC07-#18DDA8", R.drawable.ic_gradient1);
        GradientItem colorItem3 = new GradientItem("#F42C35-#800BFF-#1351F4", R.drawable.ic_gradient2);
        GradientItem colorItem4 = new GradientItem("#FFD32D-#FC8E15-#FB5315", R.drawable.ic_gradient3);
        GradientItem colorItem5 = new GradientItem("#12FFD2-#0FE1D8-#50CAEB", R.drawable.ic_gradient4);
        GradientItem colorItem6 = new GradientItem("#0381FC", R.drawable.ic_dialog_color_6);
        GradientItem colorItem7 = new GradientItem("#44BDC6", R.drawable.ic_dialog_color_7);
        GradientItem colorItem8 = new GradientItem("#FEC306", R.drawable.ic_dialog_color_8);
        GradientItem colorItem9 = new GradientItem("#FA3B4B", R.drawable.ic_dialog_color_9);
        GradientItem colorItem10 = new GradientItem("#D395BA", R.drawable.ic_dialog_color_10);
        GradientItem colorItem11 = new GradientItem("#17CF19", R.drawable.ic_dialog_color_11);
        // Item 12 uses drawable 13 and item 13 uses drawable 12, matching ImageHelper's pairing
        // for these two strings.
        GradientItem colorItem12 = new GradientItem("#FF7E2A", R.drawable.ic_dialog_color_13);
        GradientItem colorItem13 = new GradientItem("#E68485", R.drawable.ic_dialog_color_12);
        GradientItem colorItem14 = new GradientItem("#7646FE", R.drawable.ic_dialog_color_14);
        GradientItem colorItem15 = new GradientItem("#1BCFF4", R.drawable.ic_dialog_color_15);
        GradientItem colorItem16 = new GradientItem("#FF5CA1", R.drawable.ic_dialog_color_16);
        colorItems.add(colorItem1);
        colorItems.add(colorItem2);
        colorItems.add(colorItem3);
        colorItems.add(colorItem4);
        colorItems.add(colorItem5);
        colorItems.add(colorItem6);
        colorItems.add(colorItem7);
        colorItems.add(colorItem8);
        colorItems.add(colorItem9);
        colorItems.add(colorItem10);
        colorItems.add(colorItem11);
        colorItems.add(colorItem12);
        colorItems.add(colorItem13);
        colorItems.add(colorItem14);
        colorItems.add(colorItem15);
        colorItems.add(colorItem16);
    }

    private void populateEmojis() {
        // Ids 1 to 16 are exactly the cases EmojiItem.getEmojiDrawable maps to their own
        // drawables.
        EmojiItem emojiItem1 = new EmojiItem(1);
        EmojiItem emojiItem2 = new EmojiItem(2);
        EmojiItem emojiItem3 = new EmojiItem(3);
        EmojiItem emojiItem4 = new EmojiItem(4);
        EmojiItem emojiItem5 = new EmojiItem(5);
        EmojiItem emojiItem6 = new EmojiItem(6);
        EmojiItem emojiItem7 = new EmojiItem(7);
        EmojiItem emojiItem8 = new EmojiItem(8);
        EmojiItem emojiItem9 = new EmojiItem(9);
        EmojiItem emojiItem10 = new EmojiItem(10);
        EmojiItem emojiItem11 = new EmojiItem(11);
        EmojiItem emojiItem12 = new EmojiItem(12);
        EmojiItem emojiItem13 = new EmojiItem(13);
        EmojiItem emojiItem14 = new EmojiItem(14);
        EmojiItem emojiItem15 = new EmojiItem(15);
        EmojiItem emojiItem16 = new EmojiItem(16);
        emojiItems.add(emojiItem1);
        emojiItems.add(emojiItem2);
        emojiItems.add(emojiItem3);
        emojiItems.add(emojiItem4);
        emojiItems.add(emojiItem5);
        emojiItems.add(emojiItem6);
        emojiItems.add(emojiItem7);
        emojiItems.add(emojiItem8);
        emojiItems.add(emojiItem9);
        emojiItems.add(emojiItem10);
        emojiItems.add(emojiItem11);
        emojiItems.add(emojiItem12);
        emojiItems.add(emojiItem13);
        emojiItems.add(emojiItem14);
        emojiItems.add(emojiItem15);
        emojiItems.add(emojiItem16);
    }

    public void showColorTab() {
        // Mirror of showEmojiTab: the active tab gets the highlight drawable and full opacity, the
        // other turns transparent at 0.7 alpha.
        this.colorTabButton.setBackgroundResource(R.drawable.custom_background_color);
        this.emojiTabButton.setBackgroundColor(Color.TRANSPARENT);
        this.colorTabButton.setAlpha(1.0F);
        this.emojiTabButton.setAlpha(0.7F);
        if(!(this.recyclerView.getAdapter() instanceof ColorAdapter)) {
            recyclerView.setAdapter(new ColorAdapter(this.getContext(), this.colorItems, this.listener, this.conversationId));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews depends on this layout for every findViewById call it makes.
        this.setContentView(R.layout.dialog_customize_color);
        // MATCH_PARENT in both directions makes the dialog full screen.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The transparent window background removes the default dialog frame, so only the layout's
        // own drawables show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.initViews();
        this.setupListeners();
    }
}
