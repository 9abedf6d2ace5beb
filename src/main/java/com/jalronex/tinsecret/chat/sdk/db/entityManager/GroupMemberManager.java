/*
 * Builds the member list for one group from the groupmember table, leaving out deleted members and
 * the logged-in user. A member's own nickname is used when present; otherwise the name and avatar
 * come from the first contact row with the same user id, so a member with neither gets no display
 * name. A second cursor is reopened for each fallback lookup, and both cursors are closed at the
 * end, even after an error, in which case the members read so far are returned.
 */
package com.jalronex.tinsecret.chat.sdk.db.entityManager;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.immodel.IMGroupMember;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 群成员DB管理
 *
 */
@SuppressWarnings("unchecked")
public class GroupMemberManager {

    private static final String TAG = "GroupMemberManager";


    /***
     * 查询群全部（排除自己）
     */
    public static List<IMGroupMember> findGroupMemberByGroupIdNotSelf(long groupId) {
        Cursor cursor = null;
        Cursor contactCursor = null;
        List<IMGroupMember> imGroupMemberList = new ArrayList<>();
        try {
            cursor = DataSupport.findBySQL("select id,userid,nickname from groupmember where deleted=0 and groupid=? ",
                    String.valueOf(groupId));
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                long userId = cursor.getLong(cursor.getColumnIndex("userid"));
                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                //忽略自己
                if((AppStatusManager.userId!=null) && (AppStatusManager.userId==userId)){
                    continue;
                }
                IMGroupMember imGroupMember = new IMGroupMember();
                imGroupMember.setId(id);
                imGroupMember.setUserId(userId);
                if (StringUtil.isBlank(nickname)||StrUtil.isNull(nickname)) {
                    //查询好友
                    if (contactCursor != null && !contactCursor.isClosed()) {
                        contactCursor.close();
                    }
                    contactCursor = DataSupport.findBySQL("select name,avatar from contact where userid=? LIMIT 1 ", String.valueOf(userId));
                    if (contactCursor.moveToNext()) {
                        String name = contactCursor.getString(contactCursor.getColumnIndex("name"));
                        String avatar = contactCursor.getString(contactCursor.getColumnIndex("avatar"));
                        imGroupMember.setNickName(name);
                        imGroupMember.setAvatar(avatar);
                    }
                } else {
                    // Members who have their own nickname get no avatar from this method.
                    imGroupMember.setNickName(nickname);
                }
                imGroupMemberList.add(imGroupMember);
            }
        } catch (Exception ex) {
            Log.e(TAG, "findGroupMemberByGroupId: ", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (contactCursor != null && !contactCursor.isClosed()) {
                contactCursor.close();
            }

        }
        return imGroupMemberList;
    }

}
