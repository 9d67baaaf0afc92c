/*
 * Application class that only runs AlsanexApp's own startup.
 */
package com.alsanex.kyokushin;

import com.alsanex.AlsanexApp;

public class KyokushinApp extends AlsanexApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
