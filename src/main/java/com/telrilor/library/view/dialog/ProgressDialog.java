/*
 * DialogFragment that shows a loading layout with an optional message read from its arguments.
 * Creating it through getInstance keeps the message in the arguments, so it survives fragment
 * recreation. onCreate makes it non-cancelable and onCreateDialog also blocks taps outside. show
 * ignores repeated calls while the fragment is added or a show is pending; onAttach clears the
 * pending flag.
 */
package com.telrilor.library.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilor.library.R;

/**
 * 加载中对话框（圆形进度 + 提示文字），点击外部不关闭
 */
public class ProgressDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    /**
     * True from a show call until the next onAttach, covering the gap where the show transaction
     * is committed but isAdded is still false.
     */
    private boolean mShowRequested;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Once attached, isAdded takes over the duplicate check, so after dismissal the same
        // instance can be shown again.
        mShowRequested = false;
    }

    public static ProgressDialog getInstance(String message) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogProgress);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_dialog_progress, container, false);
        TextView messageView = view.findViewById(R.id.tv_progress_message);
        // A missing or empty message hides the text view, leaving only the progress indicator.
        String message = getArguments() == null ? null : getArguments().getString(KEY_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 已添加或等待添加时不重复显示
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded() || mShowRequested) {
            return;
        }
        super.show(manager, tag);
        mShowRequested = true;
    }
}
