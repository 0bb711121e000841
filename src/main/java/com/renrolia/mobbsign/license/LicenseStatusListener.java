/*
 * Callback that receives a license check's expiration date and its resulting status.
 */
package com.renrolia.mobbsign.license;

import java.util.Date;

public interface LicenseStatusListener {

    void onLicenseStatusChecked(Date expiration, MobbSignLicenseResult status);
}
