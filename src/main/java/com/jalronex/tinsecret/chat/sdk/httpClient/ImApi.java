/*
 * Builds OkHttp requests for the chat server from one shared client: get turns a key/value list
 * into query parameters, and send serializes a JSONObject built by body into a JSON request with
 * an optional accessJwt header. Most endpoints return the unstarted Call. The red-packet calls
 * start it themselves through enqueue, which decides success from the HTTP code and the status
 * field and posts the result to the main looper. getAbleToSendRedPacket instead writes its verdict
 * into StoreHelper. The static URL fields are computed once, when the class is loaded.
 */
package com.jalronex.tinsecret.chat.sdk.httpClient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.chat.sdk.observable.IMServiceMember;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat server's HTTP API. Hosts come from UrlConfig; the paths are the constants below.
 * Every answer is {status, data}. Calls returning Call are started by the caller (enqueue /
 * execute); the CallBackHandler ones answer on the main thread.
 */
public class ImApi {

    private static final String TAG = "ImApi";

    /** Chat server host, without scheme or trailing "/" (the socket and user-info requests add them). */
    public static String socketUrl = trimSlash(UrlConfig.Base_Url);
    /** Base of the chat server's API, ending with "/". */
    public static String baseUrl = UrlConfig.baseUrl("");
    /** Base of the files the chat stores (voice, video, files, avatars, stickers), ending with "/". */
    public static String sourceUrl = UrlConfig.ImgUrl;

    // H5 pages
    public static String chatProtocol = UrlConfig.baseH5("chat/protocol");
    public static String privacy = UrlConfig.baseH5("chat/privacy");
    public static String getRedPackge = UrlConfig.baseH5("chat/redPacket/record");
    /**
     * Both are joined with baseH5 on each call; the avatar path ends in "userId=" so
     * getChatAvatarH5Info appends the id straight after it.
     */
    public static final String PATH_COMPLAINT_TIPS = "chat/complaint/tips";
    public static final String PATH_AVATAR_H5_INFO = "chat/userInfo?userId=";

    // chat server paths
    public static final String PATH_SERVER_IP = "im/getServerIp/";
    /**
     * Paths have no leading "/" because url() concatenates them to baseUrl, which already ends
     * with one: baseUrl + "im/group".
     */
    public static final String PATH_FAMILY_MEMBERS = "im/users/family";
    public static final String PATH_LINEAL_USERS = "im/users/lineal";
    public static final String PATH_PARENT_USER = "im/users/parent";
    public static final String PATH_USER_INFO = "im/users/info";
    public static final String PATH_USERS_INFO = "im/users/infos";
    public static final String PATH_GROUP = "im/group";
    public static final String PATH_GROUP_NEW = "im/group/new";
    public static final String PATH_GROUP_NAME = "im/group/name";
    public static final String PATH_GROUP_ANNOUNCEMENT = "im/group/announcement";
    public static final String PATH_GROUP_NICKNAME = "im/group/nickName";
    public static final String PATH_GROUP_MUTE = "im/group/mute";
    public static final String PATH_GROUP_UNMUTE = "im/group/unmute";
    public static final String PATH_GROUP_QUIT = "im/group/quit";
    public static final String PATH_GROUP_ADD_USER = "im/group/users/add";
    public static final String PATH_GROUP_DELETE_USER = "im/group/users/delete";
    public static final String PATH_NO_DISTURB = "im/session/noDisturb";
    public static final String PATH_CANCEL_NO_DISTURB = "im/session/cancelNoDisturb";
    public static final String PATH_SENSITIVE_VERSION = "im/sensitive/version";
    public static final String PATH_SENSITIVE_WORDS = "im/sensitive/words";
    public static final String PATH_OPENED_CHAT_ROOM = "im/chatRoom/opened";
    public static final String PATH_CLOSED_CHAT_ROOM = "im/chatRoom/closed";
    public static final String PATH_CHAT_ROOM_CREATE = "im/chatRoom/create";
    public static final String PATH_CHAT_ROOM_CLOSE = "im/chatRoom/close";
    public static final String PATH_SERVICE_PLATFORM = "im/servicePlatform/all";
    public static final String PATH_SERVICE_GROUP_NEW = "im/servicePlatform/group/new";
    public static final String PATH_ELITE_MEMBERS = "im/elite/members";
    public static final String PATH_IS_ELITE = "im/elite/isElite";
    public static final String PATH_IS_FOUNDER = "im/chatRoom/isFounder";
    public static final String PATH_NOTIFICATION_SWITCH = "im/notification/switch";
    public static final String PATH_UNFAVORABLE_MSG_AUDIT = "im/msg/audit";
    public static final String PATH_OFFICIAL_EMOJI = "im/emoji/official";
    public static final String PATH_SINGLE_OFFICIAL_EMOJI = "im/emoji/official/single";
    public static final String PATH_RED_PACKET_ABLE = "im/redPacket/ableToSend";
    public static final String PATH_RED_PACKET_CHECK = "im/redPacket/checkRight";
    public static final String PATH_RED_PACKET_VALIDATE_CODE = "im/redPacket/validateCode";
    public static final String PATH_RED_PACKET_SEND = "im/redPacket/send";
    public static final String PATH_RED_PACKET_SPLIT = "im/redPacket/split";
    public static final String PATH_RED_PACKET_OPEN = "im/redPacket/open";

