/*
 * Shows the current user's open lesson chat rooms in a recycler view that has a fixed header row.
 * Each time the fragment resumes, getRemoteLesson requests the rooms over HTTP and parses the JSON
 * on the callback thread into sorted IMLesson objects. It then posts them to the UI thread, which
 * refills mRecentLessonList and calls setAdapter. setAdapter builds the adapter and attaches the
 * header from initHeaderView on its first call and only refreshes it afterwards, so initView must
 * have run before the first response arrives. Tapping a row opens that lesson's chat, and tapping
 * the header opens LessonClosedInfoActivity.
 */
package com.jalronex.tinsecret.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.activity.ChatMainActivity;
import com.jalronex.tinsecret.chat.activity.LessonChatActivity;
import com.jalronex.tinsecret.chat.activity.LessonClosedInfoActivity;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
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

public class LessonChatFragment extends BaseFragment {
    /**
     * Log tag made of the fully qualified class name followed by "TAG"; used when parsing the room
     * response fails.
     */
    public static final String TAG = LessonChatFragment.class.getName() + "TAG";
    LQRRecyclerView mCvMessage;

    private LQRAdapterForRecyclerView<IMLesson> mAdapter;
    private View mHeaderView;
    /**
     * The adapter is constructed with this exact list instance, so the list is only changed in
     * place with clear and addAll, never reassigned; a new list object would leave the adapter
     * showing the old one.
     */
    private List<IMLesson> mRecentLessonList = new ArrayList<>();

    LinearLayout mllLesson;

