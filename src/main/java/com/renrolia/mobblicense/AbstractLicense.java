package com.renrolia.mobblicense;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Date;

/**
 * License check of a product: the license must be signed by the license server and issued for
 * the product, the application package and the device, must not have expired and must not have
 * gone unreported for more than its allowed number of usages.
 */
public abstract class AbstractLicense {

    private static final String TAG = "AbstractLicense";

    /**
     * Products checked through a license: the id the license names, and the name the usage
     * reports give.
     */
    public enum MobbLicenseProduct {
        MOBB_SIGN("mobbsign", "MobbSign");

        private final String id;
        private final String name;

        MobbLicenseProduct(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    protected AbstractLicenseUtils licenseUtils;
    protected LicenseStatusListener mLicenseStatusListener;
    private LicenseLogger logger;

    public void setLogger(LicenseLogger logger) {
        this.logger = logger;
    }

    public abstract void addUsage(boolean success);

    public abstract void configureLicense(String licenseId, LicenseStatusListener licenseStatusListener);

    /**
     * Number of usages not yet reported to the license server.
     */
    protected abstract int getCurrentNumUsages();

    /**
     * The license's features "product", "package-name" and "device-id" must match; after its
     * "expiry-date" it is EXPIRED; with more unreported usages than "max-usages" ("0" for no
     * limit) it is DAYS_WITHOUT_REPORTING_OVERCOMED, with some but fewer, GRACE_PERIOD.
     */
    protected MobbLicenseResult checkLicenseValidity(AbstractRSALicense license, String productId, String packageName, String deviceId) {
        // Missing features read as "", so a license lacking product, package-name or device-id
        // matches only an empty argument; a null license is rejected before any feature is read.
        if (license == null || !license.getFeature("product").equals(productId)
                || !license.getFeature("package-name").equals(packageName)
                || !license.getFeature("device-id").equals(deviceId)) {
            return MobbLicenseResult.NOT_VALID;
        }
        // The expiry date parses to the start of its day in the default time zone, so the license
        // is EXPIRED from the first moment of that day.
        if (license.getExpiryDate() == null || new Date().after(license.getExpiryDate())) {
            return MobbLicenseResult.EXPIRED;
        }
        // The leading "0" turns a missing feature into "0", meaning no limit; "30" becomes "030",
        // which parses as 30.
        int maxUsages = Integer.parseInt("0" + license.getFeature("max-usages"));
        if (maxUsages > 0 && getCurrentNumUsages() > maxUsages) {
            return MobbLicenseResult.DAYS_WITHOUT_REPORTING_OVERCOMED;
        }
        // Any unreported usage gives GRACE_PERIOD, even when max-usages is 0.
        return getCurrentNumUsages() > 0 ? MobbLicenseResult.GRACE_PERIOD : MobbLicenseResult.VALID;
    }

    /**
     * Offline check of a license file. The key given must be the license server's public key, as
     * downloaded by the last server check; a license verified with any other key is NOT_VALID.
     */
    protected LicenseResult configureLicense(InputStream licenseKeyStoreStream, InputStream privateKeyStoreStream, MobbLicenseProduct product, String packageName, String deviceId) {
        LicenseResult result = new LicenseResult();
        // Starts as NOT_VALID, so every failure below returns NOT_VALID with no license, and the
        // listener gets a null expiry date.
        result.setResult(MobbLicenseResult.NOT_VALID);
        AbstractRSALicense license = licenseUtils.getLicense();
        // A missing server key file throws FileNotFoundException, an IOException, so the result is
        // NOT_VALID.
        try (InputStream serverKeyStream = new FileInputStream(licenseUtils.getPublicKeyFilePath())) {
            PublicKey key = license.readPublicKey(privateKeyStoreStream);
            // Comparing the encoded key bytes rejects a license stream paired with any key other
            // than the stored server key.
            if (!Arrays.equals(key.getEncoded(), license.readPublicKey(serverKeyStream).getEncoded())) {
                throw new LicenseException("Invalid license. The key is not the license server's key");
            }
            license.load(licenseKeyStoreStream, key);
            // The license is set only after its signature has been verified.
            result.setLicense(license);
            result.setResult(checkLicenseValidity(license, product.getId(), packageName, deviceId));
        } catch (IOException | LicenseException ex) {
            if (logger != null) {
                logger.warn(TAG, "Error checking the license file. Reason: " + ex.getMessage());
            }
        }
        return result;
    }

    protected void configureLicense(InputStream licenseKeyStoreStream, InputStream privateKeyStoreStream, MobbLicenseProduct product, LicenseStatusListener licenseStatusListener, String packageName, String deviceId) {
        // The listener is stored before the check, so sendLicenseStatusToListener below can reach
        // it.
        mLicenseStatusListener = licenseStatusListener;
        sendLicenseStatusToListener(configureLicense(licenseKeyStoreStream, privateKeyStoreStream, product, packageName, deviceId));
    }

    /**
     * Passes the result and the license's expiry date (null without a license) to the listener.
     */
    protected void sendLicenseStatusToListener(LicenseResult result) {
        if (mLicenseStatusListener != null) {
            AbstractRSALicense license = result.getLicense();
            mLicenseStatusListener.onLicenseStatusChecked(license != null ? license.getExpiryDate() : null, result.getResult());
        }
    }
}
