package com.mivorio.dev625086.app643414;

import java.util.HashMap;
import java.util.Map;

/**
 * Which ad networks this build enables, by network name. A network without an entry counts as
 * enabled.
 */
public final class AdConfigProvider {
    Map<String, Boolean> enabledNetworks = new HashMap<String, Boolean>();

    private AdConfigProvider() {
    }

    static AdConfigProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        static final AdConfigProvider INSTANCE = new AdConfigProvider();
    }
}
