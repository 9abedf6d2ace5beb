/*
 * Builds the panel in code: a GridView filling the height above a 40dp bar with an add button, a
 * scrolling tab strip and a settings button. buildTabs fills the strip with one emoji tab, then,
 * unless hidden, a favorites tab and one tab per category from StickerManager, and shows the
 * current tab again. showTab swaps the grid's adapter: emoji go into the attached EditText and
 * reach the selection listener, while sticker taps only reach the listener. The extension listener
 * gets clicks on the add and settings buttons.
 */
package com.jalronex.tinsecret.chat.emoji;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Emotion panel under the chat input: a page of emoji (typed into the input) and a page per
 * sticker category the user added (sent at once), switched by the tabs at the bottom, which also
 * hold the "add stickers" and "settings" buttons.
 */
public class EmotionLayout extends LinearLayout {

    /**
     * Marks the emoji page in currentTab; sticker pages store their category id there instead.
     */
    private static final long EMOJI_TAB = Long.MIN_VALUE;

    private final GridView grid;
    private final LinearLayout tabs;
    private final TextView btnAdd;
    private final TextView btnSetting;
    private EditText editText;
    private IEmotionSelectedListener selectedListener;
    private IEmotionExtClickListener extClickListener;
    /**
     * Once hideStickerTab sets this to false, nothing here sets it back.
     */
    private boolean stickerTabVisible = true;
    /**
     * Survives rebuilds of the tabs, so the page in view stays the same when the panel shows
     * again.
     */
    private long currentTab = EMOJI_TAB;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xF4, 0xF4, 0xF4));
        float density = getResources().getDisplayMetrics().density;

        grid = new GridView(context);
        grid.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 makes the grid take all the space the fixed-height bar leaves.
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        int barHeight = (int) (40 * density);
        btnAdd = tabButton(context, "+");
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extClickListener != null) {
                    extClickListener.onEmotionAddClick(v);
                }
            }
        });
        bar.addView(btnAdd, new LayoutParams(barHeight, barHeight));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        tabs.setOrientation(HORIZONTAL);
        scroll.addView(tabs);
        bar.addView(scroll, new LayoutParams(0, barHeight, 1));
        btnSetting = tabButton(context, "\u2699");
        btnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extClickListener != null) {
                    extClickListener.onEmotionSettingClick(v);
                }
            }
        });
        bar.addView(btnSetting, new LayoutParams(barHeight, barHeight));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        // Both buttons start hidden; the setEmotion...Visiable methods show them.
        btnAdd.setVisibility(GONE);
        btnSetting.setVisibility(GONE);
        buildTabs();
    }

    private TextView tabButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        return view;
    }

    public void attachEditText(EditText editText) {
        this.editText = editText;
    }

    public void setEmotionSelectedListener(IEmotionSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setEmotionExtClickListener(IEmotionExtClickListener listener) {
        this.extClickListener = listener;
    }

    public void setEmotionAddVisiable(boolean visible) {
        btnAdd.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmotionSettingVisiable(boolean visible) {
        btnSetting.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Emoji only (lesson rooms).
     */
    public void hideStickerTab() {
        stickerTabVisible = false;
        buildTabs();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only visibility changes of the panel itself count, not of a parent; a rebuild each time
        // the panel opens picks up sticker categories added meanwhile.
        if (visibility == VISIBLE && changedView == this) {
            buildTabs();
        }
    }

    private void buildTabs() {
        // Removing every tab before re-adding them keeps repeated calls from adding duplicates.
        tabs.removeAllViews();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        TextView emojiTab = tabButton(getContext(), EmojiManager.EMOJIS[0]);
        emojiTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(EMOJI_TAB);
            }
        });
        tabs.addView(emojiTab, new LayoutParams(size, size));
        if (stickerTabVisible) {
            List<Long> ids = new ArrayList<>();
            // ids and covers are parallel lists: index 0 is the favorites tab with no cover, and
            // each later index is a category and its cover url.
            ids.add(StickerManager.FAVORITE_CATEGORY_ID);
            List<String> covers = new ArrayList<>();
            covers.add(null);
            for (Category category : StickerManager.getInstance().getCategories()) {
                ids.add(category.getCategoryId());
                covers.add(category.getCoverUrl());
            }
            for (int i = 0; i < ids.size(); i++) {
                final long id = ids.get(i);
                View tab;
                // A null cover gets a text tab; only the favorites entry is given a null cover
                // here.
                if (covers.get(i) == null) {
                    tab = tabButton(getContext(), "\u2606");
                } else {
                    ImageView cover = new ImageView(getContext());
                    cover.setPadding(size / 6, size / 6, size / 6, size / 6);
                    // The cover url is mapped to a local file by StickerManager, and Glide loads
                    // it from disk.
                    Glide.with(getContext()).load(new File(StickerManager.getInstance().getStickerBitmapPath(covers.get(i)))).into(cover);
                    tab = cover;
                }
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTab(id);
                    }
                });
                tabs.addView(tab, new LayoutParams(size, size));
            }
        } else {
            // With the sticker tabs gone, the emoji page is the only one left, so a stored
            // category id is dropped.
            currentTab = EMOJI_TAB;
        }
        showTab(currentTab);
    }

    private void showTab(long tab) {
        currentTab = tab;
        if (tab == EMOJI_TAB) {
            // Seven columns for emoji: the 63 emoji fill nine rows and the delete cell starts the
            // tenth; sticker pages use four.
            grid.setNumColumns(7);
            grid.setAdapter(new EmojiAdapter());
        } else {
            grid.setNumColumns(4);
            grid.setAdapter(new StickerAdapter(tab, StickerManager.getInstance().getStickers(tab)));
        }
    }

    private void onEmojiClick(String emoji) {
        if (editText != null) {
            Editable editable = editText.getText();
            // getSelectionStart is -1 when the input has no selection, so it is clamped to 0. The
            // emoji is inserted without replacing any selected text.
            int start = Math.max(editText.getSelectionStart(), 0);
            editable.insert(start, emoji);
        }
        if (selectedListener != null) {
            selectedListener.onEmojiSelected(emoji);
        }
    }

    private void onDeleteClick() {
        if (editText != null) {
            // Sends a key down and up, so the input deletes as it does for the keyboard's delete
            // key and any TextWatcher sees an ordinary delete.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One more cell than there are emoji: the last position is the delete key.
            return EmojiManager.EMOJIS.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no emoji, so its item is null.
            return position < EmojiManager.EMOJIS.length ? EmojiManager.EMOJIS[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each cell gets a new view; convertView is not reused.
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(24);
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
            if (position < EmojiManager.EMOJIS.length) {
                view.setText(EmojiManager.EMOJIS[position]);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEmojiClick(EmojiManager.EMOJIS[position]);
                    }
                });
            } else {
                view.setText("\u232B");
                view.setContentDescription(getContext().getString(R.string.delete));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeleteClick();
                    }
                });
            }
            return view;
        }
    }

    private class StickerAdapter extends BaseAdapter {
        private final long categoryId;
        private final List<Sticker> stickers;

        StickerAdapter(long categoryId, List<Sticker> stickers) {
            this.categoryId = categoryId;
            this.stickers = stickers;
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Sticker getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Sticker sticker = getItem(position);
            ImageView view = new ImageView(getContext());
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(new GridView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Falls back to the full sticker url when no thumbnail is set, for the grid image
            // only.
            String thumb = sticker.getThumbnailUrl() != null ? sticker.getThumbnailUrl() : sticker.getUrl();
            Glide.with(getContext()).load(new File(StickerManager.getInstance().getStickerBitmapPath(thumb))).into(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedListener != null) {
                        // The listener gets the category id as a string and the full url, never
                        // the thumbnail; the input is not touched.
                        selectedListener.onStickerSelected(String.valueOf(categoryId), sticker.getName(), sticker.getUrl());
                    }
                }
            });
            return view;
        }
    }
}
