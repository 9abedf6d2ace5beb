/*
 * Shows the current user's closed lessons as a tappable list. onCreate inflates the layout and
 * wires the back button. initData then fetches closed chat rooms for AppStatusManager.userId
 * through an enqueued HTTP call. The response callback parses each room into an IMLesson, sorts
 * the result, refills mClosedLessonList in place and posts setAdapter to the UI thread. The
 * adapter holds mClosedLessonList itself, so the field must be refilled rather than reassigned.
 * Tapping a row opens LessonClosedChatActivity for that room.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMLesson;
import com.jalronex.tinsecret.chat.sdk.utils.DateUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.utils.SortUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonClosedInfoActivity extends ChatBaseActivity {

    public final static String TAG = LessonClosedInfoActivity.class.getName() + "TAG";

    TextView tvBack;
    TextView tvChatBack;
    LQRRecyclerView mCvLesson;

    /**
     * Backing list handed to the adapter; it is only cleared and refilled, never replaced, so an
     * existing adapter keeps seeing the current rows.
     */
    private List<IMLesson> mClosedLessonList = new ArrayList<>();
    /**
     * Created on the first successful load; if no load succeeds it stays null and the RecyclerView
     * never gets an adapter.
     */
    private LQRAdapterForRecyclerView<IMLesson> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_lesson);
        // Looked up before initData starts, since setAdapter attaches the adapter to this view
        // once the response arrives.
        mCvLesson = findViewById(R.id.cvLesson);

        initToolbar();
        initData();
    }

    private void initToolbar() {
        tvBack = findViewById(R.id.tvBack);
        tvChatBack = findViewById(R.id.back_chat_text);
        tvChatBack.setText(R.string.str_chat_lesson_closed);
        tvBack.setText(R.string.str_chat_lesson);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // The call is enqueued, so it is already asynchronous; the pool thread only builds and
        // enqueues it.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                Call call = ImApi.getClosedChatRoom(AppStatusManager.userId);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the list keeps its previous contents and the user
                        // sees no message.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final ResponseBody body = response.body();
                        try {
                            final String str = body.string();
                            JSONObject json = new JSONObject(str);
                            // Rows are applied only when status is true and data.code is "10000";
                            // any other outcome leaves the list and adapter untouched.
                            if (json.getBoolean("status")) {
                                JSONObject imRoomData = json.getJSONObject("data");
                                if ("10000".equals(imRoomData.getString("code"))) {
                                    List<IMLesson> lessonList = new ArrayList<>();
                                    JSONArray roomArray = imRoomData.getJSONArray("res");
                                    for (int i = 0; i < roomArray.length(); i++) {
                                        JSONObject room = roomArray.getJSONObject(i);
                                        long roomId = room.getLong("roomId");
                                        // getString throws when a key is absent, and the catch
                                        // below then drops the whole response, so every room must
                                        // carry every key; values that StrUtil.isNull rejects
                                        // become empty strings.
                                        String name = StrUtil.isNull(room.getString("name")) ? "" : room.getString("name");
                                        String desc = StrUtil.isNull(room.getString("desc")) ? "" : room.getString("desc");
                                        // Dates stay boxed so an absent value is null; the adapter
                                        // later passes them to new Date(long), so they are read as
                                        // epoch milliseconds.
                                        Long startDate = StrUtil.isNull(room.getString("startDate")) ? null : room.getLong("startDate");
                                        Long endDate = StrUtil.isNull(room.getString("endDate")) ? null : room.getLong("endDate");
                                        String role = StrUtil.isNull(room.getString("role")) ? "" : room.getString("role");
                                        IMLesson chatLesson = new IMLesson();
                                        chatLesson.setRoomId(roomId);
                                        chatLesson.setName(name);
                                        chatLesson.setDesc(desc);
                                        chatLesson.setStartDate(startDate);
                                        chatLesson.setEndDate(endDate);
                                        chatLesson.setRole(role);
                                        lessonList.add(chatLesson);
                                    }

                                    // Sorting happens on the local list before it is copied, so
                                    // the shared list is never seen half-sorted.
                                    SortUtils.sortIMLesson(lessonList, true);

                                    mClosedLessonList.clear();
                                    mClosedLessonList.addAll(lessonList);

                                    // Adapter creation and notifyDataSetChanged touch views and
                                    // must run on the main thread, not on the HTTP callback
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setAdapter();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any parse error (bad JSON, missing key, wrong type) is only logged;
                            // because clear() comes after the parsing loop, the previously shown
                            // rows remain.
                            Log.e(TAG, "onResponse: ", e);
                        } finally {
                            // Closing in finally releases the response even when parsing throws.
                            if (body != null) {
                                body.close();
                            }
                        }
                    }
                });
            }
        });
    }

    private void setAdapter() {
        // The first successful load builds the adapter bound to mClosedLessonList; later loads
        // reattach it and refresh from the same list.
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<IMLesson>(this, R.layout.item_lesson_rv, mClosedLessonList) {

                @Override
                public void convert(LQRViewHolderForRecyclerView helper, final IMLesson item, int position) {
                    ImageView ivHeader = helper.getView(R.id.ivHeader);
                    ivHeader.setVisibility(View.VISIBLE);
                    ivHeader.setImageResource(R.mipmap.lesson_default_header);
                    helper.setText(R.id.tvName, item.getName());
                    helper.setText(R.id.tvDesc, item.getDesc());

                    // A null date yields an empty string; otherwise the epoch-millisecond value is
                    // formatted with the MM_DD_HH_MM_SS pattern.
                    String startTime = item.getStartDate() == null ? "" : DateUtils.format(new Date(item.getStartDate()), DateUtils.MM_DD_HH_MM_SS.toPattern());
                    String endTime = item.getEndDate() == null ? "" : DateUtils.format(new Date(item.getEndDate()), DateUtils.MM_DD_HH_MM_SS.toPattern());

                    // With both times the text is "start~end"; with only a start it is the start
                    // alone; without a start it is empty even if an end exists.
                    StringBuffer time = new StringBuffer();
                    if (!StringUtil.isBlank(startTime)) {
                        time.append(startTime);
                        if (!StringUtil.isBlank(endTime)) {
                            time.append("~").append(endTime);
                        }
                    }
                    helper.setText(R.id.tvTime, time.toString());

                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LessonClosedInfoActivity.this, LessonClosedChatActivity.class);
                            // The room id goes as a long under "sessionServerId", together with
                            // the LESSON chat type and the room name.
                            intent.putExtra("sessionServerId", item.getRoomId());
                            intent.putExtra("chatType", ChatType.LESSON.getType());
                            intent.putExtra("sessionName", item.getName());
                            startActivity(intent);
                        }
                    });
                }
            };
            mCvLesson.setAdapter(mAdapter);
        } else {
            mCvLesson.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
}
