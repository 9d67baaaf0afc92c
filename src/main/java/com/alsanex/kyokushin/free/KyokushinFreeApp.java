/*
 * Application class that only runs KyokushinApp's startup.
 */
package com.alsanex.kyokushin.free;

import com.alsanex.kyokushin.KyokushinApp;

public class KyokushinFreeApp extends KyokushinApp
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
