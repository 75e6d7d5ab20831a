package util;

import logging.Logger2;

/**
 * Logs how much memory the app uses, for tracking image-heavy screens.
 */
public class MemoryUtils {
    public static void memoryInfo() {
        Runtime rt = Runtime.getRuntime();
        Logger2.debug("MemoryUtils", "used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024 + " KB");
    }
}
