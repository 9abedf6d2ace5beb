/*
 * Chat attachment page with picture, camera, file and red packet actions for one chat session.
 * create stores the session id and chat type as arguments. onCreateView wires the click listeners,
 * reads the arguments, then decides whether the red packet entry is visible. Each action starts an
 * activity for a result, with a request code from ChatActivity. The camera first goes through
 * PermissionsManager, whose callback depends on onRequestPermissionsResult forwarding the grant
 * results.
 */
package com.jalronex.tinsecret.chat.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.activity.ChatCameraActivity;
import com.jalronex.tinsecret.chat.activity.RPRedPacketActivity;
import com.jalronex.tinsecret.chat.filePicker.activity.FilePickerActivity;
import com.jalronex.tinsecret.chat.imagePicker.ui.ImageGridActivity;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.jalronex.tinsecret.chat.sdk.ChatHelper;
import com.jalronex.tinsecret.chat.sdk.ChatType;

public class Func1Fragment extends Fragment{

    LinearLayout llRedPackage;
    private long sessionServerId;
    private int chatType;

    LinearLayout mLlPic;
    LinearLayout mLlCamera;
    LinearLayout mLlFile;
    private View view;
    Intent mIntent;

    /**
     * These keys must match the ones read in parseData.
     */
    public static Func1Fragment create(long sessionServerId, int chatType) {
        Func1Fragment fragment = new Func1Fragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionServerId", sessionServerId);
        bundle.putInt("chatType", chatType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_func_page1, container, false);
        // initView must come first, because initData uses llRedPackage. parseData must run before
        // initData, which reads sessionServerId and chatType.
        initView();
        parseData();
        initData();
        ChatHelper.getInstance().setImagePicker();
        return view;
    }

    private void initView() {
        mLlPic = (LinearLayout)view.findViewById(R.id.llPic);
        mLlPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent = new Intent(getActivity(), ImageGridActivity.class);
                // Started from the fragment, so the result is routed through this fragment under
                // IMAGE_PICKER.
                startActivityForResult(mIntent, ChatActivity.IMAGE_PICKER);
            }
        });

        mLlCamera = (LinearLayout)view.findViewById(R.id.llCamera);
        mLlCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });

        mLlFile = (LinearLayout)view.findViewById(R.id.llFile);
        mLlFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent = new Intent(getActivity(), FilePickerActivity.class);
                startActivityForResult(mIntent, ChatActivity.FILE_PICKER);
            }
        });

        llRedPackage = (LinearLayout) view.findViewById(R.id.llRedPackage);
        llRedPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red packet screen is started through the hosting activity, with this
                // session's id and REDPACKET_PICKER.
                RPRedPacketActivity.startRedPacket(getActivity(), sessionServerId, ChatActivity.REDPACKET_PICKER);
            }
        });
    }

    private void parseData() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // Missing keys read as 0. A session id of 0 keeps the red packet entry hidden.
                sessionServerId = arguments.getLong("sessionServerId");
                chatType = arguments.getInt("chatType");
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    private void initData() {
        // 只有群组和授课才能发红包

        if (((ChatType.GROUP.getType() != chatType && ChatType.LESSON.getType() != chatType) || sessionServerId == 0)) {
            llRedPackage.setVisibility(View.GONE);
        } else {
            String ableToSendPacket = MainApplication.storeHelper.getString("ableToSendPacket");
            if (!TextUtils.isEmpty(ableToSendPacket) && "1".equals(ableToSendPacket)) {
                llRedPackage.setVisibility(View.VISIBLE);
            } else {
                llRedPackage.setVisibility(View.GONE);
            }
        }
    }

    private void requestPermissions() {

        // Audio, storage and camera are requested together. The camera screen opens only from
        // onGranted, under CAMERA_PICKER. A denial shows a toast instead.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(Func1Fragment.this, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent cameraIntent = new Intent(getActivity(), ChatCameraActivity.class);
                startActivityForResult(cameraIntent, ChatActivity.CAMERA_PICKER);
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(getActivity(), getString(R.string.open_permissions), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the grant results lets PermissionsManager call the pending action. Without it
        // the camera is never opened and no denial toast appears.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
