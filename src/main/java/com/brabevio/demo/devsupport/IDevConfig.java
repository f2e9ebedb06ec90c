/*
 * The app implements this and passes it to DevHelper.init, which calls both methods.
 */
package com.brabevio.demo.devsupport;

import android.app.Fragment;

/** What the dev tools ask of the app: open a tool's fragment, write a log line. */
public interface IDevConfig {
    void openFragment(Class<? extends Fragment> fragment);

    void log(String message);
}
