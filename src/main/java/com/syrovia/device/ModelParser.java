package com.syrovia.device;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a printer's Bluetooth name tells about the model.
 */
public final class ModelParser {
    /**
     * Exactly three digits before "DPI" in any case, with optional spaces between: "300 dpi"
     * matches, "96DPI" does not.
     */
    private static final Pattern DPI = Pattern.compile("(\\d{3})\\s*DPI", Pattern.CASE_INSENSITIVE);

    public static final class ModelInfo {
        public int dpi = 203;
    }

    /** A name stating its resolution, such as "T2-300DPI", sets info.dpi; others leave 203. */
    public static boolean parse(String name, ModelInfo info) {
        // A null name is read as empty and leaves info unchanged.
        Matcher matcher = DPI.matcher(name == null ? "" : name);
        if (matcher.find()) {
            info.dpi = Integer.parseInt(matcher.group(1));
            return true;
        }
        return false;
    }
}
