package com.renrolia.mobblicense;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 *
 * Class responsible of the check of the license
 */
public class MobbLicense extends AbstractLicense {
    private static final String TAG = "MobbLicense";


    /**
     * Preference pointing to last license check date
     */
    public static final String PREFERENCE_LAST_RENEWAL_ATTEMPT = "com.renrolia.mobblicense.LAST_RENEWAL_ATTEMPT";

    /**
     * Preference pointing to number of usages that has not been reported
     */
    public static final String PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING = "com.renrolia.mobblicense.CURRENT_NUM_USAGES_WITHOUT_REPORTING";

    private Context context;
    private String licenseId;
    private LicenseTask licenseTask;
    private UsageTask usageTask;
    private MobbLicenseProduct product;
    private String productVersion;

    /**
     * Class constructor, it will create the license utils instance
     *
     *
     * @param context
     * @param product Product which belongs this license
     * @param productVersion Version of the product
     *
     */
    public MobbLicense(Context context, MobbLicenseProduct product, String productVersion) {
        super();
        this.context = context;
        this.licenseUtils = new LicenseUtils(this.context);
        this.product = product;
        this.productVersion = productVersion;
        this.setLogger(new AndroidLog());
        licenseUtils.setLogger(new AndroidLog());
    }

    /**
     * Get  the license renewal period
     *
     * @return license renewal period
     */
    private long getRenewalPeriod() {
        // The renewal and reporting attempt runs at most once per day.
        return this.getDayInMillis();
    }

    /**
     * Reloads the license forcing download from the server and will set the license
     * so the methods can be used
     *
     * @return license loaded
     * @throws LicenseException
     */
    private AbstractRSALicense reloadLicense() throws LicenseException {
        return licenseUtils.loadLicense(licenseId,getDeviceIdentifier(), true);
    }

    @Override
    public void addUsage(boolean success) {
        UsageTask usageTask = createUsageTask();
        usageTask.execute(success);
    }

    @Override
    public void configureLicense(String licenseId,LicenseStatusListener licenseStatusListener) {
        this.licenseId  = licenseId;
        this.mLicenseStatusListener = licenseStatusListener;
        LicenseTask licenseTask = createLicenseTask(false);
        licenseTask.execute();
    }


