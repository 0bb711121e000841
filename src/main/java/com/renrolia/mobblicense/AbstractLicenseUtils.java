package com.renrolia.mobblicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the license of a license id and device from the license server: the license file and the
 * server's public key are downloaded when missing, and the file is verified with that key.
 */
public abstract class AbstractLicenseUtils {

    private static final String TAG = "AbstractLicenseUtils";

    protected String mLicenseId;
    protected String mDeviceId;
    private LicenseLogger logger;

    public void setLogger(LicenseLogger logger) {
        this.logger = logger;
    }

    /**
     * Downloads the license file when forceReload is set or no file is there yet (the download
     * reports the pending usages), downloads the public key when missing, then returns the
     * license read from the file and verified with the key.
     */
    public AbstractRSALicense loadLicense(String licenseId, String deviceId, boolean forceReload) throws LicenseException {
        // Set before any download or path lookup, since those run afterwards and can read these
        // fields.
        mLicenseId = licenseId;
        mDeviceId = deviceId;
        if (forceReload || !new File(getLicenseFilePath()).exists()) {
            downloadLicenseFile(getLicenseFilePath());
        }
        // The key is downloaded only when its file is missing; forceReload never replaces an
        // existing key file.
        if (!new File(getPublicKeyFilePath()).exists()) {
            downloadPublicKeyFile(getPublicKeyFilePath());
        }
        AbstractRSALicense license = getLicense();
        try (InputStream licenseStream = new FileInputStream(getLicenseFilePath());
             InputStream keyStream = new FileInputStream(getPublicKeyFilePath())) {
            license.load(licenseStream, license.readPublicKey(keyStream));
        } catch (IOException ex) {
            if (logger != null) {
                logger.warn(TAG, "The license file can not be read: " + ex.getMessage());
            }
            throw new LicenseException("Invalid license. Error reading the license file", ex);
        }
        return license;
    }

    public abstract long addUsage(String licenseId, String productVersion, boolean success);

    protected abstract void downloadLicenseFile(String licenseFile) throws LicenseException;

    protected abstract void downloadPublicKeyFile(String publicKeyFile) throws LicenseException;

    public abstract String getDeviceInfo();

    protected abstract AbstractRSALicense getLicense();

    protected abstract String getLicenseFilePath();

    protected abstract String getPublicKeyFilePath();

    public abstract String getUsageReport(String licenseId);

    protected abstract void removeUsageReport(String licenseId);
}
