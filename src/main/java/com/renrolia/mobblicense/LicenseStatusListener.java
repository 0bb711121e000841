package com.renrolia.mobblicense;

import java.util.Date;

/**
 * Receives the result of a license check and the expiry date of the license, null when no
 * license could be loaded.
 */
public interface LicenseStatusListener {

    /**
     * AbstractLicense calls this synchronously, from the configureLicense call that ran the check.
     */
    void onLicenseStatusChecked(Date expiresAt, MobbLicenseResult result);
}
