// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): one
// item: its text, look, priority (1 always shows, 0 may be dropped when the lines are full) and
// the time on the view's clock at which it enters. textColor is RGB; alpha is kept apart.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;

    public final int type;
    public CharSequence text;
    public int padding;
    public float textSize;
    public int textColor;
    public int alpha = 255;
    public byte priority;
    /** Measured by the cache stuffer before the first drawing. */
    public float paintWidth = -1;
    public float paintHeight = -1;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
