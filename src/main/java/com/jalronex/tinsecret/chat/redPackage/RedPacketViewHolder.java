/*
 * Binds the sender and greeting of a red packet to views found in a given dialog view and forwards
 * its close and open taps to one listener. Every lookup may come back null; missing views are
 * skipped, so layouts lacking some of them still work. setData can be called again to rebind.
 */
package com.jalronex.tinsecret.chat.redPackage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;

/**
 * Views of the red packet dialogs (dialog_red_packet / dialog_red_packet_limit): sender avatar and
 * name, greeting, close and open buttons.
 */
public class RedPacketViewHolder {

    private final Context mContext;
    private final ImageView mIvAvatar;
    private final TextView mTvName;
    private final TextView mTvMsg;
    private final View mIvClose;
    private final View mIvOpen;
    private OnRedPacketDialogClickListener mListener;

    public RedPacketViewHolder(Context context, View view) {
        mContext = context;
        mIvAvatar = view.findViewById(R.id.ivAvatar);
        mTvName = view.findViewById(R.id.tvName);
        mTvMsg = view.findViewById(R.id.tvMsg);
        mIvClose = view.findViewById(R.id.ivClose);
        mIvOpen = view.findViewById(R.id.ivOpen);
        // The listener is read at click time, so one set after construction still gets the taps;
        // with none set a tap does nothing.
        if (mIvClose != null) {
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCloseClick();
                    }
                }
            });
        }
        if (mIvOpen != null) {
            mIvOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOpenClick();
                    }
                }
            });
        }
    }

    public void setData(String senderName, String senderAvatar, String msg) {
        if (mIvAvatar != null) {
            // A null or empty URL shows the bundled default avatar instead of loading from the
            // network.
            if (!TextUtils.isEmpty(senderAvatar)) {
                ImageLoaderManager.LoadAvatarNetImage(senderAvatar, mIvAvatar);
            } else {
                mIvAvatar.setImageResource(R.mipmap.default_header);
            }
        }
        if (mTvName != null) {
            // A null name becomes an empty string before it is put into the from-text format.
            mTvName.setText(mContext.getString(R.string.str_red_packet_from, senderName == null ? "" : senderName));
        }
        if (mTvMsg != null) {
            mTvMsg.setText(msg);
        }
    }

    public void setOnRedPacketDialogClickListener(OnRedPacketDialogClickListener listener) {
        mListener = listener;
    }
}
