/*
 * Shows a bottom-positioned list of bank cards or payment sources and reports which one the user
 * picks. The constructors only store the activity, the listeners, the list, the title and the mode
 * string mBlaType. The views are built in onCreate, which sizes the window and then calls
 * initViews to wire up the list, the buttons and the title. The inner DialogAdapter draws its rows
 * from the same list that onItemClick reads, so a row position is also an index into mName. Null
 * rows, rows marked cantSelect and, when mBlaType is "0", the first row never reach the selection
 * callback.
 */
package com.telrilor.library.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.wallet.WalletBankItemBean;
import com.telrilor.library.utils.GlideUtil;

import java.util.List;

public class BankCardSelectDialog extends Dialog implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Activity mActivity;
    private SelectDialogListener mListener;
    private SelectDialogCancelListener mCancelListener;
    /**
     * The adapter and onItemClick both read this same list object, the one the caller passed in,
     * so they agree on what each position holds.
     */
    private List<WalletBankItemBean> mName;

    private Button mMBtn_Cancel,mMBtn_Add;
    private TextView mTv_Title,dialog_tip;
    private RelativeLayout rl_title;
    private ImageView hide_dialog;
    private View titleLine;

    private String mTitle;

    /**
     * Stays false until setItemColor is called; while it is false, getView resets mFirstItemColor
     * and mOtherItemColor to wallet_blue on every row bind.
     */
    private boolean mUseCustomColor = false;
    private int mFirstItemColor;
    private int mOtherItemColor;
    /**
     * Only the value "0" changes behaviour: it shows dialog_tip, restyles the first row and blocks
     * selecting it. It is set only by the seven-argument constructor and is null otherwise, which
     * "0".equals treats as a mismatch.
     */
    private String mBlaType;

    /**
     * With a cancel listener, the Cancel button reports the click before dismissing; without an
     * add-card listener, the Add button only dismisses. There is no title, so the title row is
     * hidden.
     */
    public BankCardSelectDialog(Activity activity, int theme, SelectDialogListener listener,
                                SelectDialogCancelListener cancelListener, List<WalletBankItemBean> names) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mCancelListener = cancelListener;
        mName = names;
    }

    /**
     * Same as the first constructor but with a title; a non-empty title shows the title row and
     * its divider.
     */
    public BankCardSelectDialog(Activity activity, int theme,
                                SelectDialogListener listener, SelectDialogCancelListener cancelListener,
                                List<WalletBankItemBean> names, String title) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mCancelListener = cancelListener;
        this.mName = names;
        this.mTitle = title;
    }

    /**
     * Leaves both mCancelListener and addCardListener null, so Cancel and Add only close the
     * dialog.
     */
    public BankCardSelectDialog(Activity activity, int theme, SelectDialogListener listener,
                                List<WalletBankItemBean> names) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        mName = names;
    }

    public BankCardSelectDialog(Activity activity, int theme, SelectDialogListener listener,
                                List<WalletBankItemBean> names, String title) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mName = names;
        this.mTitle = title;
    }

    /**
     * Adds an add-card listener; mBlaType stays null, so the "0" mode never applies.
     */
    public BankCardSelectDialog(Activity activity, int theme, SelectDialogListener listener,
                                List<WalletBankItemBean> names, String title,AddCardListener addCardListener) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.addCardListener = addCardListener;
        this.mName = names;
        this.mTitle = title;
    }

    /**
     * The only constructor that sets mBlaType; it takes no cancel listener.
     */
    public BankCardSelectDialog(Activity activity, int theme, SelectDialogListener listener,
                                List<WalletBankItemBean> names, String title,String blaType,AddCardListener addCardListener) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.addCardListener = addCardListener;
        this.mName = names;
        this.mTitle = title;
        this.mBlaType = blaType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent, so its root layout params are dropped; the
        // explicit MATCH_PARENT by WRAP_CONTENT params passed to setContentView replace them.
        View view = getLayoutInflater().inflate(R.layout.lib_bank_card_select_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap outside the content closes the dialog without calling any listener.
        setCanceledOnTouchOutside(true);

        Window window = this.getWindow();
        // getAttributes returns the window's own params object, so the field edits below change it
        // in place before onWindowAttributesChanged is told about them.
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        wl.x = 0;
        // The vertical offset is 70% of the display height, truncated to an int: a 1920-pixel-high
        // display gives y = 1344. Width fills the screen and height wraps the content.
        wl.y = (int) (mActivity.getWindowManager().getDefaultDisplay()
                .getHeight() * 0.7);

        wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        onWindowAttributesChanged(wl);

        // Views are looked up only after setContentView, because findViewById searches the content
        // set above.
        initViews();
    }

    private void initViews() {
        DialogAdapter adapter = new DialogAdapter(mName);
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        mMBtn_Cancel = (Button) findViewById(R.id.mBtn_Cancel);
        mMBtn_Add = (Button) findViewById(R.id.mBtn_Add);
        mTv_Title = (TextView) findViewById(R.id.mTv_Title);
        dialog_tip=(TextView)findViewById(R.id.dialog_tip);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        hide_dialog=(ImageView)findViewById(R.id.hide_dialog);
        titleLine=findViewById(R.id.line);
        // The tip is shown only in mode "0"; every other value, null included, hides it.
        if ("0".equals(mBlaType)){
            dialog_tip.setVisibility(View.VISIBLE);
        }else {
            dialog_tip.setVisibility(View.GONE);
        }

        // Cancel notifies its listener if there is one and closes the dialog either way.
        mMBtn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onCancelClick(v);
                }
                dismiss();
            }
        });

        // Add works the same way: it notifies addCardListener if one is set, then dismisses.
        mMBtn_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCardListener != null) {
                    addCardListener.onAddClick(v);
                }
                dismiss();
            }
        });

        // The title row and divider are shown only for a non-empty title; a null or zero-length
        // title hides both.
        if (!TextUtils.isEmpty(mTitle) && mTv_Title !=null) {
            rl_title.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            mTv_Title.setText(mTitle);
        }else {
            rl_title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        }

        // The close icon dismisses only while the dialog is showing.
        hide_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()){
                    dismiss();
                }
            }
        });
    }

    /**
     * Closes the dialog for any view that uses this dialog as its click listener; the buttons
     * above have their own listeners instead.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Null rows, rows marked cantSelect and, in mode "0", row 0 are ignored and the dialog stays
     * open. Any other row passes its bank name, not the bean, to the listener, and then the dialog
     * closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mName.get(position) == null || mName.get(position).isCantSelect()) {
            return;
        }
        if ("0".equals(mBlaType) && position == 0){
            return;
        }
        // id equals position here, because DialogAdapter.getItemId returns the position.
        mListener.onItemClick(parent, mName.get(position).getBankName(), position, id);
        dismiss();
    }

    private AddCardListener addCardListener;

    /**
     * Receives the chosen row's bank name and its position; the id argument is the adapter's item
     * id, which is also the position.
     */
    public interface SelectDialogListener {
        public void onItemClick(AdapterView<?> parent, String name, int position, long id);
    }
    /**
     * Called with the Add button's view just before the dialog dismisses.
     */
    public interface AddCardListener {
        void onAddClick(View view);
    }

    /**
     * Called with the Cancel button's view just before the dialog dismisses.
     */
    public interface SelectDialogCancelListener {
        public void onCancelClick(View view);
    }

    private class DialogAdapter extends BaseAdapter {
        private List<WalletBankItemBean> mStrings;
        /**
         * A single holder field is shared across calls; getView reassigns it from the row's tag
         * before each bind, so it always points at the row being bound.
         */
        private Viewholder viewholder;
        private LayoutInflater layoutInflater;

        public DialogAdapter(List<WalletBankItemBean> strings) {
            mStrings = strings;
            layoutInflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, not an exception.
            return mStrings == null ? 0 : mStrings.size();
        }

        @Override
        public Object getItem(int position) {
            return mStrings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated and its holder is stored as the view tag. A recycled row gets
            // its holder back from the tag, which avoids repeating the findViewById lookups.
            if (convertView == null) {
                viewholder = new Viewholder();
                convertView = layoutInflater.inflate(R.layout.lib_bank_card_dialog_item, null);
                viewholder.dialogItemButton = (TextView) convertView.findViewById(R.id.dialog_item_bt);
                viewholder.dialogImg = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            // A null entry returns the row without binding any text or icon.
            if (mStrings.get(position) == null) {
                return convertView;
            }

            // The icon source goes in this order: a non-zero local resource id, then a non-empty
            // logo URL loaded through GlideUtil; otherwise the icon is hidden. Each branch sets
            // visibility explicitly because a recycled row can still carry an earlier row's state.
            if (mStrings.get(position).getBankResID() != 0) {
                viewholder.dialogImg.setVisibility(View.VISIBLE);
                Glide.with(mActivity).asBitmap().load(mStrings.get(position).getBankResID()).into(viewholder.dialogImg);
            } else {
                if (mStrings.get(position).getBankLogoUrl() != null && mStrings.get(position).getBankLogoUrl().length() > 0) {
                    viewholder.dialogImg.setVisibility(View.VISIBLE);
                    GlideUtil.load(mActivity,mStrings.get(position).getBankLogoUrl(),viewholder.dialogImg);
                } else {
                    viewholder.dialogImg.setVisibility(View.GONE);
                }
            }

            // Unselectable rows get the lighter grey and the "(余额不足)" suffix. onItemClick checks
            // this same flag to refuse the row.
            if (mStrings.get(position).isCantSelect()) {
                viewholder.dialogItemButton.setTextColor(mActivity.getResources().getColor(R.color.text_min_grey));
                viewholder.dialogItemButton.setText(mStrings.get(position).getBankName() + " (余额不足)");
            } else {
                viewholder.dialogItemButton.setTextColor(mActivity.getResources().getColor(R.color.text_max_grey));
                viewholder.dialogItemButton.setText(mStrings.get(position).getBankName());
            }
            // Mode "0" overrides the colors set above. Row 0 whose name contains "余额" gets the
            // suffix and #999999, and every other row gets #333333. For example, row 0 named "余额"
            // shows "余额 (余额不足)"; setText replaces the text, so the suffix appears once even if the
            // row is also cantSelect.
            if ("0".equals(mBlaType)){
                if (position== 0){
                    if ( mStrings.get(position).getBankName().contains("余额")){
                        viewholder.dialogItemButton.setText(mStrings.get(position).getBankName() + " (余额不足)");
                        viewholder.dialogItemButton.setTextColor(Color.parseColor("#999999"));
                    }else {
                        viewholder.dialogItemButton.setTextColor(Color.parseColor("#333333"));
                    }
                }else {
                    viewholder.dialogItemButton.setTextColor(Color.parseColor("#333333"));
                }
            }

            // Until custom colors are set, both color fields are reset to wallet_blue on every
            // bind.
            if (!mUseCustomColor) {
                mFirstItemColor = mActivity.getResources().getColor(R.color.wallet_blue);
                mOtherItemColor = mActivity.getResources().getColor(R.color.wallet_blue);

            }

            return convertView;
        }
    }

    /**
     * Holds the two views looked up once per inflated row and kept in the row's tag.
     */
    public static class Viewholder {
        public TextView dialogItemButton;
        public ImageView dialogImg;
    }
    /**
     * 设置选项字体颜色
     *
     * @param firstItemColor 第一个Item的色值
     * @param otherItemColor 其他Item的色值
     */
    public void setItemColor(int firstItemColor, int otherItemColor) {
        this.mFirstItemColor = firstItemColor;
        this.mOtherItemColor = otherItemColor;
        // Setting the flag stops getView from overwriting both colors with wallet_blue.
        mUseCustomColor = true;
    }



}
