/*
 * Shows the signed-in user's profile page, with the name and UID taken from AppStatusManager and
 * two rows that open the new-message notice and general settings screens. The avatar is looked up
 * in the local contact table on a background pool, and the view is updated on the UI thread with
 * either a network image or the default header. initData and initListener use the views found in
 * initView, so they depend on it having run first.
 */
package com.jalronex.tinsecret.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.activity.ChatGeneralActivity;
import com.jalronex.tinsecret.chat.activity.ChatNewMsgNoticeActivity;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeChatFragment extends BaseFragment {
    private static final String TAG = "MeChatFragment";

    private TextView tvUserName;
    private TextView tvUserId;
    private TextView oivNewMsgNotice;
    private TextView oivGeneral;
    private CircleImageView imAvatar;

    @Override
    public View initView() {
        View root = View.inflate(getActivity(), R.layout.fragment_me_chat, null);
        imAvatar = (CircleImageView) root.findViewById(R.id.ivAvatar);
        tvUserName = (TextView) root.findViewById(R.id.userName);
        tvUserId = (TextView) root.findViewById(R.id.userId);
        oivNewMsgNotice = (TextView) root.findViewById(R.id.newMsgNotice);
        oivGeneral = (TextView) root.findViewById(R.id.general);
        return root;
    }

    @Override
    public void initData() {
        initMeData();
    }

    @Override
    public void initListener() {
        oivNewMsgNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChatNewMsgNoticeActivity.class));
            }
        });

        oivGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChatGeneralActivity.class));
            }
        });

    }

    //初始化数据
    private void initMeData() {
        //服务器设置的用户名
        tvUserName.setText(AppStatusManager.userName);
        //UID=userId
        tvUserId.setText(String.format("UID:%s", AppStatusManager.userId));

        // The database lookup runs on the normal thread pool to keep it off the main thread, and
        // only the view update is posted back.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                //下载自己的头像(后台)
                if (AppStatusManager.userId != null) {
                    //根据用户id从数据库contact找到用户头像
                    final String avatar = Contact.getAvatarByUserId(AppStatusManager.userId);
                    final Activity activity = getActivity();
                    // The fragment can be detached before the lookup finishes, making getActivity
                    // return null; the avatar update is then dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty avatar shows the default header; otherwise
                                    // ImApi.getAvatar turns the stored value into the source the
                                    // image loader fetches.
                                    if (!TextUtils.isEmpty(avatar)) {
                                        ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(avatar), imAvatar);
                                    } else {
                                        imAvatar.setImageResource(R.mipmap.default_header);
                                    }
                                }
                            });
                }
            }
        });

    }
}
