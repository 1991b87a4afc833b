/*
 * Gives the danmaku engine a parser whose parse always returns a new, empty Danmakus collection.
 */
package com.meldetor.danmu.app.module.room.adapter;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class AppDanmakuParser extends BaseDanmakuParser {
    @Override
    protected Danmakus parse() {
        return new Danmakus();
    }
}
