/*
 * Collects a new lesson's title, description, teachers, members and start and end times, then asks
 * the server to create it. onCreate builds the time picker, finds the views, and registers this
 * activity as their click handler. The picker returns times to the two time fields. Teacher and
 * member IDs come back from ChatContactSelectActivity through onActivityResult and are stored as
 * string lists. Each change calls setBtnSaveEnable, which enables Save only when all six inputs
 * are filled. Save checks the inputs again, converts the times to epoch milliseconds and the IDs
 * to Longs, asks for confirmation, posts ImApi.postChatRoomCreate, and closes the screen on code
 * "10000".
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.pickView.builder.TimePickerBuilder;
import com.jalronex.tinsecret.chat.pickView.listener.OnTimeSelectChangeListener;
import com.jalronex.tinsecret.chat.pickView.listener.OnTimeSelectListener;
import com.jalronex.tinsecret.chat.pickView.view.TimePickerView;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.utils.DateUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.KeyBoardUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LessonCreateActivity extends ChatBaseActivity implements View.OnClickListener{

    public final static String TAG = LessonCreateActivity.class.getName() + "TAG";

    TextView tvBack;
    TextView backChatText;
    TextView btnOk;
    TextView btnSave;

    EditText etTitle;
    EditText etDesc;

    TextView tvTeacher;
    TextView tvTeacherCount;
    ImageView ivTeacher;

    TextView tvJoinMember;
    TextView tvMemberCount;
    ImageView ivJoinMember;

    TextView tvStartTime;
    TextView tvEndTime;

    private TimePickerView pvTime;

    /**
     * Selected teacher IDs as strings; toLongArray turns them into Longs when saving. teacherNames
     * holds the matching display names, and the two member lists follow the same pattern.
     */
    private ArrayList<String> teachers = new ArrayList<>();
    private ArrayList<String> teacherNames = new ArrayList<>();
    private ArrayList<String> joinMembers = new ArrayList<>();
    private ArrayList<String> joinMemberNames = new ArrayList<>();

    /**
     * Request codes that tell onActivityResult whether the teacher or the member selection is
     * returning.
     */
    public static final int REQ_ADD_TEACHER = 19999;
    public static final int REQ_ADD_JOINMEMBER = 29999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_create);
        // initTimePicker can run before the views are found because its callback reads them only
        // when a time is picked. initListener must follow initView, since it dereferences the
        // views initView assigns.
        initTimePicker();
        initToolBar();
        initView();
        initListener();
    }

    private void initToolBar() {
        tvBack = findViewById(R.id.tvBack);
        backChatText = findViewById(R.id.back_chat_text);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setVisibility(View.GONE);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setVisibility(View.VISIBLE);
        // Save starts disabled; only setBtnSaveEnable turns it on once every input is present.
        btnSave.setEnabled(false);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backChatText.setText(R.string.str_lesson_create);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final String name = etTitle.getText().toString();
                    final String desc = etDesc.getText().toString();
                    // A non-numeric ID makes toLongArray throw; the outer catch only logs it, so
                    // the click does nothing.
                    final List<Long> teacherList = toLongArray(teachers);
                    final List<Long> memberList = toLongArray(joinMembers);

                    // The picker writes these fields with the YYYY_MM_DD_HH_MM pattern; ":00" is
                    // appended before parsing with YYYY_MM_DD_HH_MM_SS. Zero marks an unset time
                    // and fails the > 0 test below.
                    String startTime = tvStartTime.getText().toString();
                    String endTime = tvEndTime.getText().toString();
                    long startDate = 0;
                    long endDate = 0;
                    if (!TextUtils.isEmpty(startTime)) {
                        startDate = DateUtils.parseDate(startTime + ":00", DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern()).getTime();
                    }

                    if (!TextUtils.isEmpty(endTime)) {
                        endDate = DateUtils.parseDate(endTime + ":00", DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern()).getTime();
                    }

                    // Repeats the Save-enable rules, but checks the parsed timestamps instead of
                    // the raw text; if any rule fails, the click returns silently without a
                    // dialog.
                    if (!StrUtil.isTrimEmpty(name) && !StrUtil.isTrimEmpty(desc) && !teacherList.isEmpty()
                            && !memberList.isEmpty() && startDate > 0 && endDate > 0) {

                        // Copied into final locals so the anonymous confirm listener can capture
                        // them.
                        final long finalStartDate = startDate;
                        final long finalEndDate = endDate;
                        showMaterialDialog("", getString(R.string.str_create_lesson_tips),
                                getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideMaterialDialog();
                                // The waiting dialog is shown before the request is enqueued and
                                // is hidden first in both callbacks, so it closes on every
                                // outcome.
                                showWaitingDialog(getString(R.string.str_create_lesson_waiting));
                                try {
                                    Call call = ImApi.postChatRoomCreate(name, desc, finalStartDate, finalEndDate, teacherList, memberList);
                                    call.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // On a network failure the form stays open with its
                                            // inputs, so the user can press Save again.
                                            hideWaitingDialog();
                                            UIUtils.showToast(getBaseContext(), getString(R.string.str_create_lesson_failure));
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            hideWaitingDialog();
                                            final ResponseBody body = response.body();
                                            try {
                                                final String str = body.string();
                                                JSONObject json = new JSONObject(str);
                                                // status true with code "10000" closes the screen;
                                                // status true with any other code only drops the
                                                // waiting dialog; status false shows the failure
                                                // toast; parse errors are only logged.
                                                if (json.getBoolean("status")) {
                                                    JSONObject imRoomData = json.getJSONObject("data");
                                                    // has() avoids a JSONException when the code is
                                                    // absent; that case gets the empty string and counts
                                                    // as not created.
                                                    String code = imRoomData.has("code") ? imRoomData.getString("code") : "";
                                                    if ("10000".equals(code)) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    UIUtils.showToast(getBaseContext(), getString(R.string.str_create_lesson_failure));
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, "onResponse: ", e);
                                            } finally {
                                                if (body != null) {
                                                    body.close();
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Catches errors raised while the request is built or
                                    // enqueued, before any callback exists.
                                    Log.e(TAG, "onClick: ", e);
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideMaterialDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }

            }
        });
    }

    private void initListener() {
        etTitle.setOnClickListener(this);
        etDesc.setOnClickListener(this);
        ivTeacher.setOnClickListener(this);
        ivJoinMember.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
    }

    private void initView() {
        etTitle = findViewById(R.id.etTitle);
        etDesc = findViewById(R.id.etDesc);
        tvTeacher = findViewById(R.id.tvTeacher);
        tvTeacherCount = findViewById(R.id.tvTeacherCount);
        ivTeacher = findViewById(R.id.ivTeacher);
        tvJoinMember = findViewById(R.id.tvJoinMember);
        tvMemberCount = findViewById(R.id.tvMemberCount);
        ivJoinMember = findViewById(R.id.ivJoinMember);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvEndTime = findViewById(R.id.tvEndTime);

        // Re-checks Save on every edit to the title or description; pickers and contact results
        // call setBtnSaveEnable from their own callbacks.
        TextWatcher saveWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnSaveEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etTitle.addTextChangedListener(saveWatcher);
        etDesc.addTextChangedListener(saveWatcher);
    }

    @Override
    public void onClick(View v) {
        // The clicked field is passed to show, so onTimeSelect can use v.getId() to decide which
        // field receives the picked time.
        if (v.getId() == R.id.tvStartTime && pvTime != null) {
            pvTime.show(v);
            // Hides the keyboard so it does not cover the picker.
            clearFocus();
        }

        if (v.getId() == R.id.tvEndTime && pvTime != null) {
            pvTime.show(v);
            clearFocus();
        }

        // The current selection goes in as preselected IDs and names. The other group's IDs are
        // sent under "add_lesson_contacts", the same key the result uses for the chosen IDs.
        if (v.getId() == R.id.ivTeacher) {
            clearFocus();
            Intent intent = new Intent(this, ChatContactSelectActivity.class);
            intent.putStringArrayListExtra("add_lesson_selected_contacts", teachers);
            intent.putStringArrayListExtra("add_lesson_selected_contacts_name", teacherNames);
            intent.putStringArrayListExtra("add_lesson_contacts", joinMembers);
            startActivityForResult(intent, REQ_ADD_TEACHER);
        } else if (v.getId() == R.id.ivJoinMember) {
            clearFocus();
            Intent intent = new Intent(this, ChatContactSelectActivity.class);
            intent.putStringArrayListExtra("add_lesson_selected_contacts", joinMembers);
            intent.putStringArrayListExtra("add_lesson_selected_contacts_name", joinMemberNames);
            intent.putStringArrayListExtra("add_lesson_contacts", teachers);
            startActivityForResult(intent, REQ_ADD_JOINMEMBER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_ADD_TEACHER:
                if (resultCode == Activity.RESULT_OK){
                    try {
                        //讲师列表
                        final ArrayList<String> teacherList = data.getStringArrayListExtra("add_lesson_contacts");
                        // If data or an extra is missing, the resulting exception is only logged
                        // and the count and name views are not updated.
                        teachers = new ArrayList<>();
                        for (String item : teacherList) {
                            teachers.add(item);
                        }

                        //生成讲师人数字符串
                        String displayFormat = getString(R.string.str_member_count);
                        if (teachers.isEmpty()) {
                            tvTeacherCount.setText("");
                        } else {
                            // The count is passed as a string into str_member_count; for example,
                            // three selected teachers give "3".
                            tvTeacherCount.setText(String.format(displayFormat, String.valueOf(teachers.size())));
                        }

                        //讲师名字字符串
                        teacherNames = data.getStringArrayListExtra("add_lesson_contacts_name");
                        // getDisplay joins names with commas, e.g. ["a","b"] becomes "a,b".
                        // StrUtil.shortName then receives the joined text with the limit 18.
                        String teacherStr = getDisplay(teacherNames);
                        tvTeacher.setText(StrUtil.shortName(teacherStr, 18));

                        // A new selection may complete or empty a required input, so Save is
                        // re-evaluated.
                        setBtnSaveEnable();
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: ", e);
                    }
                }
                break;

            case REQ_ADD_JOINMEMBER:
                if (resultCode == Activity.RESULT_OK){
                    try {
                        //参与成员
                        final ArrayList<String> memberList = data.getStringArrayListExtra("add_lesson_contacts");
                        joinMembers = new ArrayList<>();
                        for (String item : memberList) {
                            joinMembers.add(item);
                        }

                        //生成成员人数字符串
                        String displayFormat = getString(R.string.str_member_count);
                        if (joinMembers.isEmpty()) {
                            tvMemberCount.setText("");
                        } else {
                            tvMemberCount.setText(String.format(displayFormat, String.valueOf(joinMembers.size())));
                        }

                        //参与成员名字字符串
                        joinMemberNames = data.getStringArrayListExtra("add_lesson_contacts_name");
                        String memberStr = getDisplay(joinMemberNames);
                        tvJoinMember.setText(StrUtil.shortName(memberStr, 18));

                        setBtnSaveEnable();
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: ", e);
                    }
                }
                break;
        }

        // The superclass receives every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void initTimePicker() {
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The text is formatted without seconds, which is why the save handler appends
                // ":00" before parsing.
                String dateStr = DateUtils.format(date, DateUtils.YYYY_MM_DD_HH_MM.toPattern());
                if (v.getId() == R.id.tvStartTime) {
                    tvStartTime.setText(dateStr);
                } else if (v.getId() == R.id.tvEndTime) {
                    tvEndTime.setText(dateStr);
                }

                setBtnSaveEnable();
                Log.i("pvTime", "onTimeSelect");
            }
        });

        pvTime = timePickerBuilder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .build();

        // The dialog may be null; when present, its container spans the full width at the bottom
        // and its window uses the slide animation with bottom gravity.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    /**
     * Save is enabled only when the title and description are not blank after trimming, both ID
     * lists are non-empty, and both time fields have text. Any exception is logged and leaves the
     * button unchanged.
     */
    private void setBtnSaveEnable() {
        try {
            String title = etTitle.getText().toString();
            String desc = etDesc.getText().toString();
            String startTime = tvStartTime.getText().toString();
            String endTime = tvEndTime.getText().toString();

            if (StrUtil.isTrimEmpty(title) || StrUtil.isTrimEmpty(desc) || teachers.isEmpty()
                    || joinMembers.isEmpty() || StrUtil.isTrimEmpty(startTime) || StrUtil.isTrimEmpty(endTime)) {
                btnSave.setEnabled(false);
            } else {
                btnSave.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "setBtnSaveEnable: ", e);
        }
    }

    /**
     * Clears focus from both fields and closes the keyboard for each, since either may hold the
     * input connection.
     */
    private void clearFocus() {
        etTitle.clearFocus();
        etDesc.clearFocus();
        KeyBoardUtils.closeKeybord(etTitle, this);
        KeyBoardUtils.closeKeybord(etDesc, this);
    }

    /**
     * Null or empty input gives "". Otherwise the names are joined with commas and no trailing
     * separator, so one name comes back unchanged.
     */
    private String getDisplay(List<String> memberNames) {
        StringBuffer sb = new StringBuffer();
        if (memberNames != null && !memberNames.isEmpty()) {
            for (int i=0; i< memberNames.size(); i++) {
                String name = memberNames.get(i);
                sb.append(name);
                if (i != memberNames.size() - 1) {
                    sb.append(",");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Keeps the input order and parses each entry with Long.valueOf. A non-numeric entry throws
     * NumberFormatException, and an empty list gives an empty list.
     */
    public List<Long> toLongArray(List<String> idList) {
        List<Long> longList = new ArrayList<>();
        for (String item : idList) {
            longList.add(Long.valueOf(item));
        }
        return longList;
    }

}
