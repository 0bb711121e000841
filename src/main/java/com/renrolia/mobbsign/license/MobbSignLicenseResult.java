/*
 * Possible outcomes of a license check, as passed to LicenseStatusListener with the expiration
 * date.
 */
package com.renrolia.mobbsign.license;

public enum MobbSignLicenseResult {
    VALID,
    GRACE_PERIOD,
    NOT_VALID,
    EXPIRED,
    DAYS_WITHOUT_REPORTING_OVERCOMED,
    NUM_DEVICES_OVERCOMED
}
