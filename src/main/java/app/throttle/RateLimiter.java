/*
 * Throttles calls through one static timestamp shared by every caller, which records only calls
 * that are allowed through.
 */
package app.throttle;

/**
 * 类功能描述：限制操作频率，两次放行之间至少间隔指定毫秒数（默认 500 毫秒）。
 *
 */
public class RateLimiter {
    private static long lastCallTime = 0;

    public static boolean canProceed() {
        return canProceed(500);
    }

    public static boolean canProceed(long intervalMillis) {
        long currentTime = System.currentTimeMillis();
        // E.g. with 500 ms: a call at 1000 passes, at 1300 fails, at 1500 passes.
        if (currentTime - lastCallTime < intervalMillis) {
            return false;
        }
        lastCallTime = currentTime;
        return true;
    }
}
