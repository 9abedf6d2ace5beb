// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): a view
// over which items scroll from right to left. prepare loads the parser's items and reports
// prepared(); after start, each item enters when the view's clock reaches its time, on the first
// free line (at most the context's line count for its type, lines not overlapping where asked),
// and crosses the view in 3.8 s times the scroll speed factor. An item of priority 0 that finds
// no free line is dropped; one of higher priority takes the first line anyway.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private static final long BASE_DURATION = 3800;
    private static final int DEFAULT_MAX_LINES = 5;

    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer mTimer = new DanmakuTimer();
    /** Items not yet on screen, earliest first. */
    private final List<BaseDanmaku> mPending = new ArrayList<>();
    private final List<Shown> mShown = new ArrayList<>();
    private DrawHandler.Callback mCallback;
    private DanmakuContext mConfig;
    private boolean mDrawingCacheEnabled;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused;
    private long mStartTime;
    private long mPauseStart;
    private long mPausedTotal;
    private boolean mFinishedReported = true;
    private float mLineHeight;

    /** An item on screen: the line it uses. */
    private static class Shown {
        final BaseDanmaku danmaku;
        final int line;

        Shown(BaseDanmaku danmaku, int line) {
            this.danmaku = danmaku;
            this.line = line;
        }
    }

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Kept for the caller; every item is drawn straight from its text here. */
    public void enableDanmakuDrawingCache(boolean enable) {
        // In the library this flag makes items draw from bitmap caches built off the UI thread.
        mDrawingCacheEnabled = enable;
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        // The parser runs here on the calling thread before prepare returns; the library's prepare
        // hands this work to its own draw thread and returns at once.
        IDanmakus danmakus = parser.getDanmakus();
        if (danmakus != null) {
            for (BaseDanmaku danmaku : danmakus.getItems()) {
                addPending(danmaku);
            }
        }
        mPrepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mPrepared && mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void start() {
        mStarted = true;
        mPaused = false;
        mStartTime = SystemClock.uptimeMillis();
        mPausedTotal = 0;
        postInvalidateOnAnimation();
    }

    public void pause() {
        if (mStarted && !mPaused) {
            mPaused = true;
            mPauseStart = SystemClock.uptimeMillis();
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void resume() {
        if (mPaused) {
            mPausedTotal += SystemClock.uptimeMillis() - mPauseStart;
            mPaused = false;
            postInvalidateOnAnimation();
        }
    }

    /** Milliseconds on the view's clock: 0 before start, frozen while paused. */
    public long getCurrentTime() {
        if (!mStarted) {
            return 0;
        }
        long now = mPaused ? mPauseStart : SystemClock.uptimeMillis();
        return now - mStartTime - mPausedTotal;
    }

    public DanmakuContext getConfig() {
        if (mConfig == null) {
            mConfig = DanmakuContext.create();
        }
        return mConfig;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        addPending(danmaku);
        mFinishedReported = false;
        postInvalidateOnAnimation();
    }

    public void clearDanmakusOnScreen() {
        synchronized (mShown) {
            for (Shown shown : mShown) {
                getConfig().cacheStuffer.release(shown.danmaku);
            }
            mShown.clear();
        }
        invalidate();
    }

    public void release() {
        clearDanmakusOnScreen();
        synchronized (mPending) {
            mPending.clear();
        }
        mPrepared = false;
        mStarted = false;
        mPaused = false;
    }

    private long duration() {
        return (long) (BASE_DURATION * Math.max(getConfig().scrollSpeedFactor, 0.1f));
    }

    private float positionOf(BaseDanmaku danmaku, long now) {
        float progress = (now - danmaku.getTime()) / (float) duration();
        return getWidth() - progress * (getWidth() + danmaku.paintWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStarted || mConfig == null) {
            return;
        }
        long now = getCurrentTime();
        mTimer.currMillisecond = now;
        if (mCallback != null) {
            mCallback.updateTimer(mTimer);
        }
        enterDue(now);
        synchronized (mShown) {
            Iterator<Shown> iterator = mShown.iterator();
            while (iterator.hasNext()) {
                Shown shown = iterator.next();
                BaseDanmaku danmaku = shown.danmaku;
                float left = positionOf(danmaku, now);
                if (left + danmaku.paintWidth < 0) {
                    iterator.remove();
                    mConfig.cacheStuffer.release(danmaku);
                    continue;
                }
                applyPaint(danmaku);
                float top = shown.line * (lineHeight() + mConfig.margin);
                mConfig.cacheStuffer.drawDanmaku(danmaku, canvas, left, top, mPaint);
            }
            if (mShown.isEmpty() && pendingCount() == 0 && !mFinishedReported) {
                mFinishedReported = true;
                if (mCallback != null) {
                    mCallback.drawingFinished();
                }
            }
        }
        // Frames go on while anything is on screen or waiting to come.
        if (!mPaused && (!mShown.isEmpty() || pendingCount() > 0)) {
            postInvalidateOnAnimation();
        }
    }

    private void applyPaint(BaseDanmaku danmaku) {
        mPaint.setTextSize(danmaku.textSize);
        mPaint.setColor(danmaku.textColor);
        mPaint.setAlpha(danmaku.alpha);
    }

    /** The tallest item measured so far sets the height of every line. */
    private float lineHeight() {
        return mLineHeight;
    }

    private void addPending(BaseDanmaku danmaku) {
        synchronized (mPending) {
            int index = mPending.size();
            while (index > 0 && mPending.get(index - 1).getTime() > danmaku.getTime()) {
                index--;
            }
            mPending.add(index, danmaku);
        }
    }

    private int pendingCount() {
        synchronized (mPending) {
            return mPending.size();
        }
    }

    /** Moves the items whose time has come from the pending list onto a line. */
    private void enterDue(long now) {
        while (true) {
            BaseDanmaku danmaku;
            synchronized (mPending) {
                if (mPending.isEmpty() || mPending.get(0).getTime() > now) {
                    return;
                }
                danmaku = mPending.remove(0);
            }
            mConfig.cacheStuffer.prepare(danmaku);
            applyPaint(danmaku);
            mConfig.cacheStuffer.measure(danmaku, mPaint);
            mLineHeight = Math.max(mLineHeight, danmaku.paintHeight);
            int line = freeLine(danmaku, now);
            if (line < 0) {
                mConfig.cacheStuffer.release(danmaku);
                continue;
            }
            synchronized (mShown) {
                mShown.add(new Shown(danmaku, line));
            }
            if (mCallback != null) {
                mCallback.danmakuShown(danmaku);
            }
        }
    }

    private int freeLine(BaseDanmaku danmaku, long now) {
        Integer maxLines = mConfig.maximumLines.get(danmaku.type);
        // A type with no entry gets five lines here, even if the view is too short for them; in
        // the library a type without an entry is limited only by the view's height.
        int lines = maxLines == null || maxLines <= 0 ? DEFAULT_MAX_LINES : maxLines;
        Boolean prevent = mConfig.preventOverlapping.get(danmaku.type);
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            synchronized (mShown) {
                for (Shown shown : mShown) {
                    if (shown.line != line) {
                        continue;
                    }
                    // A line is taken while its last item has not fully come in from the right.
                    float tail = positionOf(shown.danmaku, now) + shown.danmaku.paintWidth;
                    if (tail > getWidth() - (prevent != null && prevent ? mConfig.margin : 0)) {
                        free = false;
                        break;
                    }
                }
            }
            if (free) {
                return line;
            }
        }
        return danmaku.priority > 0 ? 0 : -1;
    }
}
