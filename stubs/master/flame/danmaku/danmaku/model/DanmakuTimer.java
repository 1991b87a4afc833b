// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: the play-time type
// of DrawHandler.Callback.updateTimer (this stand-in never calls it).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
