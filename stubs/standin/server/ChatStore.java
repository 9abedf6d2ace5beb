/*
 * Part of the local stand-in servers for the app's backend and chat (the real hosts can't be
 * reached here): what the chat keeps in memory — groups, lesson rooms, service groups and the
 * messages passed between users — shared by the chat's HTTP API (BackendServer) and its socket
 * (ImServer).
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ChatStore {

    /** cType values of the app's ChatType. */
    public static final int P2P = 1;
    public static final int GROUP = 2;
    public static final int LESSON = 3;
    public static final int SERVICE_PLATFORM = 4;

    /** groupType values the client reads: 1 official, 2 normal, 3 service platform. */
    public static final int GROUP_OFFICIAL = 1;
    public static final int GROUP_NORMAL = 2;
    public static final int GROUP_SERVICE = 3;

    public static class Member {
        public long userId;
        public String nickName;
        /** 0 member, 1 owner, 2 admin. */
        public int memberType;
    }

    public static class Group {
        public long groupId;
        public String name;
        public int groupType = GROUP_NORMAL;
        public long ownerId;
        public String announcement;
        public String avatar;
        public boolean muted;
        public Integer platformId;
        public final Map<Long, Member> members = new ConcurrentHashMap<>();
        public final Set<Long> noDisturb = ConcurrentHashMap.newKeySet();
    }

    public static class Room {
        public long roomId;
        public String name;
        public String desc;
        public Long startDate;
        public Long endDate;
        public String announcement;
        public boolean closed;
        public final Set<Long> teachers = ConcurrentHashMap.newKeySet();
        public final Set<Long> members = ConcurrentHashMap.newKeySet();
        public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    }

    private final AtomicLong nextSyncKey = new AtomicLong(1);
    private final AtomicLong nextGroupId = new AtomicLong(50001);
    private final AtomicLong nextRoomId = new AtomicLong(70001);
    private final Map<Long, Group> groups = new ConcurrentHashMap<>();
    private final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    /** P2P sessions muted per user (user id -> peer ids). */
    private final Map<Long, Set<Long>> noDisturbPeers = new ConcurrentHashMap<>();

    public long nextSyncKey() {
        return nextSyncKey.getAndIncrement();
    }

    public Group newGroup(String name, long ownerId, int groupType) {
        Group group = new Group();
        group.groupId = nextGroupId.getAndIncrement();
        group.name = name;
        group.ownerId = ownerId;
        group.groupType = groupType;
        groups.put(group.groupId, group);
        return group;
    }

    public Group group(long groupId) {
        return groups.get(groupId);
    }

    public List<Group> groupsOf(long userId) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(userId)) {
                list.add(group);
            }
        }
        return list;
    }

    public Room newRoom() {
        Room room = new Room();
        room.roomId = nextRoomId.getAndIncrement();
        rooms.put(room.roomId, room);
        return room;
    }

    public Room room(long roomId) {
        return rooms.get(roomId);
    }

    public List<Room> rooms() {
        return new ArrayList<>(rooms.values());
    }

    public Set<Long> noDisturbPeers(long userId) {
        Set<Long> set = noDisturbPeers.get(userId);
        if (set == null) {
            set = ConcurrentHashMap.newKeySet();
            Set<Long> before = noDisturbPeers.putIfAbsent(userId, set);
            if (before != null) {
                set = before;
            }
        }
        return set;
    }

    /**
     * Keeps a message sent by a user (the sndMsg fields) with a new syncKey and the time; returns
     * the stored item in the shape the client syncs.
     */
    public Map<String, Object> store(Map<String, Object> sent, String fromName) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("syncKey", nextSyncKey());
        item.put("localId", Json.number(sent.get("localId"), 0));
        item.put("cType", (int) Json.number(sent.get("cType"), P2P));
        item.put("from", Json.number(sent.get("from"), 0));
        item.put("fromName", fromName);
        item.put("to", Json.number(sent.get("to"), 0));
        item.put("msg", sent.get("msg") == null ? "" : String.valueOf(sent.get("msg")));
        item.put("mType", (int) Json.number(sent.get("mType"), 1));
        item.put("ts", System.currentTimeMillis());
        Object at = sent.get("at");
        if (at instanceof List && !((List<?>) at).isEmpty()) {
            item.put("at", Json.number(((List<?>) at).get(0), 0));
        } else if (at != null && !(at instanceof List)) {
            item.put("at", Json.number(at, 0));
        }
        messages.add(item);
        return item;
    }

    /** Keeps a notice (mType 5) of the server in a group, from the user who made the change. */
    public Map<String, Object> notice(Group group, long from, String fromName, Map<String, Object> notice) {
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("cType", group.groupType == GROUP_SERVICE ? SERVICE_PLATFORM : GROUP);
        sent.put("from", from);
        sent.put("to", group.groupId);
        sent.put("msg", Json.write(notice));
        sent.put("mType", 5);
        return store(sent, fromName);
    }

    /** The users a stored message goes to. */
    public List<Long> recipients(Map<String, Object> item) {
        List<Long> list = new ArrayList<>();
        int cType = (int) Json.number(item.get("cType"), P2P);
        long from = Json.number(item.get("from"), 0);
        long to = Json.number(item.get("to"), 0);
        if (cType == P2P) {
            list.add(to);
            if (from != to) {
                list.add(from);
            }
        } else {
            Group group = groups.get(to);
            if (group != null) {
                list.addAll(group.members.keySet());
            }
        }
        return list;
    }

    /** The messages a user may read with a syncKey above the given one, oldest first, at most limit. */
    public List<Map<String, Object>> messagesFor(long userId, long afterSyncKey, int limit) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : messages) {
            if (Json.number(item.get("syncKey"), 0) <= afterSyncKey) {
                continue;
            }
            if (recipients(item).contains(userId)) {
                Map<String, Object> copy = new LinkedHashMap<>(item);
                if (Json.number(item.get("from"), 0) != userId) {
                    copy.remove("localId");
                }
                list.add(copy);
                if (list.size() >= limit) {
                    break;
                }
            }
        }
        return list;
    }

    public Map<String, Object> message(long syncKey) {
        for (Map<String, Object> item : messages) {
            if (Json.number(item.get("syncKey"), 0) == syncKey) {
                return item;
            }
        }
        return null;
    }
}
