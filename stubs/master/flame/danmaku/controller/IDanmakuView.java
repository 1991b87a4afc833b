// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: the view type and its click listener.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {

    interface OnDanmakuClickListener {
        /** 点中的弹幕 */
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        /** 点在没有弹幕的地方 */
        boolean onViewClick(IDanmakuView view);
    }
}
