// Stand-in for the UMeng share SDK's work queue switch (not served by Maven Central): answers go
// to a worker thread when set, else to the main looper.
package com.umeng.socialize.common;

public class QueuedWork {
    public static boolean isUseThreadPool = true;
}