    @Override
    protected int getCurrentNumUsages () {
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this.context);
        return preferences.getInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING,0);
    }

    /**
     * Get the device identifier, if there is no device identifier saved in shared preferences
     * it will create it and will save it
     * @return The generated device identifier
     */
    public String getDeviceIdentifier() {
        String deviceIdentifier;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        deviceIdentifier = sharedPref.getString("com.renrolia.mobbsign.DEVICE_IDENTIFIER", null);

        if (deviceIdentifier == null) {
            deviceIdentifier = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("com.renrolia.mobbsign.DEVICE_IDENTIFIER", deviceIdentifier);
            editor.apply();
        }
        return deviceIdentifier;
    }

    /**
     * Will get the information of the device without user identifiable info, useful for license report
     *
     * @return device information
     */
    public String getDeviceInfo() {
        return  licenseUtils.getDeviceInfo();
    }


    /**
     * It will release the resources used in this manager
     */
    public void release() {
        context = null;
        if (licenseUtils instanceof LicenseUtils) {
            ((LicenseUtils)licenseUtils).setContext(null);
        }
        if (licenseTask != null) {
            licenseTask.cancel(true);
        }
        if (usageTask != null ) {
            usageTask.cancel(true);
        }
    }


    /**
     * Renew the license
     *
     * @param licenseId The identifier provided by the server to renew the license
     * @param licenseStatusListener The callback for receive the status of the license received
     */
    public void renewLicense(String licenseId,LicenseStatusListener licenseStatusListener) {
        this.licenseId  = licenseId;
        this.mLicenseStatusListener = licenseStatusListener;
        LicenseTask licenseTask = createLicenseTask(true);
        licenseTask.execute();
    }


    /**
     * Check license validity in differents steps (expiration, features, package name)
     *
     * @param renew If true will force to download a new license from server
     * @return the status of the license
     */
    private LicenseResult checkLicense(boolean renew) {
        LicenseResult result = new LicenseResult();
        try {

            AbstractRSALicense rsaLicense = loadLicenseForCheck(renew);
            MobbLicenseResult status = checkLicenseValidity(rsaLicense, product.getId(), context.getPackageName(), getDeviceIdentifier());
            result.setLicense(rsaLicense);
            result.setResult(status);
        } catch (LicenseException e) {
            if (e.getReason() !=  null) {
                switch (e.getReason()) {
                    case DEVICE_DEACTIVATED:
                        result.setResult(MobbLicenseResult.DEVICE_DEACTIVATED);
                        break;
                    case DEVICES_LIMIT:
                        result.setResult(MobbLicenseResult.NUM_DEVICES_OVERCOMED);
                        break;
                    default:
                        result.setResult(MobbLicenseResult.NOT_VALID);
                }
            } else {
                result.setResult(MobbLicenseResult.NOT_VALID);
            }

        }
        return result;
    }


    /**
     * Create an ansyc task for check if the license is valid or not
     *
     *
     * @param renew If true will force to download a new license from server
     * @return AsyncTask to check the license
     */
    private LicenseTask createLicenseTask(boolean renew) {
        // Keeps the latest task in a field so release() can cancel it; only the most recent task
        // is tracked.
        licenseTask = new LicenseTask(this, renew );
        return licenseTask;
    }

    /**
     * Will try to load the license file.
     *
     * @param forceReload If true will force to download a new license from server
     * @return the license file loaded
     * @throws LicenseException
     */
    private AbstractRSALicense loadLicenseForCheck(boolean forceReload) throws LicenseException {
        validateConfiguration();
        AbstractRSALicense rsaLicense = null;
        try {

            boolean licenseFileExists = licenseFileExists(licenseId,getDeviceIdentifier());
            rsaLicense = licenseUtils.loadLicense(licenseId,getDeviceIdentifier(), forceReload);

            rsaLicense = renewIfDue(forceReload, rsaLicense, licenseFileExists);

        } catch (LicenseException e) {
            Log.w(TAG, "Error checking license. Reason: " + e.getMessage());
            throw e;
        }
        return rsaLicense;
    }

    /**
     * Create async task for add license usage
     *
     * @return AsyncTask to add the usage
     */
    private UsageTask createUsageTask() {
        usageTask = new UsageTask(this);
        return usageTask;
    }

    public LicenseResult configureLicense(InputStream licenseKeyStoreStream, InputStream privateKeyStoreStream) {
        return super.configureLicense(licenseKeyStoreStream, privateKeyStoreStream,product, context.getPackageName(),getDeviceIdentifier());
    }

    public void configureLicense(InputStream licenseKeyStoreStream, InputStream privateKeyStoreStream, LicenseStatusListener licenseStatusListener) {
        super.configureLicense(licenseKeyStoreStream, privateKeyStoreStream,product, licenseStatusListener, context.getPackageName(),getDeviceIdentifier());
    }

    private String getLicenseFilePath(String licenseId,String deviceId) {
        return  context.getFilesDir() + File.separator + licenseId+ "_"+deviceId+".lic";
    }


    /**
     * Will renew the license if the actual license has expirate or will try to report the usage for the actual license
     *
     * @param renew If true will force to download a new license from server
     * @param rsaLicense License to be checked
     * @param licenseFileExists true if a license exists, false otherwise
     * @return the license file to be used
     * @throws LicenseException
     */
    private AbstractRSALicense renewIfDue(boolean renew, AbstractRSALicense rsaLicense, boolean licenseFileExists) throws LicenseException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastRenewalAttempt = preferences.getLong(PREFERENCE_LAST_RENEWAL_ATTEMPT,-1);
        if (lastRenewalAttempt == -1 || ((new Date()).getTime()- lastRenewalAttempt > getRenewalPeriod()) ){
            int currentNumUsagesWithoutReport = preferences.getInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING,0);
            // Reporting happens only for a file already on disk that was not just
            // force-downloaded, and only when the license limits usages.
            if ((!renew && licenseFileExists) ) {
                try {
                    if (hasUsageLimit(rsaLicense)) {
                        rsaLicense = reloadLicense();
                        preferences.edit().putInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING, 0).apply();

                    }
                } catch (LicenseException ex) {
                    // A failed report is not rethrown; the old license is kept and the count of
                    // unreported days goes up by one.
                    Log.w(TAG,"Unable to report to the license server, will retry next day");
                    preferences.edit().putInt(PREFERENCE_CURRENT_NUM_USAGES_WITHOUT_REPORTING,++currentNumUsagesWithoutReport).apply();
                }
            }
            // The attempt time is saved whether reporting succeeded, failed or was skipped, so a
            // failure is retried only after another period.
            preferences.edit().putLong(PREFERENCE_LAST_RENEWAL_ATTEMPT,(new Date()).getTime()).apply();

        }
        return rsaLicense;
    }


    private boolean hasUsageLimit(AbstractRSALicense rsaLicense) {
        // Any value other than "0", including a missing one if getFeature returns an empty string,
        // counts as a usage limit.
        return !rsaLicense.getFeature("max-usages").equals("0");
    }

    private boolean licenseFileExists(String licenseId, String deviceId) {
        String licenseFile = getLicenseFilePath(licenseId,deviceId);
        File testLicense = new File(licenseFile);
        return testLicense.exists();
    }




    /**
     * Order matters: a missing id gives NO_LICENSE_ID, then a missing listener gives NO_LISTENER,
     * then a null context gives a LicenseException without a reason.
     */
    private void validateConfiguration() throws LicenseException {
        if (licenseId == null || licenseId.length() == 0) {
            Log.w(TAG, "No license id set. Call configureLicense method before loading any document");
            throw new LicenseException(LicenseException.LicenseExceptionReason.NO_LICENSE_ID, "No license id set. Call configureLicense method before loading any document");
        }

        if (mLicenseStatusListener == null) {
            Log.w(TAG, "No license listener set. Call configureLicense method before loading any document");
            throw new LicenseException(LicenseException.LicenseExceptionReason.NO_LISTENER, "No license listener set. Call configureLicense method before loading any document");

        }

        if (context == null) {
            Log.w(TAG, "Error checking license. Reason: The activity with the MobbSignView view has been destroyed");
            throw new LicenseException("Error checking license, application will not work. Reason: The activity with the MobbSignView view has been destroyed");
        }
    }



    private long getDayInMillis() {
        // 86,400,000 ms; the int result is widened to long on return.
        return 24 * 60 * 60 * 1000;
    }

    /**
     * Async task for adding a license usage
     *
     */
    public static class UsageTask extends AsyncTask<Boolean, Void, Void> {
        private WeakReference<MobbLicense> licenseRef;
        public UsageTask( MobbLicense mobbLicense) {
            this.licenseRef =  new WeakReference<>(mobbLicense);
        }

        @Override
        protected Void doInBackground(Boolean... success) {
            MobbLicense mobbLicense = licenseRef.get();
            if (mobbLicense != null) {
                mobbLicense.licenseUtils.addUsage(mobbLicense.licenseId,
                        mobbLicense.product.getName() + mobbLicense.productVersion, success[0]);
            }
            return null;
        }

    }


    /**
     * Async tasks for check the license status
     *
     */
    public static class LicenseTask extends AsyncTask<Void, Void, LicenseResult> {
        private WeakReference<MobbLicense> licenseRef;
        private boolean renew;

        public LicenseTask( MobbLicense mobbLicense, boolean renew) {
            this.licenseRef =  new WeakReference<>(mobbLicense);
            this.renew = renew;
        }

        @Override
        protected LicenseResult doInBackground(Void... voids) {
            LicenseResult result;

            MobbLicense mobbLicense = licenseRef.get();
            if (mobbLicense != null) {
                result = mobbLicense.checkLicense(this.renew);
                if (!renew && result.getResult() != MobbLicenseResult.VALID) {
                    Log.w(TAG, "Existing license file is not valid, trying to download a new one");
                    result = mobbLicense.checkLicense(true);
                }
            } else {
                Log.e(TAG, "Error, license could not be checked");
                result = new LicenseResult();
                result.setLicense(null);
                result.setResult(MobbLicenseResult.NOT_VALID);
            }

            return result;

        }

        @Override
        protected void onPostExecute(LicenseResult result) {
            MobbLicense mobbLicense = licenseRef.get();
            if (mobbLicense != null) {
                mobbLicense.sendLicenseStatusToListener(result);

            }
        }
    }






}
