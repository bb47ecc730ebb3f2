/*
 * Immutable holder for a single debug flag, fixed when the object is constructed.
 */
package com.renreria.crash;

/**
 * 崩溃上报配置
 */
public class CrashConfig {

    private final boolean debug;

    public CrashConfig(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
