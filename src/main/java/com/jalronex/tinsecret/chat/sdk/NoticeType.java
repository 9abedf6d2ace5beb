package com.jalronex.tinsecret.chat.sdk;

/**
 * Codes are ordinal minus one: Unknown is -1 and ModifyGroupName is 0 while its ordinal is 1.
 * Match on getType, not ordinal().
 */
public enum NoticeType {
     Unknown(-1)  //未知
    , ModifyGroupName(0) //群名称修改 = 0;
    , ModifyGroupNickName(1) //群匿名称修改 = 1;
    , ModifyGroupAnnouncement(2) //群公告修改 = 2;
    , MuteAll(3) //全体禁言 = 3;
    , Mute(4) //禁言 = 4;
    , UnMuteAll(5) //取消全体禁言 = 5;
    , UnMute(6) //取消禁言 = 6;
    , AddMember(7) //成员加入群 = 7;
    , DelMember(8) //删除一批成员 = 8;
    , ChangeMemberRole(9) //成员类型修改 = 9;
    , MemberQuit(10) //退出群 = 10;
    , ChangeMaster(11) //群主变更 = 11;
    , DismissGroup(12) //群解散 = 12;
    , ViolationRevert(13) //违规撤回 = 13;
    , RedPacketACK(14); //领取红包 = 14;


     private int type;

    NoticeType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
