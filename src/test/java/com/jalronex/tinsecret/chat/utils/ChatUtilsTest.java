/*
 * Checks the chat helper classes one at a time with small fixed inputs: contact and group-member
 * sorting, message time labels, MIME type lookup by file name, random danmaku values, the
 * countdown timer run on Robolectric's main looper, and the avatar download into the cache and an
 * image view. The contact and member helpers build bare model objects holding only the fields set
 * here. Only the avatar test registers and logs in a user through the shared test base.
 */
package com.jalronex.tinsecret.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's helpers: sorting of contacts and members, message time labels, MIME types of file
 * names, danmaku colours and sizes, the countdown, and the avatar download.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatUtilsTest extends ChatTestBase {

    @Test
    public void contactsSortByPinyinWithOthersLast() {
        // Chinese names sort by their pinyin among the Latin ones, so 阿三 (a) comes before Bob and
        // 王五 (w) after it, while the name starting with a digit goes last.
        List<Contact> contacts = new ArrayList<>(Arrays.asList(contact("王五"), contact("123"), contact("阿三"), contact("Bob")));
        SortUtils.sortContacts(contacts);
        List<String> names = new ArrayList<>();
        for (Contact c : contacts) {
            names.add(c.getName());
        }
        assertEquals(Arrays.asList("阿三", "Bob", "王五", "123"), names);
    }

    @Test
    public void groupMembersPutTheOwnerFirstThenAdmins() {
        GroupMember a = member(1, GroupMember.MemberType.NORMAL);
        GroupMember b = member(2, GroupMember.MemberType.ADMIN);
        GroupMember c = member(3, GroupMember.MemberType.NORMAL);
        GroupMember d = member(4, GroupMember.MemberType.OWNER);
        // Given in unsorted order; the expected result is the owner, then the admin, then the
        // normal members keeping their input order, 1 before 3.
        List<GroupMember> members = new ArrayList<>(Arrays.asList(a, b, c, d));
        SortUtils.sortGroupMembers(members);
        assertEquals(Arrays.asList(d, b, a, c), members);
    }

    @Test
    public void messageTimesShowTheClockTodayAndTheDateInOtherYears() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        // Only hour and minute are changed, so the time stays on today and is shown as clock time
        // alone; a time in 2019 gets the full date instead.
        today.set(Calendar.MINUTE, 5);
        assertEquals("00:05", TimeUtils.getMsgFormatTime(today.getTimeInMillis()));
        Calendar longAgo = Calendar.getInstance();
        longAgo.set(2019, Calendar.MARCH, 8, 14, 30);
        assertEquals("2019年3月8日 14:30", TimeUtils.getMsgFormatTime(longAgo.getTimeInMillis()));
        // Timestamp 0 gives an empty label rather than a 1970 date.
        assertEquals("", TimeUtils.getMsgFormatTime(0));
    }

    @Test
    public void mimeTypeComesFromTheLastExtension() {
        // Only the last extension counts, so a name with .v2 before .pdf still maps to PDF; a name
        // without a dot gets the generic octet-stream type.
        assertEquals("application/pdf", MimeTypeUtils.getMimeType("周报.v2.pdf"));
        assertEquals("application/octet-stream", MimeTypeUtils.getMimeType("README"));
    }

    @Test
    public void danmakuTakesListedColoursAndBoundedSpeedsAndSizes() {
        // Random values are sampled 200 times to test their bounds: colours must come from the
        // colors array but never be COLOR0, speeds must fall in [0, 800), and sizes must be whole
        // numbers in [20, 29].
        for (int i = 0; i < 200; i++) {
            int color = DanmakuUtils.getRandomColors();
            assertTrue(Integer.toHexString(color), color != DanmakuUtils.COLOR0 && Arrays.stream(DanmakuUtils.colors).anyMatch(x -> x == color));
            int speed = DanmakuUtils.getRandomSpeed();
            assertTrue(speed >= 0 && speed < 800);
            float size = DanmakuUtils.getRandomTextSize();
            assertTrue(size >= 20 && size <= 29 && size == (int) size);
        }
    }

    @Test
    public void countdownTicksThenFinishes() {
        final List<Long> ticks = new ArrayList<>();
        final List<Boolean> finished = new ArrayList<>();
        // Three seconds at one-second intervals, with each tick recorded as whole seconds
        // remaining.
        new TimerCountDown(3000, 1000) {
            @Override
            protected void tickCallBack(long millisUntilFinished) {
                ticks.add(millisUntilFinished / 1000);
            }

            @Override
            public void finishCallBack() {
                finished.add(true);
            }
        }.start();
        // Idling the main looper for 4 s, past the 3 s total, runs the scheduled ticks and the
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Only a lower bound of two ticks and a falling sequence are required, not exact tick
        // values; the finish must fire exactly once.
        assertTrue(ticks.toString(), ticks.size() >= 2 && ticks.get(0) > ticks.get(ticks.size() - 1));
        assertEquals(Arrays.asList(true), finished);
    }

    @Test
    public void avatarIsDownloadedOnceAndShown() throws Exception {
        long[] a = register("A");
        login(a[0], "A");
        // A row's avatar, on screen.
        final ImageView view = new ImageView(app);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // No avatar is cached for id 42 yet, so the call below has to download it.
        assertTrue(!FileDownloadUtils.isExistsAvator(42));

        FileDownloadUtils.downloadAvatar("avatar/official.png", 42, view);

        // The download completes asynchronously, so the test polls until the view shows a drawable
        // and then expects the file cached under id 42.
        waitFor(() -> view.getDrawable() != null);
        assertTrue(FileDownloadUtils.isExistsAvator(42));
    }

    private static Contact contact(String name) {
        Contact contact = new Contact();
        contact.setName(name);
        return contact;
    }

    private static GroupMember member(long userId, GroupMember.MemberType type) {
        GroupMember member = new GroupMember();
        // Id and user id are set to the same value, and the member type is stored as its numeric
        // code.
        member.setId(userId);
        member.setUserId(userId);
        member.setMemberType(type.getType());
        return member;
    }
}