    /**
     * Content type of every body that send writes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client for all calls, so OkHttp's connection pool and dispatcher are shared; a request
     * may take up to 20 seconds to connect, 20 to read and 20 to write before it fails with an
     * IOException.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Bound to the main looper; enqueue posts through it so CallBackHandler methods run on the UI
     * thread, not on OkHttp's threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Answer of the callback-style calls, delivered on the main thread with the body text.
     */
    public interface CallBackHandler {
        /**
         * Receives the reply body as a String, typed as Object.
         */
        void onSuccess(Object responseObj);

        /**
         * Receives either the server's body text or, on a network error, a small JSON object with
         * a msg field built by enqueue.
         */
        void onFailure(Object responseObj);
    }

    private static String trimSlash(String host) {
        String h = host;
        int scheme = h.indexOf("://");
        if (scheme >= 0) {
            h = h.substring(scheme + 3);
        }
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }
        return h;
    }

    private static String url(String path) {
        // Plain concatenation with no check, so a path starting with "/" would give a double
        // slash.
        return baseUrl + path;
    }

    private static Call get(String path, Map<String, Object> params) {
        // HttpUrl.parse returns null for a string it cannot read as an http or https URL, and
        // newBuilder then throws.
        HttpUrl.Builder builder = HttpUrl.parse(url(path)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values go through String.valueOf, so a null value is sent as the text "null";
                // the builder percent-encodes keys and values.
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return client.newCall(new Request.Builder().url(builder.build()).get().build());
    }

    private static Call send(String method, String path, JSONObject body, String accessJwt) {
        Request.Builder builder = new Request.Builder().url(url(path))
                .method(method, RequestBody.create(JSON, body.toString()));
        // Only the red-packet calls that pass a token get this header; every other caller passes
        // null.
        if (accessJwt != null) {
            builder.header("accessJwt", accessJwt);
        }
        return client.newCall(builder.build());
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the arguments as key, value pairs; a lone trailing key is dropped because i + 1
        // must be inside the array, and a repeated key keeps its last value. The LinkedHashMap
        // keeps the query parameters in argument order.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A key that is not a String throws ClassCastException.
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static JSONObject body(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                // Lists become JSON arrays; IMServiceMember items are written as {id, name}
                // objects, any other item as is.
                if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object item : (List<?>) value) {
                        if (item instanceof IMServiceMember) {
                            JSONObject staff = new JSONObject();
                            staff.put("id", ((IMServiceMember) item).getId());
                            staff.put("name", ((IMServiceMember) item).getName());
                            array.put(staff);
                        } else {
                            array.put(item);
                        }
                    }
                    value = array;
                } else if (value instanceof BigDecimal) {
                    // toPlainString avoids exponent notation: a balance of new BigDecimal("1E+1")
                    // is sent as the string "10", not as a number.
                    value = ((BigDecimal) value).toPlainString();
                }
                // JSONObject.put with null would remove the key, so JSONObject.NULL keeps it and
                // sends null explicitly.
                object.put((String) keyValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            // On error the keys put before the failing one stay, and the partial object is still
            // sent.
            Log.e(TAG, "body: ", e);
        }
        return object;
    }

    /**
     * Runs the call and hands the body text to handler on the main thread: onSuccess when the
     * reply is 2xx with status true, onFailure otherwise.
     */
    private static void enqueue(Call call, final CallBackHandler handler) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The IOException itself is not passed on; the handler gets a fixed
                        // network-error message as JSON text.
                        handler.onFailure("{\"msg\":\"" + "网络异常" + "\"}");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // string() reads the whole body, which must happen before close; a missing body
                // becomes empty text, which then fails the JSON check below.
                final String text = responseBody == null ? "" : responseBody.string();
                if (responseBody != null) {
                    responseBody.close();
                }
                // Non-2xx replies skip parsing and go to onFailure with their text.
                boolean ok = response.isSuccessful();
                if (ok) {
                    try {
                        JSONObject object = new JSONObject(text);
                        // A reply without status counts as success; {"status":false} or text that
                        // is not a JSON object goes to onFailure.
                        ok = !object.has("status") || object.getBoolean("status");
                    } catch (Exception e) {
                        ok = false;
                    }
                }
                // Copied into a final local so the Runnable can read it.
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(text);
                        } else {
                            handler.onFailure(text);
                        }
                    }
                });
            }
        });
    }

    // ---------- urls ----------

    public static String getAvatar(String path) {
        // Null in, null out.
        if (path == null) {
            return null;
        }
        // Full URLs are returned unchanged; a relative path loses one leading "/" since sourceUrl
        // ends with "/": "/a/b.png" becomes sourceUrl + "a/b.png".
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return sourceUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getStickGif(String path) {
        // Stickers use the same resolution as avatars.
        return getAvatar(path);
    }

    public static String getChatAvatarH5Info(long userId) {
        return UrlConfig.baseH5(PATH_AVATAR_H5_INFO + userId);
    }

    public static String getComplaintTips() {
        return UrlConfig.baseH5(PATH_COMPLAINT_TIPS);
    }

    public static String getSensitiveWordsUrl(int version) {
        // The version is appended by hand, as the only query parameter.
        return url(PATH_SENSITIVE_WORDS) + "?version=" + version;
    }

    // ---------- users ----------

    public static Call fetchImSocketIp(Long userId) {
        // A null userId is sent as userId=null, because params keeps the null and get stringifies
        // it.
        return get(PATH_SERVER_IP, params("userId", userId));
    }

    public static Call getFamilyMembers(long userId, long page) {
        // page is a long here and an int in getLinealUsers; both are sent as decimal text.
        return get(PATH_FAMILY_MEMBERS, params("userId", userId, "page", page));
    }

    public static Call getLinealUsers(long userId, int page, int pageSize) {
        return get(PATH_LINEAL_USERS, params("userId", userId, "page", page, "pageSize", pageSize));
    }

    public static Call getParentUser(long userId) {
        return get(PATH_PARENT_USER, params("userId", userId));
    }

    public static Call getUserInfo(long userId) {
        return get(PATH_USER_INFO, params("userId", userId));
    }

    public static Call fetchUserInfo(List<Long> userIds) {
        // POSTs {"userIds": [...]}; body turns the list into a JSON array of numbers.
        return send("POST", PATH_USERS_INFO, body("userIds", userIds), null);
    }

    public static Call getIsElite(Long userId) {
        return get(PATH_IS_ELITE, params("userId", userId));
    }

    public static Call getIsFounder(Long userId) {
        return get(PATH_IS_FOUNDER, params("userId", userId));
    }

    public static Call getEliteMembers() {
        return get(PATH_ELITE_MEMBERS, null);
    }

    public static Call getChatNotificationSwitch(Long userId) {
        return get(PATH_NOTIFICATION_SWITCH, params("userId", userId));
    }

    public static Call putSwitchChatNotification(Long userId, boolean on) {
        return send("PUT", PATH_NOTIFICATION_SWITCH, body("userId", userId, "on", on), null);
    }

    // ---------- groups ----------

    public static Call getGroupByGroupId(long groupId) {
        return get(PATH_GROUP, params("groupId", groupId));
    }

    public static Call postNewGroup(String name, List<String> memberIds, Long userId) {
        // memberIds are Strings, so they go into the array as JSON strings, unlike the numeric ids
        // of putAddGroupUser.
        return send("POST", PATH_GROUP_NEW, body("name", name, "memberIds", memberIds, "userId", userId), null);
    }

    public static Call putModifyGroupName(long groupId, Long userId, String name) {
        return send("PUT", PATH_GROUP_NAME, body("groupId", groupId, "userId", userId, "name", name), null);
    }

    public static Call putModifyGroupAnnouncement(long groupId, Long userId, String announcement) {
        return send("PUT", PATH_GROUP_ANNOUNCEMENT, body("groupId", groupId, "userId", userId, "announcement", announcement), null);
    }

    public static Call putSetNickName(long groupId, Long userId, String nickName) {
        return send("PUT", PATH_GROUP_NICKNAME, body("groupId", groupId, "userId", userId, "nickName", nickName), null);
    }

    public static Call putMuteGroup(long groupId, Long userId) {
        return send("PUT", PATH_GROUP_MUTE, body("groupId", groupId, "userId", userId), null);
    }

    public static Call putUnmuteGroup(long groupId, Long userId) {
        return send("PUT", PATH_GROUP_UNMUTE, body("groupId", groupId, "userId", userId), null);
    }

    public static Call deleteQuitGroup(long groupId, Long userId) {
        // Uses DELETE with the group and user in a JSON body rather than in the query.
        return send("DELETE", PATH_GROUP_QUIT, body("groupId", groupId, "userId", userId), null);
    }

    public static Call putAddGroupUser(long groupId, Long userId, List<Long> userIds) {
        return send("PUT", PATH_GROUP_ADD_USER, body("groupId", groupId, "userId", userId, "userIds", userIds), null);
    }

    public static Call putDeleteGroupUser(long groupId, Long userId, List<Long> userIds) {
        return send("PUT", PATH_GROUP_DELETE_USER, body("groupId", groupId, "userId", userId, "userIds", userIds), null);
    }

    public static Call putNoDisturb(Long userId, long sessionServerId, int chatType) {
        // Same body as putCancelNoDisturb; the two differ only in path.
        return send("PUT", PATH_NO_DISTURB, body("userId", userId, "sessionServerId", sessionServerId, "chatType", chatType), null);
    }

    public static Call putCancelNoDisturb(Long userId, long sessionServerId, int chatType) {
        return send("PUT", PATH_CANCEL_NO_DISTURB, body("userId", userId, "sessionServerId", sessionServerId, "chatType", chatType), null);
    }

    // ---------- messages ----------

    public static Call getSensitiveVersion() {
        return get(PATH_SENSITIVE_VERSION, null);
    }

    public static Call postSaveUnfavorableMsgAudit(long from, String fromName, long sessionServerId, long createdDateTime,
                                                   String content, int mType, int cType, long syncKey, String reason,
                                                   Long userId, String userName) {
        // Each argument becomes one JSON field of the same name; the message type and chat type go
        // out as mType and cType.
        return send("POST", PATH_UNFAVORABLE_MSG_AUDIT, body("from", from, "fromName", fromName,
                "sessionServerId", sessionServerId, "createdDateTime", createdDateTime, "content", content,
                "mType", mType, "cType", cType, "syncKey", syncKey, "reason", reason, "userId", userId,
                "userName", userName), null);
    }

    // ---------- lesson rooms ----------

    public static Call getOpenedChatRoom(Long userId) {
        return get(PATH_OPENED_CHAT_ROOM, params("userId", userId));
    }

    public static Call getClosedChatRoom(Long userId) {
        return get(PATH_CLOSED_CHAT_ROOM, params("userId", userId));
    }

    public static Call postChatRoomCreate(String name, String desc, long startDate, long endDate,
                                          List<Long> teachers, List<Long> members) {
        // Dates are sent as the long values given; teachers and members become arrays of numbers.
        return send("POST", PATH_CHAT_ROOM_CREATE, body("name", name, "desc", desc, "startDate", startDate,
                "endDate", endDate, "teachers", teachers, "members", members), null);
    }

    public static Call putChatRoomClose(long roomId) {
        return send("PUT", PATH_CHAT_ROOM_CLOSE, body("roomId", roomId), null);
    }

    // ---------- service platforms ----------

    public static Call getAllServicePlatformByUid(Long userId) {
        return get(PATH_SERVICE_PLATFORM, params("userId", userId));
    }

    public static Call postNewServiceGroup(long userId, String groupName, int serviceId, List<IMServiceMember> staffs) {
        // staffs are written as [{"id":…, "name":…}] by body().
        return send("POST", PATH_SERVICE_GROUP_NEW, body("userId", userId, "groupName", groupName,
                "serviceId", serviceId, "staffs", staffs), null);
    }

    // ---------- stickers ----------

    public static Call getAllOfficialEmoji() {
        return get(PATH_OFFICIAL_EMOJI, null);
    }

    public static Call getSingleOfficialEmoji(String categoryId) {
        // categoryId is a String here, unlike the long ids the Category table stores.
        return get(PATH_SINGLE_OFFICIAL_EMOJI, params("categoryId", categoryId));
    }

    // ---------- red packets ----------

    /**
     * Asks whether the user may send red packets and stores the answer as "ableToSendPacket"
     * ("1" yes, "0" no), which the chat "+" panel reads.
     */
    public static void getAbleToSendRedPacket(String accessJwt, final StoreHelper storeHelper) {
        // Built by hand instead of with get() so the accessJwt header can be added to a GET.
        Request.Builder builder = new Request.Builder().url(url(PATH_RED_PACKET_ABLE)).get();
        if (accessJwt != null) {
            builder.header("accessJwt", accessJwt);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the stored flag is left as it was.
                Log.e(TAG, "getAbleToSendRedPacket: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    // Any parse error, missing key or absent body lands in the catch below and
                    // also leaves the stored flag unchanged.
                    JSONObject object = new JSONObject(responseBody.string());
                    boolean able = false;
                    if (object.getBoolean("status")) {
                        JSONObject data = object.getJSONObject("data");
                        // Able only when status is true, code is "10000" and res is "1" or "true";
                        // e.g. status true with res "0" stores "0".
                        able = "10000".equals(data.getString("code"))
                                && ("1".equals(data.getString("res")) || "true".equals(data.getString("res")));
                    }
                    // Written from OkHttp's thread, not the main thread.
                    storeHelper.setString("ableToSendPacket", able ? "1" : "0");
                } catch (Exception e) {
                    Log.e(TAG, "getAbleToSendRedPacket: ", e);
                } finally {
                    if (responseBody != null) {
                        // Closed in finally so the connection is released even when parsing fails.
                        responseBody.close();
                    }
                }
            }
        });
    }

    public static void postCheckRedRight(Context context, String type, int num, BigDecimal balance, CallBackHandler handler) {
        // type, num and balance go in the body, with balance as a plain decimal string.
        enqueue(send("POST", PATH_RED_PACKET_CHECK, body("type", type, "num", num, "balance", balance), null), handler);
    }

    public static void postValidateCodeSend(Context context, String accessJwt, CallBackHandler handler) {
        // POSTs an empty JSON object "{}" with the accessJwt header.
        enqueue(send("POST", PATH_RED_PACKET_VALIDATE_CODE, body(), accessJwt), handler);
    }

    public static void postSendRedPacket(Context context, String type, String accessJwt, int count, String greetings,
                                         BigDecimal balance, String validateCode, CallBackHandler handler) {
        // The amount goes as a plain decimal string, next to count, greetings and validateCode.
        enqueue(send("POST", PATH_RED_PACKET_SEND, body("type", type, "count", count, "greetings", greetings,
                "balance", balance, "validateCode", validateCode), accessJwt), handler);
    }

    public static void postSplitRedPacket(Context context, String accessJwt, String redPacketId, CallBackHandler handler) {
        // The red packet id is sent under the key briberyId, as in postOpenRedPacket.
        enqueue(send("POST", PATH_RED_PACKET_SPLIT, body("briberyId", redPacketId), accessJwt), handler);
    }

    public static void postOpenRedPacket(Context context, String accessJwt, String redPacketId, CallBackHandler handler) {
        enqueue(send("POST", PATH_RED_PACKET_OPEN, body("briberyId", redPacketId), accessJwt), handler);
    }
}
