package com.renrolia.mobblicense;

/**
 * The license that was checked (null when none could be loaded) and the result of the check.
 */
public class LicenseResult {

    private AbstractRSALicense license;
    /**
     * Null until setResult. AbstractLicense sets NOT_VALID before any check, so its results always
     * carry a result.
     */
    private MobbLicenseResult result;

    public AbstractRSALicense getLicense() {
        return license;
    }

    public void setLicense(AbstractRSALicense license) {
        this.license = license;
    }

    public MobbLicenseResult getResult() {
        return result;
    }

    public void setResult(MobbLicenseResult result) {
        this.result = result;
    }
}
