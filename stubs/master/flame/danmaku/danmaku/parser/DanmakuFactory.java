// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): makes
// empty items of a type; null for a type this stand-in cannot show.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type) {
        if (type == BaseDanmaku.TYPE_SCROLL_RL) {
            return new BaseDanmaku(type);
        }
        return null;
    }
}