    /**
     * Set in onAttach by casting the context, so any host other than ChatMainActivity throws
     * ClassCastException there; used to post parsed results to the UI thread.
     */
    ChatMainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ChatMainActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a lesson or another screen refreshes the
        // list.
        getRemoteLesson();
    }

    @Override
    public View initView() {
        View inflate = View.inflate(getActivity(), R.layout.fragment_lesson_chat, null);
        mCvMessage = (LQRRecyclerView)inflate.findViewById(R.id.cvGroup);

        // The header is only built here; setAdapter attaches it when it creates the adapter.
        initHeaderView();
        return inflate;
    }

    private void initHeaderView() {
        mHeaderView = View.inflate(getActivity(), R.layout.header_lesson_rv, null);
        mllLesson= (LinearLayout) mHeaderView.findViewById(R.id.llLesson);
        mllLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), LessonClosedInfoActivity.class));
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void init() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecentLessonList != null && !mRecentLessonList.isEmpty()) {
            mRecentLessonList.clear();
        }
    }

    /**
     * The first call creates the adapter over mRecentLessonList and adds the header; later calls
     * reuse it and notify it that the shared list changed.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<IMLesson>(getActivity(), R.layout.item_lesson_rv, mRecentLessonList) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, final IMLesson item, int position) {
                    ImageView ivHeader = (ImageView) helper.getView(R.id.ivHeader);
                    ivHeader.setVisibility(View.VISIBLE);
                    ivHeader.setImageResource(R.mipmap.lesson_default_header);

                    // A null start date gives empty text; otherwise the Long is read as epoch
                    // milliseconds and formatted with the MM_DD_HH_MM_SS pattern.
                    String startDate = "";
                    if (item.getStartDate() == null) {
                        startDate = "";
                    } else {
                        startDate = DateUtils.format(new Date(item.getStartDate()), DateUtils.MM_DD_HH_MM_SS.toPattern());
                    }
                    String endDate = "";
                    if (item.getEndDate() == null) {
                        endDate = "";
                    } else {
                        endDate = DateUtils.format(new Date(item.getEndDate()), DateUtils.MM_DD_HH_MM_SS.toPattern());
                    }
                    // Time text is "start~end" when both dates are present and "start" alone when
                    // only the start is present; without a start it stays empty even if an end
                    // exists.
                    StringBuffer sbTime = new StringBuffer();
                    if (!StringUtil.isBlank(startDate)) {
                        sbTime.append(startDate);
                        if (!StringUtil.isBlank(endDate)) {
                            sbTime.append("~");
                            sbTime.append(endDate);
                        }
                    }

                    helper.setText(R.id.tvName, item.getName())
                            .setText(R.id.tvDesc, item.getDesc())
                            .setText(R.id.tvTime, sbTime.toString())
                    ;

                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A role of "1" passes true as the last argument; any other role,
                            // including the empty string, passes false.
                            LessonChatActivity.startLesson(LessonChatFragment.this.getContext(), item.getRoomId(),
                                    item.getName(), item.getAnnouncement(), "1".equals(item.getRole()) );
                        }
                    });

                }
            };

            // The header is added only when the adapter is created, so repeated refreshes do not
            // stack extra headers.
            mAdapter.addHeaderView(mHeaderView);
            // The header-and-footer wrapper is what the view gets; setting mAdapter directly would
            // not show the header.
            mCvMessage.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        } else {
            mCvMessage.setAdapter(mAdapter.getHeaderAndFooterAdapter());
            mAdapter.notifyDataSetChanged();
        }
    }

    public void getRemoteLesson(){
        // With no user id there is no request, and the list keeps whatever it showed before.
        if (AppStatusManager.userId == null) return;
        ImApi.getOpenedChatRoom(AppStatusManager.userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed; the displayed list is left unchanged.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                try {
                    String bodyStr = body.string();
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    // The list is updated only when status is true and data.code is "10000"; a
                    // missing code becomes "" and the response is ignored.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        String dataCode = "";
                        if (data.has("code")) {
                            dataCode = data.getString("code");
                        }else {
                            dataCode = "";
                        }

                        if ("10000".equals(dataCode)) {
                            final List<IMLesson> lesTmp = new ArrayList<>();


                            JSONArray arrRes = data.getJSONArray("res");
                            for (int i = 0;i < arrRes.length();i++) {
                                JSONObject obj = arrRes.getJSONObject(i);

                                // getLong and getString throw when a key is absent, so a room
                                // missing any of these fields aborts the whole parse into the
                                // catch block, and no list update happens.
                                long roomI = obj.getLong("roomId");

                                String nam = (StrUtil.isNull(obj.getString("name"))?"":obj.getString("name"));
                                String dsc = (StrUtil.isNull(obj.getString("desc"))?"":obj.getString("desc"));
                                // When StrUtil.isNull reports the field's string form as null, the
                                // date is stored as null, and the row then renders it as empty
                                // text.
                                Long stax = StrUtil.isNull(obj.getString("startDate")) ? null : obj.getLong("startDate");
                                Long enax = StrUtil.isNull(obj.getString("endDate")) ? null : obj.getLong("endDate");
                                String roe = (StrUtil.isNull(obj.getString("role"))?"":obj.getString("role"));
                                String anc = (StrUtil.isNull(obj.getString("announcement"))?"":obj.getString("announcement"));

                                IMLesson les =new IMLesson();
                                les.setRoomId(roomI);
                                les.setName(nam);
                                les.setDesc(dsc);
                                les.setAnnouncement(anc);
                                les.setStartDate(stax);
                                les.setEndDate(enax);
                                les.setRole(roe);

                                lesTmp.add(les);
                            }

                            // The list is sorted on the background thread before it is posted, so
                            // the UI thread only copies it in.
                            SortUtils.sortIMLesson(lesTmp, false);
                            //Only the original thread that created a view hierarchy can touch its views.
                            //此时只能跑去主线程
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing and refilling run together on the UI thread, so the
                                    // adapter never sees a half-built list from the network
                                    // thread.
                                    mRecentLessonList.clear();
                                    mRecentLessonList.addAll(lesTmp);
                                    setAdapter();
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    // Any parse failure is logged, and the previous list stays on screen.
                    Log.e(TAG,"getOpenedChatRoom: ",e);
                }finally {
                    // The body is closed in finally, so the response is released whether parsing
                    // succeeded or threw.
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }
}
