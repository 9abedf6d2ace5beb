/*
 * Handles the notice that a message was withdrawn for a rule violation. The syncKey identifies the
 * withdrawn message: toJson writes it with the type code, and parseJson reads it back, defaulting
 * to 0. executeNotice marks the matching stored message with the violation revert type, then flags
 * the notice message itself as deleted.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgRevertType;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import org.json.JSONObject;

public class ViolationRevertNotice extends NoticeAttachment {

    private long syncKey;

    public ViolationRevertNotice() {

    }

    public long getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(long syncKey) {
        this.syncKey = syncKey;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.ViolationRevert.getType());

            jsonObject.put("syncKey", syncKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static ViolationRevertNotice parseJson(String content) {
        ViolationRevertNotice notice = new ViolationRevertNotice();
        try {
            // If content is not valid JSON, the type is left unset. If syncKey cannot be read as a
            // long, the type is set and syncKey stays 0.
            JSONObject jsonObject = new JSONObject(content);

            notice.setType(NoticeType.ViolationRevert);
            notice.setSyncKey(jsonObject.has("syncKey") ? jsonObject.getLong("syncKey") : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String displayNoticeMsg() {
        String displayMsg = UIUtils.getString(R.string.chat_violation_revert);

        StringBuffer name = new StringBuffer();

        return String.format(displayMsg, name.toString());
    }

    @Override
    public void executeNotice(Message noticeMsg) {
        // If no stored message has this sync key, only the notice is marked deleted.
        Message updateMsg = Message.findBySyncKey(syncKey);
        if (updateMsg != null) {
            //消息设置为违规撤回状态
            updateMsg.setRevertType(IMMsgRevertType.VIOLATION.getType());
            updateMsg.update(updateMsg.getId());
        }

        //将通知消息标记为删除
        noticeMsg.setDeleted(true);
        noticeMsg.update(noticeMsg.getId());
    }
}
