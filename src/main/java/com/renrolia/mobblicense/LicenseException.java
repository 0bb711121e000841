package com.renrolia.mobblicense;

/**
 * A license that could not be loaded or checked; the reason, when set, tells the check which
 * result to give.
 */
public class LicenseException extends Exception {

    public enum LicenseExceptionReason {
        DEVICE_DEACTIVATED,
        DEVICES_LIMIT,
        NO_LICENSE_ID,
        NO_LISTENER
    }

    /**
     * The two message constructors leave this null; only the reason constructor sets it.
     */
    private LicenseExceptionReason reason;

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public LicenseException(LicenseExceptionReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public LicenseExceptionReason getReason() {
        return reason;
    }
}
