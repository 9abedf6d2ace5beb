// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): the
// clock of a danmaku view, in milliseconds since it started (pauses not counted).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;
}
