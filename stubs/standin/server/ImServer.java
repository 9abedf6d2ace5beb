/*
 * Stand-in for the chat's socket servers (not reachable here): the main chat socket and the
 * lesson rooms (one namespace per room id), a socket.io server for the app's socket.io-client
 * 0.6.0 (Engine.IO 3) on netty-socketio. It logs users in, syncs their friends, groups and
 * messages from ChatStore, keeps each message sent, acknowledges it and passes it on to the
 * logged-in recipients as newMsg.
 */
package standin.server;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImServer {

    private static final String USER_ID = "userId";
    private static final int PAGE = 50;

    private final Accounts accounts;
    private final ChatStore chat;
    private final String host;
    private int port;
    private SocketIOServer server;

    public ImServer(Accounts accounts, ChatStore chat, String host) {
        this.accounts = accounts;
        this.chat = chat;
        this.host = host;
    }

    /** The chat server address the clients are told (ImApi.fetchImSocketIp): host:port. */
    public String host() {
        return host + ":" + port;
    }

    public synchronized void start(int port) {
        if (server != null) {
            return;
        }
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        // Acks only where a handler sends one: a refused message must time out on the client.
        config.setAckMode(AckMode.MANUAL);
        // A new session for each connection, never one taken over from a cookie.
        config.setRandomSession(true);
        // While a client switches from polling to websocket under load, netty-socketio can hold a
        // packet (a namespace's connect answer, an ack) until the next thing written to the
        // websocket, the pong to the client's next ping. A 5 s ping keeps that wait short.
        config.setPingInterval(5000);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);
        mainSocket(server.getNamespace(""));
        for (ChatStore.Room room : chat.rooms()) {
            openRoom(room);
        }
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @SuppressWarnings("rawtypes")
    private static Map<String, Object> fields(Object data) {
        return data instanceof Map ? Json.object(data) : new LinkedHashMap<String, Object>();
    }

    private static Long loggedIn(SocketIOClient client) {
        Object id = client.get(USER_ID);
        return id instanceof Long ? (Long) id : null;
    }

    private Accounts.Account login(SocketIOClient client, Map<String, Object> data) {
        Accounts.Account account = accounts.get(Json.number(data.get("userId"), -1));
        if (account == null) {
            client.sendEvent("kickout", Json.map("type", 2));
            client.disconnect();
            return null;
        }
        client.set(USER_ID, account.id);
        client.joinRoom("user:" + account.id);
        return account;
    }

    // ---------- main chat socket ----------

    private void mainSocket(SocketIONamespace namespace) {
        namespace.addEventListener("loginReq", Object.class, (client, data, ack) -> {
            Accounts.Account account = login(client, fields(data));
            if (account != null && ack.isAckRequested()) {
                ack.sendAckData(Json.map("code", 0, "userId", account.id));
            }
        });
        namespace.addEventListener("syncFriendReq", Object.class, (client, data, ack) -> {
            Long userId = loggedIn(client);
            if (userId == null) {
                return;
            }
            List<Object> friends = new ArrayList<>();
            for (long id : friends(userId)) {
                Accounts.Account friend = accounts.get(id);
                if (friend != null) {
                    friends.add(Json.map("userId", friend.id, "name", friend.nickName));
                }
            }
            client.sendEvent("syncFriendRes", Json.map("friends", friends));
        });
        namespace.addEventListener("syncGroupReq", Object.class, (client, data, ack) -> {
            Long userId = loggedIn(client);
            if (userId == null) {
                return;
            }
            List<Object> groups = new ArrayList<>();
            for (ChatStore.Group group : chat.groupsOf(userId)) {
                groups.add(Json.map("groupId", group.groupId, "name", group.name, "groupType", group.groupType,
                        "type", group.groupType, "noDisturb", group.noDisturb.contains(userId) ? 1 : 0));
            }
            client.sendEvent("syncGroupRes", Json.map("groups", groups));
        });
        namespace.addEventListener("syncMsgReq", Object.class, (client, data, ack) -> {
            Long userId = loggedIn(client);
            if (userId == null) {
                return;
            }
            long after = Json.number(fields(data).get("syncKey"), 0);
            client.sendEvent("syncMsgRes", Json.map("msgs", chat.messagesFor(userId, after, PAGE)));
        });
        namespace.addEventListener("syncMsgConfirm", Object.class, (client, data, ack) -> {
            // Nothing to do: the server keeps every message; the client's own key says what it has.
        });
        namespace.addEventListener("sndMsg", Object.class, (client, data, ack) -> {
            Long userId = loggedIn(client);
            Map<String, Object> sent = fields(data);
            String refusal = refusal(userId, sent);
            if (refusal != null) {
                // The client counts any answer as delivered, so a refused message gets none and
                // times out as failed.
                System.out.println("standin im: message refused: " + refusal + " " + sent);
                return;
            }
            Accounts.Account sender = accounts.get(userId);
            String fromName = sent.get("fromName") == null ? sender.nickName : String.valueOf(sent.get("fromName"));
            Map<String, Object> item = chat.store(sent, fromName);
            if (ack.isAckRequested()) {
                ack.sendAckData(Json.map("localId", item.get("localId"), "syncKey", item.get("syncKey"),
                        "ts", item.get("ts")));
            }
            deliver(item);
        });
    }

    /** Why a message may not be sent, or null when it may. */
    private String refusal(Long userId, Map<String, Object> sent) {
        if (userId == null) {
            return "not logged in";
        }
        if (Json.number(sent.get("from"), -1) != userId) {
            return "from is not the logged-in user";
        }
        int cType = (int) Json.number(sent.get("cType"), ChatStore.P2P);
        long to = Json.number(sent.get("to"), -1);
        if (cType == ChatStore.P2P) {
            return accounts.get(to) == null ? "no such user " + to : null;
        }
        ChatStore.Group group = chat.group(to);
        if (group == null) {
            return "no such group " + to;
        }
        ChatStore.Member member = group.members.get(userId);
        if (member == null) {
            return "not a member of group " + to;
        }
        if (group.muted && member.memberType == 0) {
            return "group " + to + " is muted";
        }
        return null;
    }

    /** The users a user chats with: the parent and lineal users of the bindings, and P2P peers. */
    private Set<Long> friends(long userId) {
        Set<Long> set = new LinkedHashSet<>();
        Accounts.Account account = accounts.get(userId);
        if (account == null) {
            return set;
        }
        if (account.bindCode != null) {
            Accounts.Account parent = accounts.byBindCode(account.bindCode);
            if (parent != null) {
                set.add(parent.id);
            }
        }
        for (Accounts.Account other : accounts.all()) {
            if (account.discount.equals(other.bindCode)) {
                set.add(other.id);
            }
        }
        for (Map<String, Object> item : chat.messagesFor(userId, 0, Integer.MAX_VALUE)) {
            if ((int) Json.number(item.get("cType"), 0) == ChatStore.P2P) {
                long from = Json.number(item.get("from"), 0);
                set.add(from == userId ? Json.number(item.get("to"), 0) : from);
            }
        }
        set.remove(userId);
        return set;
    }

    /** Pushes a stored message to its logged-in recipients (all but the sender) as newMsg. */
    public void deliver(Map<String, Object> item) {
        SocketIOServer running = server;
        if (running == null) {
            return;
        }
        long from = Json.number(item.get("from"), 0);
        for (long userId : chat.recipients(item)) {
            if (userId == from) {
                continue;
            }
            Map<String, Object> body = new LinkedHashMap<>(item);
            body.remove("localId");
            for (SocketIOClient client : running.getNamespace("").getRoomOperations("user:" + userId).getClients()) {
                client.sendEvent("newMsg", new AckCallback<Object>(Object.class, 30) {
                    @Override
                    public void onSuccess(Object result) {
                        // The client answers with its handler's result code.
                    }
                }, Json.map("msgBody", body));
            }
        }
    }

    // ---------- lesson rooms ----------

    /** Opens the namespace "/<roomId>" for a lesson room. */
    public synchronized void openRoom(final ChatStore.Room room) {
        if (server == null) {
            return;
        }
        String name = "/" + room.roomId;
        if (server.getNamespace(name) != null) {
            return;
        }
        SocketIONamespace namespace = server.addNamespace(name);
        namespace.addEventListener("loginReq", Object.class, (client, data, ack) -> {
            Map<String, Object> fields = fields(data);
            long userId = Json.number(fields.get("userId"), -1);
            if (!room.members.contains(userId)) {
                client.sendEvent("kickout", Json.map("type", 3));
                client.disconnect();
                return;
            }
            if (login(client, fields) != null && ack.isAckRequested()) {
                ack.sendAckData(Json.map("code", 0, "roomId", room.roomId));
            }
        });
        namespace.addEventListener("syncMsgReq", Object.class, (client, data, ack) -> {
            Long userId = loggedIn(client);
            if (userId == null) {
                return;
            }
            long after = Json.number(fields(data).get("syncKey"), 0);
            List<Map<String, Object>> msgs = new ArrayList<>();
            for (Map<String, Object> item : room.messages) {
                if (Json.number(item.get("syncKey"), 0) > after && msgs.size() < PAGE) {
                    Map<String, Object> copy = new LinkedHashMap<>(item);
                    // The local id is the sender's own; others get 0.
                    if (Json.number(item.get("from"), 0) != userId) {
                        copy.put("localId", 0L);
                    }
                    msgs.add(copy);
                }
            }
            client.sendEvent("syncMsgRes", Json.map("msgs", msgs));
        });
        namespace.addEventListener("syncMsgConfirm", Object.class, (client, data, ack) -> {
        });
        namespace.addEventListener("sndMsg", Object.class, (client, data, ack) -> {
            Long userId = loggedIn(client);
            Map<String, Object> sent = fields(data);
            if (userId == null || room.closed || Json.number(sent.get("from"), -1) != userId) {
                return;
            }
            Accounts.Account sender = accounts.get(userId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("syncKey", chat.nextSyncKey());
            item.put("localId", Json.number(sent.get("localId"), 0));
            item.put("cType", ChatStore.LESSON);
            item.put("from", userId);
            item.put("fromName", sent.get("fromName") == null ? sender.nickName : String.valueOf(sent.get("fromName")));
            item.put("to", room.roomId);
            item.put("msg", sent.get("msg") == null ? "" : String.valueOf(sent.get("msg")));
            item.put("mType", (int) Json.number(sent.get("mType"), 1));
            item.put("ts", System.currentTimeMillis());
            item.put("at", 0);
            // Danmaku (mType 7) is passed on live only, never kept as history.
            if ((int) Json.number(item.get("mType"), 1) != 7) {
                room.messages.add(item);
            }
            if (ack.isAckRequested()) {
                ack.sendAckData(Json.map("localId", item.get("localId"), "syncKey", item.get("syncKey")));
            }
            for (SocketIOClient other : namespace.getAllClients()) {
                if (!other.getSessionId().equals(client.getSessionId()) && loggedIn(other) != null) {
                    Map<String, Object> flat = new LinkedHashMap<>(item);
                    flat.put("localId", 0L);
                    other.sendEvent("newMsg", flat);
                }
            }
        });
    }
}
