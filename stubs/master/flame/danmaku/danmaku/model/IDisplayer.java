// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: what the parser
// knows of the screen.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** 描边样式，DanmakuContext.setDanmakuStyle 的第一个值是描边宽度 */
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
