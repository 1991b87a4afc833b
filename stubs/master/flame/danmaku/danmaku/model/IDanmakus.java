// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: a collection of danmaku.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    int size();

    /** 最后加入的一条，空时为 null */
    BaseDanmaku last();
}
