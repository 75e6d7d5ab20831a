// Stand-in for the store's in-app update (Play Core 1.x is not served): answers "no update".
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
