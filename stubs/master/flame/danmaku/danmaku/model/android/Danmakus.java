// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): a
// time-ordered list of items.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> mItems = new ArrayList<>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        int index = mItems.size();
        while (index > 0 && mItems.get(index - 1).getTime() > item.getTime()) {
            index--;
        }
        mItems.add(index, item);
        return true;
    }

    @Override
    public synchronized int size() {
        return mItems.size();
    }

    @Override
    public synchronized List<BaseDanmaku> getItems() {
        return new ArrayList<>(mItems);
    }
}
