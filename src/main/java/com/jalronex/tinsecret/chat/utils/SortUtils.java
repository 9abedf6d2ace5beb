/*
 * Orders lists of contacts, group members, sessions, lessons, service platforms, sticker
 * categories and sticker packages in place. The pinyin sorters share one scheme: a String sort on
 * getPinyin, then the entries whose pinyin is exactly "#" are moved to the end. Lessons sort by
 * start date and room id in either direction, and the other id-based sorters sort ascending by id.
 * sortGroupMembers does not sort at all; it only lifts owners and then admins to the front.
 */
package com.jalronex.tinsecret.chat.utils;

import com.jalronex.tinsecret.chat.sdk.db.immodel.IMContact;
import com.jalronex.tinsecret.chat.sdk.db.immodel.IMGroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMCategory;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;
import com.jalronex.tinsecret.chat.sdk.observable.IMLesson;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatform;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtils {

    /**
     * Every element needs a non-null pinyin, or the comparison throws. Collections.sort is stable,
     * so entries with equal pinyin keep their earlier order.
     */
    public static void sortContacts(List<Contact> contacts) {
        //先排序
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.getPinyin().compareTo(rhs.getPinyin());
            }
        });

        //最后好友列表中把#号开头的好友移到最后面
        List<Contact> tempList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            // Only a pinyin equal to "#" matches, not one that merely starts with it. Because '#'
            // sorts before letters, those entries first land at the front: pinyin b, #, a sorts to
            // #, a, b and then becomes a, b, #.
            if (contacts.get(i).getPinyin().equals("#")) {
                tempList.add(contacts.get(i));
            }
        }
        if (tempList.size() != 0) {
            // removeAll and then appending keeps the "#" entries in their sorted order. removeAll
            // drops every element equal to one in tempList, so it depends on the element's equals.
            contacts.removeAll(tempList);
            contacts.addAll(contacts.size(), tempList);
        }
    }

    /**
     * Same steps as sortContacts, applied to IMContact.
     */
    public static void sortIMContacts(List<IMContact> contacts) {
        //先排序
        Collections.sort(contacts, new Comparator<IMContact>() {
            @Override
            public int compare(IMContact lhs, IMContact rhs) {
                return lhs.getPinyin().compareTo(rhs.getPinyin());
            }
        });

        //最后好友列表中把#号开头的好友移到最后面
        List<IMContact> tempList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getPinyin().equals("#")) {
                tempList.add(contacts.get(i));
            }
        }
        if (tempList.size() != 0) {
            contacts.removeAll(tempList);
            contacts.addAll(contacts.size(), tempList);
        }
    }

    /**
     * Same steps as sortContacts, applied to group members.
     */
    public static void sortIMGroupMember(List<IMGroupMember> members) {
        //先排序
        Collections.sort(members, new Comparator<IMGroupMember>() {
            @Override
            public int compare(IMGroupMember lhs, IMGroupMember rhs) {
                return lhs.getPinyin().compareTo(rhs.getPinyin());
            }
        });

        //最后好友列表中把#号开头的好友移到最后面
        List<IMGroupMember> tempList = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getPinyin().equals("#")) {
                tempList.add(members.get(i));
            }
        }
        if (tempList.size() != 0) {
            members.removeAll(tempList);
            members.addAll(members.size(), tempList);
        }
    }

    /**
     * Same steps as sortContacts, applied to sessions.
     */
    public static void sortIMSession(List<IMSession> sessions) {
        //先排序
        Collections.sort(sessions, new Comparator<IMSession>() {
            @Override
            public int compare(IMSession lhs, IMSession rhs) {
                return lhs.getPinyin().compareTo(rhs.getPinyin());
            }
        });
        //最后好友列表中把#号开头的好友移到最后面
        List<IMSession> tempList = new ArrayList<>();
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getPinyin().equals("#")) {
                tempList.add(sessions.get(i));
            }
        }
        if (tempList.size() != 0) {
            sessions.removeAll(tempList);
            sessions.addAll(sessions.size(), tempList);
        }
    }

    /**
     * 排序历史课程
     *
     * @param rooms
     * @param isDesc true:降序排序；false:升序排序
     */
    public static void sortIMLesson(List<IMLesson> rooms, final boolean isDesc) {
        // If both lessons have a start date, they are compared by date, and ties fall to room id
        // in the same direction. A lesson without a start date sorts after one that has it, and if
        // both dates are null, only room ids are compared. For example,
        // descending with equal dates puts room 5 before room 3.
        Collections.sort(rooms, new Comparator<IMLesson>() {
            @Override
            public int compare(IMLesson lhs, IMLesson rhs) {
                if (lhs.getStartDate() != null && rhs.getStartDate() != null) {
                    if (isDesc) {
                        int desc = rhs.getStartDate().compareTo(lhs.getStartDate());
                        if (desc == 0) {
                            if (lhs.getRoomId() > rhs.getRoomId()) {
                                desc = -1;
                            } else if (lhs.getRoomId() < rhs.getRoomId()) {
                                desc = 1;
                            }
                        }
                        return desc;
                    } else {
                        // Ascending with equal dates puts the smaller room id first, so room 3
                        // comes before room 5.
                        int asc = lhs.getStartDate().compareTo(rhs.getStartDate());
                        if (asc == 0) {
                            if (lhs.getRoomId() < rhs.getRoomId()) {
                                asc = -1;
                            } else if (lhs.getRoomId() != rhs.getRoomId()) {
                                asc = 1;
                            }
                        }
                        return asc;
                    }
                } else if (lhs.getStartDate() != null || rhs.getStartDate() != null) {
                    return lhs.getStartDate() != null ? -1 : 1;
                } else {
                    if (isDesc) {
                        if (lhs.getRoomId() > rhs.getRoomId()) {
                            return -1;
                        } else if (lhs.getRoomId() == rhs.getRoomId()) {
                            return 0;
                        }
                        return 1;
                    } else {
                        if (lhs.getRoomId() < rhs.getRoomId()) {
                            return -1;
                        } else if (lhs.getRoomId() == rhs.getRoomId()) {
                            return 0;
                        }
                        return 1;
                    }
                }
            }
        });
    }

    /**
     * Ids are compared as long values with a null id counted as 0, so the ids 5, null, 2 become
     * null, 2, 5. Entries with equal ids keep their earlier order.
     */
    public static void sortIMService(List<IMServicePlatform> rns) {
        //先排序
        Collections.sort(rns, new Comparator<IMServicePlatform>() {
            @Override
            public int compare(IMServicePlatform lhs, IMServicePlatform rhs) {
                long signLhs = lhs.getId() == null ? 0 : lhs.getId();
                long siginRhs = rhs.getId() == null ? 0 : rhs.getId();
                return (signLhs < siginRhs) ? -1 : ((signLhs == siginRhs) ? 0 : 1);
            }
        });
    }

    /**
     * Ranks by role only: owners first, then admins, then everyone else, each group in its earlier
     * relative order.
     */
    public static void sortGroupMembers(List<GroupMember> members) {
        if (members.isEmpty()) {
            return;
        }
        //qun zhu
        List<GroupMember> owner = new ArrayList<>();
        // guan li yuan
        List<GroupMember> admins = new ArrayList<>();
        for (GroupMember member : members) {
            if (member.getMemberType() == GroupMember.MemberType.OWNER.getType()) {
                owner.add(member);
            } else if (member.getMemberType() == GroupMember.MemberType.ADMIN.getType()) {
                admins.add(member);
            }
        }

        if (!admins.isEmpty()) {
            members.removeAll(admins);
            // Admins go to the front first, and the owners are inserted ahead of them afterwards.
            // So m1, a1, o1, a2 becomes a1, a2, m1, o1 and then o1, a1, a2, m1.
            members.addAll(0, admins);
        }

        // This step must run after the admin step; swapping the two would put admins ahead of the
        // owner.
        if (!owner.isEmpty()) {
            members.removeAll(owner);
            members.addAll(0, owner);
        }
    }

    public static void sortIMCategory(List<IMCategory> categories) {
        Collections.sort(categories, new Comparator<IMCategory>() {
            @Override
            public int compare(IMCategory lhs, IMCategory rhs) {
                long signLhs = lhs.getId();
                long siginRhs = rhs.getId();
                // Comparing with < and == avoids the overflow that subtracting two long ids could
                // produce.
                return (signLhs < siginRhs) ? -1 : ((signLhs == siginRhs) ? 0 : 1);
            }
        });
    }

    public static void sortIMSticker(List<IMSticker> packages) {
        Collections.sort(packages, new Comparator<IMSticker>() {
            @Override
            public int compare(IMSticker lhs, IMSticker rhs) {
                long signLhs = lhs.getId();
                long siginRhs = rhs.getId();
                // Same ascending id order as sortIMCategory.
                return (signLhs < siginRhs) ? -1 : ((signLhs == siginRhs) ? 0 : 1);
            }
        });
    }
}
