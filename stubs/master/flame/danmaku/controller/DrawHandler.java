// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): holds
// the Callback through which a DanmakuView reports its progress.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        /** The view has loaded the parser's items and may be started. */
        void prepared();

        /** Called on every drawn frame with the view's clock. */
        void updateTimer(DanmakuTimer timer);

        /** An item has come on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Every item added so far has crossed the screen. */
        void drawingFinished();
    }
}
