/*
 * Keeps one instance, created when the nested holder class is first accessed.
 */
package com.mivorio.dev625086.app643414;

public final class AppSingleton {
    private AppSingleton() {}
    static final class InstanceHolder {
        public static final AppSingleton INSTANCE=new AppSingleton();
    }
}
