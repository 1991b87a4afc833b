// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: one danmaku,
// carrying the message id and author the app attaches to it.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** 从右向左滚动 */
    public static final int TYPE_SCROLL_RL = 1;
    /** 顶部固定 */
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public int priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    /** 由 CacheStuffer.measure 算出的宽高（含 padding） */
    public float paintWidth;
    public float paintHeight;

    private final int type;
    private long time;
    private long msgId;
    private String userId;
    private String userName;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** 出现时间（弹幕视图的播放时间，毫秒） */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
