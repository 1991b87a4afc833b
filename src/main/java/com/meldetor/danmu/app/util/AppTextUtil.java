/*
 * Builds random keys for uploaded files.
 */
package com.meldetor.danmu.app.util;

import java.util.UUID;

public class AppTextUtil {

    /**
     * 上传文件在 OSS 上的唯一 key
     */
    public static String getFileKey() {
        // For example "icon/" followed by 32 hex characters and ".jpg".
        return "icon/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }
}
