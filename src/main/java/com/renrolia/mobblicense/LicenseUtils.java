/*
 * Talks to the license server and keeps a local record of license usage for it. addUsage stores
 * one usage row through LicenseDbHelper. When a license is later downloaded, getUsageReport
 * collects the stored rows for the license id as a JSON array, downloadLicenseFile posts that
 * report (or uses a plain GET when there is none), and saveLicenseResponse writes the returned
 * file and deletes the stored rows. The inherited mLicenseId and mDeviceId fields build both the
 * request URL and the local file names, and context must be set for any database or file path
 * call.
 */
package com.renrolia.mobblicense;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import okhttp3.Response;
import com.renrolia.mobbsign.repackage.NetworkUtils;
import renrolia.http.renrolia.MobbRestClient;

import org.json.JSONArray;

/**
 * Class that has the functions related with the license system. Here you can find all mobblicense endpoints
 * and functions related with license, as add usages, download licenses, get the report...
 *
 */
public class LicenseUtils extends AbstractLicenseUtils {

    private static final String TAG = "LicenseUtils";
    /**
     * Decoded from Base64 once when the class loads; every endpoint below is built under
     * apiBaseUrl.
     */
    private static final String serverUrl = StringUtils.decodeBase64("aHR0cHM6Ly9saWNlbnNlczIubW9iYmVlbC5jb20=");
    private static final String apiBaseUrl = serverUrl + "/mobb-license/";
    private Context context;
    protected MobbRestClient restClient;

    /**
     * Constructor
     */
    public LicenseUtils(Context context) {
        restClient = MobbRestClient.getInstance(30,30,30,true);
        this.context = context;
    }

    /**
     * Method for save the license file
     * @param response License file response
     * @param licenseFile Path where save the license file
     * @throws LicenseException
     */
    private void saveLicenseResponse(Response response, String licenseFile) throws LicenseException {
        try {
            // On success the stored usage rows for mLicenseId are deleted before the file is
            // written, because the request that got this response carried them as its report, or
            // there were none.
            if (response.isSuccessful()) {
                removeUsageReport(mLicenseId);
                NetworkUtils.copyStream(response.body().byteStream(), new FileOutputStream(licenseFile));
                Log.d(TAG, "The license file has been downloaded successfully");
            } else {

                // Status codes map to failure reasons: 403 gives a LicenseException with no
                // reason, 405 gives DEVICE_DEACTIVATED, 406 gives DEVICES_LIMIT, and any other
                // non-success code gives a generic exception and also logs the code.
                if (response.code() == 403) {
                    throw new LicenseException("Invalid license. Your license id is not valid or has" +
                            " expired");

                } else if (response.code() == 405) {
                    throw new LicenseException(LicenseException.LicenseExceptionReason.DEVICE_DEACTIVATED
                            , "Invalid license. Device has been de-activated for this license");
                } else if (response.code() == 406) {
                    throw new LicenseException(LicenseException.LicenseExceptionReason.DEVICES_LIMIT
                            , "Invalid license. You have passed the devices limit");
                } else {
                    Log.e(TAG, "An error occurred getting the license file. Server has rejected the request, HTTP status code = " + response.code());
                    throw new LicenseException("An error occurred getting the license file. The Server has rejected the request, HTTP status code = "+ response.code());
                }

        }
        } catch (IOException ex) {
            // An IOException from reading the body or opening the file is wrapped, so callers only
            // deal with LicenseException.
            Log.e(TAG, "An error occurred talking with the server or writing the license file. Error = " + ex.getCause());
            throw new LicenseException("Invalid license. Error getting license file", ex);
        }
    }

    @Override
    public long addUsage(String licenseId, String productVersion, boolean success) {
        LicenseDbHelper licenseDbHelper = new LicenseDbHelper(context);

        ContentValues values;
        values = new ContentValues();
        values.put("license_id",licenseId);
        // The date is stored as text holding milliseconds since the epoch, and success as the
        // string true or false.
        values.put("usage_date",Long.toString((new Date()).getTime()));
        values.put("product_version", productVersion);
        values.put("deviceInfo",getDeviceInfo());
        values.put("success",Boolean.toString(success));

        return licenseDbHelper.writeValues(values, "license_usage");
    }


