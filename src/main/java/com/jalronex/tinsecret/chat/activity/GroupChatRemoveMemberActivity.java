/*
 * Lets the user pick members of a group to remove and returns their user ids to the calling screen
 * instead of removing them here. A non-empty group id extra is required. It also loads the group
 * record, whose owner id decides who may be picked. Members are loaded asynchronously with the
 * owner moved to the top. Tapping a selectable row toggles its user id in mWillBeRemovedAccounts
 * and updates the delete button's count. After a confirmation dialog, the ids are returned with
 * RESULT_OK under REMOVE_GROUP_MEMBER.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

public class GroupChatRemoveMemberActivity extends ChatBaseActivity implements View.OnClickListener {
    TextView tvBack;
    TextView tvChatBack;
    TextView tvBtnOk;
    EditText mEtKey;
    LQRRecyclerView mRvMember;
    private List<GroupMember> mGroupMembers = new ArrayList<>();
    private LQRAdapterForRecyclerView<GroupMember> mAdapter;
    public final static String GROUPID = "groupId";
    private String mGroupId;
    public final static String REMOVE_GROUP_MEMBER = "remove_group_member";
    /**
     * Set when the group id extra is empty; onCreate then finishes before building any views.
     */
    private boolean interrupt = false;
    private Groups mGroup;
    /**
     * Selected user ids kept as decimal strings in the order they were tapped; this list is
     * exactly what is returned to the caller.
     */
    private ArrayList<String> mWillBeRemovedAccounts = new ArrayList<>();
    /**
     * Stays false until the member query completes, so hiddenCheckBox treats the user as a
     * non-owner until then.
     */
    private boolean selfGroupOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_remove_member);
        initParam();
        if (interrupt) {
            finish();
            return;
        }
        initView();
        initData();
        initEvent();
    }

    private void initParam() {
        mGroupId = getIntent().getStringExtra(GROUPID);
        if (TextUtils.isEmpty(mGroupId)) {
            interrupt = true;
            return;
        }
        // mGroupId must be a decimal number, because Long.valueOf throws NumberFormatException
        // otherwise. initData calls getOwner on the result without a null check.
        mGroup = Groups.findByGroupId(Long.valueOf(mGroupId));

    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvChatBack = (TextView) findViewById(R.id.back_chat_text);
        tvBtnOk = (TextView) findViewById(R.id.btnOk);
        mEtKey = (EditText) findViewById(R.id.etKey);
        mRvMember = (LQRRecyclerView) findViewById(R.id.rvMember);
        tvBack.setVisibility(View.VISIBLE);
        tvChatBack.setVisibility(View.VISIBLE);
        tvBtnOk.setVisibility(View.VISIBLE);
        tvChatBack.setText(R.string.str_chat_remove_member);
        tvBtnOk.setText(R.string.str_delete);
        // Stays disabled until at least one member is selected by the row click handler.
        tvBtnOk.setEnabled(false);
    }

    private void initData() {
        GroupMember.findAsyncByGroupId(Long.valueOf(mGroupId), "userId", new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                if (t != null && !t.isEmpty()) {
                    // 将群主排列到第一个
                    mGroupMembers.clear();
                    mGroupMembers.addAll((List<GroupMember>) t);
                    // Unboxes AppStatusManager.userId, so it must be non-null whenever members are
                    // found.
                    selfGroupOwner = (mGroup.getOwner() == AppStatusManager.userId.longValue());
                    int deleteIndex = -1;
                    // Example: for t = [A, Owner, C], deleteIndex becomes 1 and mGroupMembers ends
                    // as [Owner, A, C]. The element is re-read from t because it was just removed
                    // from mGroupMembers.
                    for (int i = 0; i < t.size(); i++) {
                        GroupMember groupMember = (GroupMember) t.get(i);
                        if (mGroup.getOwner() == groupMember.getUserId()) {
                            deleteIndex = i;
                            break;
                        }
                    }
                    // 将群主的引用放到最前面
                    if (deleteIndex != -1) {
                        mGroupMembers.remove(deleteIndex);
                        mGroupMembers.add(0, (GroupMember) t.get(deleteIndex));
                    }
                    setAdapter();
                }

            }
        });

    }

    private void initEvent() {
        tvBack.setOnClickListener(this);
        tvBtnOk.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.btnOk:
                // With nothing selected, the tap does nothing and no dialog is shown.
                if (mWillBeRemovedAccounts.size() > 0) {
                    showMaterialDialog("", getString(R.string.str_confirm_delete), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Only the ids are handed back; the caller's onActivityResult must
                            // perform the actual removal.
                            intent.putStringArrayListExtra(REMOVE_GROUP_MEMBER, mWillBeRemovedAccounts);
                            GroupChatRemoveMemberActivity.this.setResult(RESULT_OK, intent);
                            GroupChatRemoveMemberActivity.this.finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMaterialDialog();
                        }
                    });

                }

                break;
        }

    }


    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new LQRAdapterForRecyclerView<GroupMember>(this, R.layout.item_contact_cv, mGroupMembers) {
                @Override
                public void convert(LQRViewHolderForRecyclerView helper, final GroupMember item, int position) {
                    helper.setText(R.id.tvName, GroupMember.getNickName(item.getGroupId(), item.getUserId()));
                    ImageView ivHeader = (ImageView) helper.getView(R.id.ivHeader);

                    String avatar = Contact.getAvatarByUserId(item.getUserId());
                    if (!TextUtils.isEmpty(avatar)) {
                        String avater = ImApi.getAvatar(avatar);
                        ImageLoaderManager.LoadAvatarNetImage(avater, ivHeader);
                    } else {
                        ivHeader.setImageResource(R.mipmap.default_header);
                    }

                    final CheckBox cb = helper.getView(R.id.cb);
                    // Views are recycled, so the check state is rebuilt from the selection list on
                    // each bind rather than kept in the view.
                    cb.setChecked(mWillBeRemovedAccounts.contains(String.valueOf(item.getUserId())));
                    if (hiddenCheckBox(item.getUserId(), item.getMemberType())) {
                        cb.setVisibility(View.GONE);
                    } else {
                        cb.setVisibility(View.VISIBLE);
                    }
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same rule that hides the box also blocks the tap, so a hidden
                            // row can never be added to the selection.
                            if (hiddenCheckBox(item.getUserId(), item.getMemberType())) {
                                return;
                            }
                            if (cb.isChecked()) {
                                cb.setChecked(false);
                                mWillBeRemovedAccounts.remove(String.valueOf(item.getUserId()));
                            } else {
                                cb.setChecked(true);
                                mWillBeRemovedAccounts.add(String.valueOf(item.getUserId()));
                            }
                            tvBtnOk.setEnabled(!mWillBeRemovedAccounts.isEmpty());
                            // The label shows the count in parentheses; for example, with 3 ids
                            // selected it reads as the str_delete text followed by "(3)", and with
                            // none the bare text.
                            tvBtnOk.setText(getString(R.string.str_delete) + (mWillBeRemovedAccounts.size() > 0 ? "(" + mWillBeRemovedAccounts.size() + ")" : ""));
                        }
                    });
                }
            };

            mRvMember.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the row must not be selectable. The current user is never selectable.
     * Normal members are always selectable. Any other member type is selectable only when the
     * current user owns the group. For example, a non-owner viewing a non-normal member gets true,
     * while the owner viewing the same member gets false.
     */
    private boolean hiddenCheckBox(long userId, int memberType) {
        if (AppStatusManager.userId != null && AppStatusManager.userId.longValue() == userId) {
            return true;
        }
        // 该群成员不是群主，所以可以显示选择框
        if (memberType == GroupMember.MemberType.NORMAL.getType()) {
            return false;
        }
        // 非群主不能删除有级别的成员
        if (!selfGroupOwner) {
            return true;
        }
        return false;

    }


}
