/*
 * Stand-in for the platform's signed-in tenant and user, which no registry serves.
 * The host sets them with the system properties hussar.tenant-id and hussar.user-id.
 */
package com.garnedor.hussar.engine.common.util;

public final class EngineTenantUtil {

    private EngineTenantUtil() {
    }

    public static String getTenantId() {
        return System.getProperty("hussar.tenant-id", "0");
    }

    public static Long getUserId() {
        return Long.getLong("hussar.user-id", 0L);
    }
}
