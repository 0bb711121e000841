package com.renrolia.mobblicense;

/**
 * Where the license classes write their warnings; setLogger takes it.
 */
public interface LicenseLogger {

    /**
     * The tag is the calling class's TAG constant.
     */
    void warn(String tag, String message);
}
