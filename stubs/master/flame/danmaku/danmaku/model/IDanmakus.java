// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): a
// collection of items, ordered by time.
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    int size();

    /** A copy of the items, earliest first. */
    List<BaseDanmaku> getItems();
}