    @Override
    protected void downloadLicenseFile(String licenseFile) throws LicenseException {
        Log.d(TAG, "Downloading the license file");
        String licenseURL = apiBaseUrl + "rsa/license/new/{licenseId}/device/{deviceId}/info/{deviceInfo}";


        String deviceInfo = getDeviceInfo();
        // Null values become empty strings because String.replace throws on a null replacement;
        // mLicenseId and mDeviceId are overwritten in the inherited fields, so later file paths
        // use the empty value too.
        if (mLicenseId == null) {
            mLicenseId ="";
        }

        if (mDeviceId == null) {
            mDeviceId= "";
        }
        if (deviceInfo == null) {
            deviceInfo= "";
        }

        // For example, licenseId abc, deviceId d1 and device info Pixel7_Android13 give
        // .../rsa/license/new/abc/device/d1/info/Pixel7_Android13, with the values inserted as
        // they are.
        licenseURL = licenseURL.replace("{licenseId}",mLicenseId)
                .replace("{deviceId}", mDeviceId)
                .replace("{deviceInfo}", deviceInfo);


        // check if usage report exists
        String report = getUsageReport(mLicenseId);
        // A non-null report means stored usages exist, so they are sent in a POST body; with none,
        // the license is fetched by GET. Both responses go through saveLicenseResponse, which
        // throws LicenseException when the request is rejected.
        if ( report != null) {
            try {
                Response response = restClient.post(licenseURL,report);
                saveLicenseResponse(response,licenseFile);

            } catch (IOException ex) {
                Log.e(TAG, "An error occurred talking with the server or writing the license file. Error = " + ex.getCause());
                throw new LicenseException("Invalid license. Error getting license file", ex);
            }
        } else {
            try {
                Response response = restClient.get(licenseURL);
                saveLicenseResponse(response,licenseFile);
            } catch (IOException ex) {
                Log.e(TAG, "An error occurred talking with the server or writing the license file. Error = " + ex.getCause());
                throw new LicenseException("Invalid license. Error getting license file", ex);
            }
        }

    }

    /**
     *
     * Will download the public key file
     *
     * @param publicKeyFile path where save the public key file.
     * @throws LicenseException
     */
    @Override
    protected void downloadPublicKeyFile(String publicKeyFile) throws LicenseException {
        Log.d(TAG, "Downloading the public key file of the license");
        String publicKeyURL = apiBaseUrl + "rsa/publickey";
        try {
            Response response = restClient.get(publicKeyURL);
            // Unlike the license download, any non-success code here gives the same generic
            // LicenseException, and nothing is removed from the usage store.
            if (response.isSuccessful()) {
                NetworkUtils.copyStream(response.body().byteStream(), new FileOutputStream(publicKeyFile));
                Log.d(TAG, "The public key file has been downloaded successfully");
            }else {
                Log.e(TAG, "An error occurred getting the public key file. Server has rejected the request, HTTP status code = " + response.code());
                throw new LicenseException("An error occurred getting the public key file. The Server has rejected the request, HTTP status code = "+ response.code());
            }
        } catch (IOException ex) {
            Log.e(TAG, "An error occurred talking with the server or writing the public key file. Error = " + ex.getCause());
            throw new LicenseException("Invalid license. Error getting public key file", ex);
        }
    }



    @Override
    public String getDeviceInfo() {
        String info = "";
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;

        if (model != null) {
            // Spaces are dropped and dots in the release become underscores, so model Pixel 7 on
            // release 13.0 gives Pixel7_Android13_0; a null part is left out.
            info += model.replace(" ", "");
        }
        if (version != null) {
            info += "_Android" + version.replace(" ", "").replace(".", "_");
        }
        return info;
    }

    @Override
    protected AbstractRSALicense getLicense() {
        return new AndroidRSALicense();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected String getLicenseFilePath() {
        // With mLicenseId abc and mDeviceId d1 this gives <files dir>/abc_d1.lic, one file per
        // license and device pair.
        return  context.getFilesDir() + File.separator + mLicenseId + "_"+mDeviceId+".lic";
    }

    @Override
    protected String getPublicKeyFilePath() {
        // The public key is stored once per license id, for example <files dir>/abc-key.pem,
        // independent of mDeviceId.
        return context.getFilesDir() + File.separator + mLicenseId + "-key.pem";
    }


    @Override
    public String getUsageReport(String licenseId) {
        String report = null;
        LicenseDbHelper licenseDbHelper = new LicenseDbHelper(context);

        // Only rows whose license_id equals the argument are read; queryUsages turns each row into
        // an object with date, product_version, device_info and success keys.
        JSONArray usages = licenseDbHelper.queryUsages(
                "license_usage", // The table to query
                new String[]{"usage_date",
                        "product_version",
                        "deviceInfo",
                        "success"
                },             // The columns to return
                "license_id" + "=?",               // The columns for the WHERE clause
                new String[]{licenseId},           // The values for the WHERE clause
                null,                  // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // Returns null instead of an empty array when nothing is stored, which is what makes
        // downloadLicenseFile use GET.
        if ( usages != null && usages.length()>0) {
            report = usages.toString();
        }

        return report;
    }

    @Override
    protected void removeUsageReport(String licenseId) {
        LicenseDbHelper licenseDbHelper = new LicenseDbHelper(context);
        // Deletes every stored usage row for this license id.
        licenseDbHelper.deleteValue("license_usage",
                "license_id" + " = ?",
                new String[]{licenseId});
    }
}
