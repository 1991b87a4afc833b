// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app.
package master.flame.danmaku.danmaku.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /** 关闭流，忽略 null 和异常 */
    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
