// Stand-in for the OpenInstall attribution SDK (com.fm.openinstall), which no registry serves: its calls do nothing.
package com.fm.openinstall;

import android.content.Context;

public final class OpenInstall {
    private OpenInstall() {
    }

    public static void preInit(Context context, String appKey) {
    }

    public static void clipBoardEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey) {
    }
}
