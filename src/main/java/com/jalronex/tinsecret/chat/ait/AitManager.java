/*
 * Tracks @-mentions in a chat input through TextWatcher callbacks, and edits the input only
 * through an AitTextChangeListener. beforeTextChanged snapshots the text and, for a one-character
 * delete inside a known mention, records that mention's span; afterTextChanged then asks the
 * listener to remove it. onTextChanged keeps currentText and curPos and starts the picker activity
 * for a typed "@", whose result must be passed on to onActivityResult. ignoreTextChange stays true
 * while the manager's own edits go through the listener, so those edits are not taken as typing.
 */
package com.jalronex.tinsecret.chat.ait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import com.jalronex.tinsecret.chat.activity.AitContactSelectActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the chat input for @-mentions. Typing "@" opens the member picker; the chosen member is
 * written in as "@name ". Deleting into a mention removes it whole. getAitTeamMember() gives the
 * ids still mentioned ("-1" = everyone).
 */
public class AitManager implements TextWatcher {

    private final Context context;
    private final Class<?> pickerClass;
    /**
     * Passed to the picker as SESSION_SERVER_ID so that it can list the members of this chat.
     */
    private final long sessionServerId;
    private final Integer chatType;
    private final boolean robot;

    /** userId -> shown name of the members mentioned. */
    private final Map<String, String> aitMembers = new LinkedHashMap<>();
    private AitTextChangeListener listener;
    /**
     * Text as it was just before the current edit; beforeTextChanged searches it for mentions.
     */
    private String textBefore = "";
    private String currentText = "";
    /**
     * Cursor offset just after the last edit; inserted mentions go here.
     */
    private int curPos;
    /**
     * True while the manager's own edits run through the listener, so that the watcher callbacks
     * those edits cause neither open the picker nor plan a mention removal.
     */
    private boolean ignoreTextChange = false;
    /**
     * Start of the mention to remove in afterTextChanged; -1 means none is pending, and
     * deleteLength is only read when this is 0 or more.
     */
    private int deleteStart = -1;
    private int deleteLength = 0;

    public AitManager(Context context, Class<?> pickerClass, long sessionServerId, Integer chatType, boolean robot) {
        this.context = context;
        this.pickerClass = pickerClass;
        this.sessionServerId = sessionServerId;
        this.chatType = chatType;
        this.robot = robot;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    public List<String> getAitTeamMember() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> entry : aitMembers.entrySet()) {
            if (currentText.contains("@" + entry.getValue() + " ")) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /**
     * Clears the mentions and the cached text, for example once a message has gone out, so old
     * names are not matched against new text.
     */
    public void reset() {
        aitMembers.clear();
        ignoreTextChange = false;
        curPos = 0;
        textBefore = "";
        currentText = "";
    }

    /**
     * Mention the member whose avatar was long-pressed, at the cursor.
     */
    public void onAvatarLongClickInsertAt(String userId, String userName) {
        insertAitMember(userId, userName, curPos, true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AitContactSelectActivity.REQ_AIT_CONTACT_SELECT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String userId = data.getStringExtra(AitContactSelectActivity.TAG_USERID);
        String userName = data.getStringExtra(AitContactSelectActivity.TAG_USERNAME);
        // The "@" is already typed; the name goes right after it.
        insertAitMember(userId, userName, curPos, false);
    }

    /**
     * Nothing happens without a listener, because the manager cannot write into the input. Putting
     * an id again overwrites its name.
     */
    private void insertAitMember(String userId, String userName, int start, boolean needAt) {
        if (userId == null || userName == null || listener == null) {
            return;
        }
        aitMembers.put(userId, userName);
        String content = (needAt ? "@" : "") + userName + " ";
        // Clamped to [0, text length], so a stale curPos cannot point past the end of the text.
        // Example: text "hi @" with curPos 4 and picked name Ann inserts "Ann " at 4 and leaves
        // curPos at 8.
        int position = Math.max(0, Math.min(start, currentText.length()));
        // The listener edits the input, which calls the watcher again; with the flag set, the "@"
        // in content does not reopen the picker.
        ignoreTextChange = true;
        listener.onTextAdd(content, position, content.length());
        ignoreTextChange = false;
        curPos = position + content.length();
    }

    /**
     * Only an Activity context can start the picker for a result, so any other context opens
     * nothing. A null chatType is sent as 0.
     */
    private void startPicker() {
        Intent intent = new Intent(context, pickerClass);
        intent.putExtra(AitContactSelectActivity.SESSION_SERVER_ID, sessionServerId);
        intent.putExtra(AitContactSelectActivity.CHAT_TYPE, chatType == null ? 0 : chatType.intValue());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, AitContactSelectActivity.REQ_AIT_CONTACT_SELECT);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Taken before the early return, so the snapshot is current even for edits the manager
        // ignores.
        textBefore = s.toString();
        deleteStart = -1;
        // Only a single character removed with nothing typed in its place (backspace, or the
        // panel's delete key) can start a whole-mention removal; pastes and selection deletes are
        // left alone.
        if (ignoreTextChange || count != 1 || after != 0) {
            return;
        }
        // One character removed: find the mention it belongs to.
        for (String name : aitMembers.values()) {
            String segment = "@" + name + " ";
            int from = 0;
            int index;
            // Checks each occurrence of the segment, since the same name can appear more than
            // once. Example: in "hi @Ann x" the segment "@Ann " starts at 3 with length 5, so
            // deleting the char at 6 records start 3, length 5.
            while ((index = textBefore.indexOf(segment, from)) >= 0) {
                if (start >= index && start < index + segment.length()) {
                    deleteStart = index;
                    deleteLength = segment.length();
                    return;
                }
                from = index + segment.length();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentText = s.toString();
        // Updated even for ignored edits; insertAitMember and afterTextChanged then set their own
        // value.
        curPos = start + count;
        if (ignoreTextChange) {
            return;
        }
        // Only a single "@" typed with nothing replaced opens the picker; an "@" arriving in a
        // paste does not.
        if (count == 1 && before == 0 && s.charAt(start) == '@') {
            startPicker();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The span is removed here rather than in beforeTextChanged because the one-character
        // delete has to finish first.
        currentText = s.toString();
        if (ignoreTextChange || deleteStart < 0 || listener == null) {
            return;
        }
        int start = deleteStart;
        int length = deleteLength;
        // Cleared before the listener call, so a watcher callback caused by the listener's own
        // edit cannot run the removal a second time.
        deleteStart = -1;
        ignoreTextChange = true;
        listener.onTextDelete(start, length);
        ignoreTextChange = false;
        curPos = start;
    }
}
