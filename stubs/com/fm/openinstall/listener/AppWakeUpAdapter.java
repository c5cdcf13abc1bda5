// Stand-in for the OpenInstall SDK's wake-up adapter (com.fm.openinstall), not the real SDK.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
