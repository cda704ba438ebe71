// Stand-in for the hybrid-app host's statistics helper: each PointTime report (sent to the ad
// platform by the host) prints one line "report <method> <args...>".
package io.dcloud.common.util;

import android.content.Context;

import java.util.Map;

public final class TestUtil {

    private TestUtil() {
    }

    public static final class PointTime {

        private PointTime() {
        }

        /** An error of an ad request: adpid, code, message, ad type (f, df, r, fs, i). */
        public static void pre(String adpid, String code, String message, String adType) {
            print("pre", adpid, code, message, adType);
        }

        /** An ad event (show 40, click 41 ...) of one provider slot. */
        public static void commitTid(Context context, String appid, String tid, String adid, int type,
                                     String appKey, String adpid, String dcloudAdpid, Map<String, ?> ext) {
            print("commitTid", appid, tid, adid, type, appKey, adpid, dcloudAdpid, ext);
        }

        /** The fill ratio of one request (the providers' answers in data). */
        public static void commitRatio(Context context, String appid, String adid, int tid, String adpid,
                                       Map<String, ?> data) {
            print("commitRatio", appid, adid, tid, adpid, data);
        }

        private static void print(String method, Object... args) {
            StringBuilder line = new StringBuilder("report ").append(method);
            for (Object arg : args) {
                line.append(' ').append(arg);
            }
            System.out.println(line);
        }
    }
}
