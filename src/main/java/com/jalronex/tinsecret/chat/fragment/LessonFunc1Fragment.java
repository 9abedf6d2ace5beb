/*
 * Second page of the lesson function panel, where two rows launch picker activities for a result:
 * the picture row opens the image grid with request code 100, and the file row opens the file
 * picker with request code 888. Because the fragment itself calls startActivityForResult, the
 * results come back to this fragment's onActivityResult under those codes.
 */
package com.jalronex.tinsecret.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.filePicker.activity.FilePickerActivity;
import com.jalronex.tinsecret.chat.imagePicker.ui.ImageGridActivity;

public class LessonFunc1Fragment extends Fragment {

    LinearLayout mLlPic;
    LinearLayout mLlFile;
    /**
     * Shared by both click handlers, so it only holds the intent of the most recent launch.
     */
    Intent mIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_func_page1, container, false);
        mLlPic = (LinearLayout)view.findViewById(R.id.llPic);
        mLlPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent = new Intent(getActivity(), ImageGridActivity.class);
                // Request code 100 marks image results, and 888 marks file results.
                startActivityForResult(mIntent,100);
            }
        });
        mLlFile = (LinearLayout)view.findViewById(R.id.llFile);
        mLlFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent = new Intent(getActivity(), FilePickerActivity.class);
                startActivityForResult(mIntent,888);
            }
        });
        return view;
    }
}
