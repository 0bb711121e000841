/*
 * Results a license check reports to its LicenseStatusListener.
 */
package com.renrolia.mobblicense;

public enum MobbLicenseResult {
    VALID,
    GRACE_PERIOD,
    NOT_VALID,
    EXPIRED,
    DAYS_WITHOUT_REPORTING_OVERCOMED,
    NUM_DEVICES_OVERCOMED,
    DEVICE_DEACTIVATED
}
