/*
 * Holds one shared instance with three jobs: setting up the shared ImagePicker for sending
 * messages or for picking a background, opening a conversation from text parameters, and opening a
 * lesson room after finding it among the user's open rooms. enterChat parses its text, runs
 * ChatTask.enterChatTask and starts ChatActivity. enterChatRoom sends an asynchronous request and
 * starts LessonChatActivity from the response callback. Bad numbers in the arguments are logged
 * and nothing opens.
 */
package com.jalronex.tinsecret.chat.sdk;

import android.content.Context;
import android.util.Log;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.activity.LessonChatActivity;
import com.jalronex.tinsecret.chat.imagePicker.ImagePicker;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.service.ChatTask;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry points into the chat screens from web pages and app screens, and the image picker set-up
 * of the chat screens.
 */
public class ChatHelper {

    private static final String TAG = "ChatHelper";

    /** Pictures and videos the chat "+" panel may pick at once. */
    public static final int IMAGE_SELECT_LIMIT = 9;

    private static final ChatHelper ourInstance = new ChatHelper();

    public static ChatHelper getInstance() {
        return ourInstance;
    }

    private ChatHelper() {
    }

    /**
     * Picker for messages: several pictures or videos.
     */
    public void setImagePicker() {
        // The picker is a shared instance, so these settings stay until another setter changes
        // them; call this before opening it for messages.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(IMAGE_SELECT_LIMIT);
        imagePicker.setShowVideo(true);
    }

    /**
     * Picker for the chat background: one picture.
     */
    public void setBackgroundImagePicker() {
        // Overrides the message settings on the same shared picker, so setImagePicker has to run
        // again before picking for messages.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(1);
        imagePicker.setShowVideo(false);
    }

    /**
     * Opens a conversation. All values come as text from a web page; memberCount and
     * showAnnouncement ("1" = show) may be blank.
     */
    public void enterChat(Context context, String chatType, String chatId, String chatName, String memberCount, String showAnnouncement) {
        try {
            // Type and id are both required; if either is missing it returns without a word.
            if (StrUtil.isNull(chatType) || StrUtil.isNull(chatId)) {
                return;
            }
            // Surrounding spaces are trimmed, so " 2 " parses to 2; non-numeric text throws, is
            // caught below and nothing opens.
            int cType = Integer.parseInt(chatType.trim());
            long sessionServerId = Long.parseLong(chatId.trim());
            // A blank memberCount means 0.
            int count = StrUtil.isNull(memberCount) ? 0 : Integer.parseInt(memberCount.trim());
            String name = StrUtil.init(chatName);
            new ChatTask().enterChatTask(sessionServerId, cType, name);
            // Only the exact string "1" shows the announcement; null, "0" or anything else leave
            // it off.
            ChatActivity.startChat(context, sessionServerId, cType, name, count, "1".equals(showAnnouncement));
        } catch (Exception e) {
            Log.e(TAG, "enterChat: ", e);
        }
    }

    /**
     * Opens a lesson room. The room's name, announcement and the user's role come from the user's
     * open rooms; with checkAuth "1" a room the user is not in is refused.
     */
    public void enterChatRoom(final Context context, final String roomId, String uid, final String checkAuth) {
        try {
            if (StrUtil.isNull(roomId) || StrUtil.isNull(uid)) {
                return;
            }
            final long id = Long.parseLong(roomId.trim());
            // uid is parsed here as well; a bad value throws before any request and is caught by
            // the outer catch.
            ImApi.getOpenedChatRoom(Long.valueOf(uid.trim())).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "enterChatRoom: ", e);
                    UIUtils.showToast(context, UIUtils.getString(R.string.str_chat_room_enter_fail));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    String name = "";
                    String announcement = null;
                    boolean isManager = false;
                    boolean found = false;
                    // Bad JSON or a missing field lands in the catch, leaving found false and the
                    // defaults above.
                    try {
                        JSONObject object = new JSONObject(body.string());
                        // Only a true status with data code "10000" counts as a room list; any
                        // other answer leaves found false.
                        if (object.getBoolean("status")) {
                            JSONObject data = object.getJSONObject("data");
                            if ("10000".equals(data.getString("code"))) {
                                JSONArray rooms = data.getJSONArray("res");
                                for (int i = 0; i < rooms.length(); i++) {
                                    JSONObject room = rooms.getJSONObject(i);
                                    // The first room whose id matches is used.
                                    if (room.getLong("roomId") == id) {
                                        found = true;
                                        // A null name becomes empty, announcement stays null when
                                        // absent, and role "1" marks the user as manager.
                                        name = StrUtil.isNull(room.getString("name")) ? "" : room.getString("name");
                                        announcement = room.isNull("announcement") ? null : room.getString("announcement");
                                        isManager = "1".equals(room.getString("role"));
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "enterChatRoom: ", e);
                    } finally {
                        // The body is closed on every path, parse errors included.
                        if (body != null) {
                            body.close();
                        }
                    }
                    // Without checkAuth "1" a room that was not found still opens, with an empty
                    // name, no announcement and no manager rights.
                    if (!found && "1".equals(checkAuth)) {
                        UIUtils.showToast(context, UIUtils.getString(R.string.str_chat_room_no_auth));
                        return;
                    }
                    LessonChatActivity.startLesson(context, id, name, announcement, isManager);
                }
            });
        } catch (Exception e) {
            // Catches a roomId or uid that is not a number, before any request is sent.
            Log.e(TAG, "enterChatRoom: ", e);
        }
    }
}
