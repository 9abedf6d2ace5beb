package com.jalronex.tinsecret.chat.filePicker.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.filePicker.PickerManager;
import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the device storage and picks files to send. The choice is put in
 * PickerManager.files and the screen returns result code 888.
 */
public class FilePickerActivity extends Activity {

    public static final int RESULT_FILES = 888;

    private final List<File> entries = new ArrayList<>();
    private final List<FileEntity> chosen = new ArrayList<>();
    private File current;
    private File root;
    private TextView tvPath;
    private TextView btnOk;
    private ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(this);
        back.setText(R.string.cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.addView(back);
        tvPath = new TextView(this);
        tvPath.setPadding(pad, 0, pad, 0);
        tvPath.setSingleLine(true);
        bar.addView(tvPath, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnOk = new TextView(this);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen.isEmpty()) {
                    return;
                }
                PickerManager.getInstance().files.clear();
                PickerManager.getInstance().files.addAll(chosen);
                setResult(RESULT_FILES);
                finish();
            }
        });
        bar.addView(btnOk);
        layout.addView(bar);

        ListView listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_multiple_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                if (file.isDirectory()) {
                    view.setText(file.getName() + "/");
                    view.setCheckMarkDrawable(null);
                } else {
                    view.setText(file.getName() + "  (" + FileUtils.formateFileSize(file.length() / 1024.0) + ")");
                    view.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                    view.setChecked(isChosen(file));
                    if (isChosen(file)) {
                        view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
                    }
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    toggle(file);
                }
            }
        });

        root = Environment.getExternalStorageDirectory();
        if (root == null || !root.exists()) {
            root = getFilesDir();
        }
        open(root);
    }

    private boolean isChosen(File file) {
        for (FileEntity entity : chosen) {
            if (entity.getPath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    private void toggle(File file) {
        for (FileEntity entity : chosen) {
            if (entity.getPath().equals(file.getAbsolutePath())) {
                chosen.remove(entity);
                refresh();
                return;
            }
        }
        if (chosen.size() < PickerManager.getInstance().maxCount) {
            chosen.add(new FileEntity(file.getName(), file.getAbsolutePath(), file));
        }
        refresh();
    }

    private void open(File dir) {
        current = dir;
        entries.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (!file.isHidden()) {
                    entries.add(file);
                }
            }
        }
        tvPath.setText(dir.getAbsolutePath());
        refresh();
    }

    private void refresh() {
        btnOk.setText(getString(R.string.str_file_picker_done, chosen.size(), PickerManager.getInstance().maxCount));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (current != null && root != null && !current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
