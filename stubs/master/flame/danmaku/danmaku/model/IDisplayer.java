// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry here): the
// screen a parser's items are laid out for.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    float getDensity();
}
