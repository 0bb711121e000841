/*
 * Hosts an embedded PDF signing view inside an Activity and drives it entirely from stored
 * preferences. onCreate builds the preferences and events helpers, registers a local broadcast
 * receiver, then initMobbSignView inflates the layout, configures license, encryption key and
 * signature server, and loads the document from a base64 preference or a stored document id. The
 * view's callbacks update this Activity's own buttons and are relayed as events through
 * eventsManager. Local broadcasts can move to a page or show a rectangle. Two fields are shared
 * across callbacks: signed controls when Send is offered, and initialDocumentLoad ensures click
 * listeners are attached only on the first document-shown callback.
 */
package com.renrolia.mobbsign.interfaces;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import capacitor.cordova.android.plugins.R;

import com.renrolia.mobbsign.events.MobbSignEventsManager;
import com.renrolia.mobbsign.license.LicenseStatusListener;
import com.renrolia.mobbsign.license.MobbSignLicenseResult;
import com.renrolia.mobbsign.signature.SignatureConfiguration;
import com.renrolia.mobbsign.signature.SignatureType;
import com.renrolia.mobbsign.utils.PreferencesManager;
import com.renrolia.mobbsign.utils.StringUtils;
import com.renrolia.mobbsign.view.MobbSignResultCodes;
import com.renrolia.mobbsign.view.MobbSignView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;
import java.util.Map;

import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * mobbSignView lives from onCreate until onDestroy, which destroys it and sets it to null; every
 * helper and lifecycle hook that touches it checks for null first.
 */
public class SignDocumentInterfaceDefault extends Activity {

    private static final String LOG_TAG = "[MobbSignCordova]";

    private MobbSignView mobbSignView = null;
    private RelativeLayout rlMobbSignView;
    private ProgressBar progressBar;
    private Button btnConfirm;
    private Button btnSign;
    private Button btnDiscard;
    private Button btnSend;
    /**
     * Only ever set to true, either by the signed callback or by certain server errors that carry
     * an internal document id; once true, Discard and later errors keep the Send button available.
     */
    private boolean signed = false;
    private MobbSignEventsManager eventsManager;
    private ImageButton btnZoomOut;
    private ImageButton btnZoomIn;
    private ImageButton btnPagePrev;
    private ImageButton btnPageNext;
    private ImageButton btnBack;
    /**
     * Stays false until the first document-shown callback has run configureTopBar and
     * configureBottomBar, which attach click listeners only while it is false; any later shown
     * callback refreshes button visibility without adding listeners again.
     */
    private boolean initialDocumentLoad = false;
    private PreferencesManager preferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and events helpers are created before initMobbSignView, because that
        // method reads preferences immediately and the listeners it installs send events through
        // eventsManager.
        this.preferencesManager = new PreferencesManager(this);
        this.eventsManager = new MobbSignEventsManager(SignDocumentInterfaceDefault.this);
        registerEventsReceiver();
        initMobbSignView();
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public MobbSignView getMobbSignView() {
        return this.mobbSignView;
    }

    /**
     * Must run after setContentView, since the ids are looked up in the inflated layout; an id
     * missing from it leaves the field null, and several configure methods check the buttons for
     * null before use.
     */
    private void findViews() {
        btnZoomOut = findViewById(R.id.btnZoomOut);
        btnZoomIn = findViewById(R.id.btnZoomIn);
        btnPagePrev = findViewById(R.id.btnPagePrev);
        btnPageNext = findViewById(R.id.btnPageNext);
        btnSign = findViewById(R.id.btnSign);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnDiscard = findViewById(R.id.btnDiscard);
        btnSend = findViewById(R.id.btnSend);
        btnBack = findViewById(R.id.btnBack);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Registers with the app-local broadcast manager for this single action, so only intents sent
     * through LocalBroadcastManager in this process reach eventsReceiver; it is unregistered in
     * onDestroy.
     */
    private void registerEventsReceiver() {
        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction("com.renrolia.mobbsign.mobbsignview.events");
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(eventsReceiver, eventFilter);
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "Receiver registered");
        }
    }

    /**
     * Does nothing once the view has been destroyed.
     */
    private void goToPage(int pageNumber) {
        if (mobbSignView != null) {
            mobbSignView.goToPage(pageNumber);
        }
    }

    /**
     * The x and y values are packed into a PointF and passed on unchanged; their units are left to
     * the view, and the centimeter variant below calls the view's centimeter method instead.
     */
    private void showRect(int page, float x, float y, float width, float height) {
        if (mobbSignView != null) {
            mobbSignView.showRect(page, new PointF(x, y), width, height);
        }
    }

    private void showRectInCentimeters(int page, float x, float y, float width, float height) {
        if (mobbSignView != null) {
            mobbSignView.showRectInCentimeters(page, new PointF(x, y), width, height);
        }
    }

    /**
     * Order matters: the layout must be inflated before the container lookup, and the
     * customization bundle is built first because the view takes it in its constructor. Listeners,
     * license, key and signature server are all set before the document load starts, so the first
     * shown or error callback is caught.
     */
    private void initMobbSignView() {
        setContentView(R.layout.mobbsignview);
        Bundle customization = this.createCustomization();
        mobbSignView = new MobbSignView(this, customization);
        rlMobbSignView = findViewById(R.id.mobbsignview);
        rlMobbSignView.addView(mobbSignView);

        findViews();
        setListeners();
        configureLicense();
        configureEncryptionKey();
        configureOnlineSignature();

        // Example: an empty b64encodedfile preference falls back to documentId, which is passed on
        // even if it is blank too; any non-blank base64 string takes precedence over the id.
        String b64Document = preferencesManager.getPreference("com.renrolia.mobbsign.b64encodedfile");
        if (StringUtils.isBlank(b64Document)) {
            String documentId = preferencesManager.getPreference("com.renrolia.mobbsign.documentId");
            loadStoredPDFInternally(documentId);
        } else {
            loadPDFDocument(b64Document);
        }
    }

    /**
     * The three boolean extras are tested in order and only the first true one acts, so an intent
     * with both goToPage and showRect only changes page. Missing numeric extras default to 0.
     */
    private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("goToPage", false)) {
                int pageNumber = intent.getIntExtra("pageNumber", 0);
                // Page 0 is treated as "no page given" and ignored; any other value, negatives
                // included, is forwarded unchanged.
                if (pageNumber != 0) {
                    goToPage(pageNumber);
                }
            } else if (intent.getBooleanExtra("showRect", false)) {
                // A showRect intent with no coordinates is still forwarded, with page, x, y, width
                // and height all 0.
                int page = intent.getIntExtra("page", 0);
                float x = intent.getFloatExtra("x", 0);
                float y = intent.getFloatExtra("y", 0);
                float width = intent.getFloatExtra("width", 0);
                float height = intent.getFloatExtra("height", 0);
                showRect(page, x, y, width, height);
            } else if (intent.getBooleanExtra("showRectInCentimeters", false)) {
                int page = intent.getIntExtra("page", 0);
                float x = intent.getFloatExtra("x", 0);
                float y = intent.getFloatExtra("y", 0);
                float width = intent.getFloatExtra("width", 0);
                float height = intent.getFloatExtra("height", 0);
                showRectInCentimeters(page, x, y, width, height);
            }
        }
    };

    /**
     * Runs on every Sign click, so the textToSign preference is re-read and added just before
     * signDocument, and the latest stored value is used.
     */
    private void configureAdvancedSettings() {
        String textToSign = preferencesManager.getPreference("com.renrolia.mobbsign.textToSign");
        mobbSignView.addTextToSign(textToSign);
    }

    /**
     * This adds the signature server.
     * There is also the possibility of indicate the signatureType
     * and if it needs to be timestamped.
     */
    private void configureOnlineSignature() {
        // The signature server is configured only when host, authorization and clientId are all
        // non-blank; otherwise it is skipped without a log, and the next-signature settings below
        // are still applied.
        String serverURL = preferencesManager.getPreference("com.renrolia.mobbsign.host");
        String authorization = preferencesManager.getPreference("com.renrolia.mobbsign.authorization");
        String clientId = preferencesManager.getPreference("com.renrolia.mobbsign.clientId");
        if(!StringUtils.isBlank(serverURL) && !StringUtils.isBlank(authorization) && !StringUtils.isBlank(clientId)) {
            mobbSignView.configureSignatureServer(serverURL, authorization, clientId);
        }

        // Add here all the possible configurations for the next signature
        SignatureConfiguration signatureConfiguration = new SignatureConfiguration();
        // HANDWRITTEN is the default; only the exact, case-sensitive string
        // BIOMETRIC_WITH_CERTIFICATE switches the type, so "biometric_with_certificate" stays
        // handwritten.
        SignatureType signatureType = SignatureType.HANDWRITTEN;
        String signatureTypeString = preferencesManager.getPreference("com.renrolia.mobbsign.signatureType");
        // Boolean.parseBoolean yields true only for "true" in any letter case; a null or any other
        // value, such as "yes" or "1", gives false.
        Boolean timestampToSignature = Boolean.parseBoolean(preferencesManager.getPreference("com.renrolia.mobbsign.timestampToSignature"));
        if (signatureTypeString.equals("BIOMETRIC_WITH_CERTIFICATE")) {
            signatureType = SignatureType.BIOMETRIC_WITH_CERTIFICATE;
        }
        signatureConfiguration.setSignatureType(signatureType);
        signatureConfiguration.setTimestampToSignature(timestampToSignature);
        mobbSignView.configureNextSignature(signatureConfiguration);
    }

    /**
     * The fixed flags hide the view's own top bar, bottom bar and progress bar, because this
     * Activity shows its own buttons and progress bar. Each optional key is added only when its
     * preference is non-null and not empty after trimming; otherwise the view's default stays in
     * effect.
     */
    private Bundle createCustomization() {
        Bundle customization = new Bundle();
        customization.putBoolean("topbar.showing", false);
        customization.putBoolean("bottombar.showing", false);
        customization.putBoolean("progressbar.showing", false);
        customization.putBoolean("allow.sign.after.tsa.error", true);
        customization.putBoolean("pdf.form.editable", false);

        String storeDocAfterSignError = preferencesManager.getPreference("com.renrolia.mobbsign.storeDocAfterSignError");
        if (storeDocAfterSignError != null && !storeDocAfterSignError.trim().isEmpty()) {
            // Example: "TRUE" stores true, "no" stores false.
            customization.putBoolean("store.doc.after.sign.error", Boolean.parseBoolean(storeDocAfterSignError));
        }

        String minSize = preferencesManager.getPreference("com.renrolia.mobbsign.textstampSizeMin");
        if (minSize != null && !minSize.trim().isEmpty()) {
            // The stored text is parsed as a decimal int, for example "12" becomes 12; the max
            // size, line and character limits below follow the same pattern.
            customization.putInt("textstamp.size.min", Integer.parseInt(minSize));
        }

        String maxSize = preferencesManager.getPreference("com.renrolia.mobbsign.textstampSizeMax");
        if (maxSize != null && !maxSize.trim().isEmpty()) {
            customization.putInt("textstamp.size.max", Integer.parseInt(maxSize));
        }

        String maxLines = preferencesManager.getPreference("com.renrolia.mobbsign.textstampLinesMax");
        if (maxLines != null && !maxLines.trim().isEmpty()) {
            customization.putInt("textstamp.lines.max", Integer.parseInt(maxLines));
        }

        String maxCharacters = preferencesManager.getPreference("com.renrolia.mobbsign.textstampCharactersMax");
        if (maxCharacters != null && !maxCharacters.trim().isEmpty()) {
            customization.putInt("textstamp.characters.max", Integer.parseInt(maxCharacters));
        }

        return customization;
    }

    /**
     * Runs on every document-shown callback. An editable document shows Confirm and hides Sign,
     * with Discard left as it was. A non-editable one shows an enabled Sign button and hides
     * Confirm and Discard. The guarded block below attaches the click listeners only on the first
     * call.
     */
    private void configureTopBar() {
        final boolean isEditable = mobbSignView.isEditable();
        if (isEditable) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnSign.setVisibility(View.GONE);
        } else {
            btnSign.setEnabled(true);
            btnSign.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
            btnDiscard.setVisibility(View.GONE);
        }
        if (!initialDocumentLoad) {
            if (btnSign != null) {
                // Sign click order: apply advanced settings, disable the bottom bar so the page
                // and zoom stay put while signing, hide Sign and Send, optionally set the
                // timestamp server, then start signing and report the press.
                btnSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //If advanced configuration need to be setted, here we can do it.
                        configureAdvancedSettings();
                        Toast.makeText(SignDocumentInterfaceDefault.this, getString(R.string.msg_sign_now), Toast.LENGTH_SHORT).show();
                        switchBottomBar(false);
                        btnSign.setVisibility(View.GONE);
                        btnSend.setVisibility(View.GONE);
                        // If TSA is set and want to be used.
                        String tsa_exists = preferencesManager.getPreference("com.renrolia.mobbsign.tsa_exists");
                        // Only the exact string "true" enables the timestamp server; it is
                        // configured before signDocument so it is in place for this signature.
                        if (tsa_exists.equals("true")) {
                            configureTSA();
                        }
                        mobbSignView.signDocument();
                        eventsManager.sendOnSignButtonPressedEvent();
                    }
                });
            }
            if (btnConfirm != null) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The spinner shown here is hidden again by either the signed callback or
                        // the error callback.
                        progressBar.setVisibility(View.VISIBLE);
                        mobbSignView.stampDocument();
                    }
                });
            }
            if (btnDiscard != null) {
                // Discard removes the acquired signature and restores the pre-signing buttons.
                // Send comes back only if a signature was completed earlier, so an already signed
                // document can still be sent.
                btnDiscard.setOnClickListener(view -> {
                    mobbSignView.deleteSignature();
                    btnConfirm.setVisibility(View.GONE);
                    btnDiscard.setVisibility(View.GONE);
                    btnSign.setVisibility(View.VISIBLE);
                    if (signed)
                        btnSend.setVisibility(View.VISIBLE);
                    switchBottomBar(true);
                });
            }
            if (btnSend != null) {
                // endProcess leads to the process-end callback, which sends its event and closes
                // the Activity.
                btnSend.setOnClickListener(view -> mobbSignView.endProcess());
            }
            if (btnBack != null) {
                // Calls the superclass back handling directly, not this.onBackPressed, because the
                // override also sends the back event and the event would then be sent twice.
                btnBack.setOnClickListener(view -> {
                    SignDocumentInterfaceDefault.super.onBackPressed();
                    eventsManager.sendOnBackButtonPressedEvent();
                });
            }
        }
    }

    /**
     * System back closes through the superclass first, then reports the event once.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        eventsManager.sendOnBackButtonPressedEvent();
    }

    /**
     * Sets the initial enabled state once: zoom in is on, zoom out is off, previous page is off,
     * and next page is on only when the document has more than one page. For example, a one-page
     * PDF starts with both page buttons disabled.
     */
    private void configureBottomBar() {
        if (!initialDocumentLoad) {
            if (btnZoomIn != null) {
                btnZoomIn.setEnabled(true);
                btnZoomIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Zooming in always makes zoom out possible again; a false return from
                        // zoomIn disables the zoom-in button.
                        btnZoomOut.setEnabled(true);
                        if (!mobbSignView.zoomIn())
                            btnZoomIn.setEnabled(false);
                    }
                });
            }

            if (btnZoomOut != null) {
                btnZoomOut.setEnabled(false);
                btnZoomOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mirror image of zoom in: zoom in is re-enabled, and a false return
                        // from zoomOut disables zoom out.
                        btnZoomIn.setEnabled(true);
                        if (!mobbSignView.zoomOut())
                            btnZoomOut.setEnabled(false);
                    }
                });
            }

            if (btnPagePrev != null) {
                btnPagePrev.setEnabled(false);
                btnPagePrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After each move, both page buttons are recomputed from the view's
                        // current page.
                        mobbSignView.goToPreviousPage();
                        checkPageButtons();
                    }
                });
            }

            if (btnPageNext != null) {
                btnPageNext.setEnabled(mobbSignView.getPageCount() > 1);
                btnPageNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mobbSignView.goToNextPage();
                        checkPageButtons();
                    }
                });
            }
        }
    }

    /**
     * Pages are compared as 1-based. Example: with 3 pages on page 3, previous is enabled and next
     * disabled; with 1 page both are disabled.
     */
    private void checkPageButtons() {
        final int pageCount = mobbSignView.getPageCount();
        btnPagePrev.setEnabled(mobbSignView.getCurrentPage() != 1);
        btnPageNext.setEnabled(mobbSignView.getCurrentPage() != pageCount);
    }

    /**
     * With false, all four buttons are disabled. With true, each is first enabled and then
     * narrowed to its state: zoom out needs a zoom level above 1, zoom in needs a level no higher
     * than 2.7, and the page buttons follow current page and page count. For example, at zoom 3.0
     * zoom in stays disabled.
     */
    private void switchBottomBar(boolean enabled) {
        if (btnZoomOut != null) {
            btnZoomOut.setEnabled(enabled);
            if (enabled) {
                btnZoomOut.setEnabled(mobbSignView.getZoomLevel() > 1);
            }
        }
        if (btnZoomIn != null) {
            btnZoomIn.setEnabled(enabled);
            if (enabled) {
                btnZoomIn.setEnabled(!(mobbSignView.getZoomLevel() > 2.7));
            }
        }
        if (btnPagePrev != null) {
            btnPagePrev.setEnabled(enabled);
            if (enabled) {
                btnPagePrev.setEnabled(mobbSignView.getCurrentPage() != 1);
            }
        }
        if (btnPageNext != null) {
            btnPageNext.setEnabled(enabled);
            if (enabled) {
                btnPageNext.setEnabled(mobbSignView.getCurrentPage() != mobbSignView.getPageCount());
            }
        }
    }

    private void setListeners() {
        // The shown callback passes the editable flag on to the event. initialDocumentLoad is set
        // only after both bars are configured, so listeners get attached on this first call.
        mobbSignView.setOnDocumentShownListener(editable -> {
            configureTopBar();
            configureBottomBar();
            eventsManager.sendOnDocumentShownEvent(editable);
            if (!initialDocumentLoad) initialDocumentLoad = true;
        });

        mobbSignView.setOnDocumentSignedListener((signedDocument, signatureData, signatureImage, numPage, signaturePosition) -> {
            // A completed signature makes Send available, records signed for later Discard and
            // error handling, clears the spinner, re-enables navigation and forwards all five
            // values unchanged.
            btnSend.setVisibility(View.VISIBLE);
            btnSend.setEnabled(true);
            signed = true;
            progressBar.setVisibility(View.GONE);
            switchBottomBar(true);
            eventsManager.sendOnDocumentSignedEvent(signedDocument, signatureData, signatureImage, numPage, signaturePosition);
        });
        // Once a signature has been drawn, Sign and Send are swapped for Confirm, which stamps it,
        // and Discard, which deletes it.
        mobbSignView.setOnSignatureAcquiredListener(() -> {
            btnSign.setVisibility(View.GONE);
            btnSend.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setEnabled(true);
            btnDiscard.setVisibility(View.VISIBLE);
            btnDiscard.setEnabled(true);
            eventsManager.sendOnSignatureAcquiredEvent();
        });
        mobbSignView.setOnSignatureDeletedListener(() -> eventsManager.sendOnSignatureDeletedEvent());
        mobbSignView.setOnBackButtonPressedListener(() -> eventsManager.sendOnBackButtonPressedEvent());
        mobbSignView.setOnSignButtonPressedListener(() -> eventsManager.sendOnSignButtonPressedEvent());
        // The end event is sent first, then the Activity closes through the superclass, so no
        // extra back event follows.
        mobbSignView.setOnProcessEndListener(status -> {
            eventsManager.sendOnProcessEndEvent();
            SignDocumentInterfaceDefault.super.onBackPressed();
        });
        // Most codes map to a string resource, three connectivity or server codes use fixed
        // English text, and unknown codes fall back to the unexpected-error string.
        // ERROR_TIMESTAMP alone leaves errorMessage null.
        mobbSignView.setOnErrorOccurredListener((errorCode, errorInfo) -> {
            String errorMessage = null;
            switch (errorCode) {
                case MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT:
                    errorMessage = getResources().getString(R.string.msg_error_visualizing_document);
                    break;
                case MobbSignResultCodes.ERROR_STAMPING_SIGNATURE:
                    errorMessage = getResources().getString(R.string.msg_error_stamping_signature);
                    break;
                case MobbSignResultCodes.ERROR_SAVING_FORM_FIELDS:
                    errorMessage = getResources().getString(R.string.msg_error_saving_form_fields);
                    break;
                case MobbSignResultCodes.ERROR_DOCUMENT_IS_NOT_COMPLETELY_FILLED:
                    errorMessage = getResources().getString(R.string.msg_error_document_is_not_completely_filled);
                    break;
                case MobbSignResultCodes.ERROR_LICENSE_INVALID:
                    errorMessage = getResources().getString(R.string.msg_error_license_invalid);
                    break;
                case MobbSignResultCodes.ERROR_MANDATORY_PARAMS:
                    errorMessage = getResources().getString(R.string.msg_error_mandatory_params);
                    break;
                case MobbSignResultCodes.ERROR_SIGNATURE_NOT_VERIFIED:
                    errorMessage = getResources().getString(R.string.msg_error_signature_not_verified);
                    break;
                case MobbSignResultCodes.ERROR_CUSTOMIZATION_PROPERTY:
                    errorMessage = getResources().getString(R.string.msg_error_customization_property);
                    break;
                case MobbSignResultCodes.ERROR_VERIFYING_SIGNATURE:
                    errorMessage = getResources().getString(R.string.msg_error_verifying_signature);
                    break;
                case MobbSignResultCodes.ERROR_STAMPING_SIGNATURE_DATA:
                    errorMessage = getResources().getString(R.string.msg_error_stamping_signatute_data);
                    break;
                case MobbSignResultCodes.ERROR_CANNOT_SIGN_EDITABLE_DOCUMENT:
                    errorMessage = getResources().getString(R.string.msg_error_cannot_sign_editable_document);
                    break;
                case MobbSignResultCodes.ERROR_VERIFICATION_MODULE_NOT_PRESENT:
                    errorMessage = getResources().getString(R.string.msg_error_verification_module_not_present);
                    break;
                case MobbSignResultCodes.ERROR_TIMESTAMP:
                    // The timestamp error is only shown to the user; no message is sent with the event
                    Toast.makeText(this, getResources().getString(R.string.msg_error_timestamp), Toast.LENGTH_LONG).show();
                    break;
                case MobbSignResultCodes.ERROR_CONNECTION_NOT_AVAILABLE:
                    errorMessage = "ERROR. Internet connection not available";
                    break;
                case MobbSignResultCodes.ERROR_GETTING_SIGNATURE_DATA:
                    errorMessage = "ERROR when getting signature data from server";
                    break;
                case MobbSignResultCodes.ERROR_SIGNING_ON_SERVER:
                    errorMessage = "ERROR when signing on signature server";
                    break;
                default:
                    errorMessage = getResources().getString(R.string.error_unexpected);
                    break;
            }

            // Every error code, the timestamp one included, resets the buttons to the
            // ready-to-sign state: spinner hidden, Confirm and Discard hidden and disabled, Sign
            // shown and enabled.
            progressBar.setVisibility(View.GONE);
            btnConfirm.setEnabled(false);
            btnConfirm.setVisibility(View.GONE);
            btnDiscard.setEnabled(false);
            btnDiscard.setVisibility(View.GONE);
            btnSign.setEnabled(true);
            btnSign.setVisibility(View.VISIBLE);
            // errorInfo is null for codes sent without details. A non-blank internalDocumentId
            // marks the error as coming from the online flow.
            String internalId = errorInfo != null ? (String) errorInfo.get("internalDocumentId") : null;
            if (StringUtils.isBlank(internalId)) {
                eventsManager.sendOnErrorOccurredEvent(errorCode, errorMessage);
            } else {
                eventsManager.sendOnOnlineErrorOccurred(errorCode, internalId, errorMessage);
            }
            // if signed when the error occurred set it true
            if ((errorCode == MobbSignResultCodes.ERROR_STAMPING_SIGNATURE ||
                    errorCode == MobbSignResultCodes.ERROR_CONNECTION_NOT_AVAILABLE ||
                    errorCode == MobbSignResultCodes.ERROR_GETTING_SIGNATURE_DATA ||
                    errorCode == MobbSignResultCodes.ERROR_SIGNING_ON_SERVER)) {
                // Example: ERROR_SIGNING_ON_SERVER whose errorInfo holds a non-blank
                // internalDocumentId sets signed to true; the same code with null errorInfo leaves
                // signed as it was.
                if (!StringUtils.isBlank(internalId)) {
                    signed = true;
                }
            }

            // Send follows signed, so after any earlier successful signature an error still leaves
            // Send shown and enabled.
            btnSend.setEnabled(signed);
            btnSend.setVisibility(signed ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * The license string is passed as read from preferences; the status callback only logs the
     * result, and nothing else here reacts to it.
     */
    private void configureLicense() {
        String license = preferencesManager.getPreference("com.renrolia.mobbsign.license");
        LicenseStatusListener licenseStatusListener = new LicenseStatusListener() {
            @Override
            public void onLicenseStatusChecked(Date expiryDate, MobbSignLicenseResult result) {
                Log.d(LOG_TAG, "LicenseResult " + result.toString());
            }
        };
        mobbSignView.configureLicense(license, licenseStatusListener);
    }

    /**
     * Reads PEM objects from the key asset until a public key is found. A SubjectPublicKeyInfo is
     * converted with JcaPEMKeyConverter, a PublicKey is used as is, and other objects are skipped.
     * A missing asset or read failure is logged and returns false, leaving the view without a key.
     */
    private boolean configureEncryptionKey() {
        try {
            // Security.addProvider returns -1 and adds nothing if a provider with the same name is
            // already installed, so running onCreate again does not stack duplicates.
            Security.addProvider(new BouncyCastleProvider());
            PEMParser keyparser = new PEMParser(new InputStreamReader(getAssets().open("mobbsign.key")));
            PublicKey encryptionKey = null;
            Object obj;
            // readObject is evaluated before the key check, so one more object is read and
            // discarded after a match, unless the stream has already ended.
            while ((obj = keyparser.readObject()) != null && encryptionKey == null) {
                if (obj instanceof SubjectPublicKeyInfo) {
                    JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
                    encryptionKey = converter.getPublicKey((SubjectPublicKeyInfo) obj);
                } else if (obj instanceof PublicKey) {
                    encryptionKey = (PublicKey) obj;
                }
            }
            keyparser.close();
            if (encryptionKey != null) {
                mobbSignView.setEncryptionKey(encryptionKey);
                return true;
            } else {
                Log.e(LOG_TAG, "Cannot find public key in the file");
                return false;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot access public key file");
            return false;
        }
    }

    /**
     * The stored document id is passed through unchanged, even when blank.
     */
    private void loadStoredPDFInternally(String documentId) {
        mobbSignView.loadPDFDocumentInternallyStored(documentId);
    }

    /**
     * The three TSA values are re-read on each Sign click and passed as stored.
     */
    private void configureTSA() {
        String tsa_server = preferencesManager.getPreference("com.renrolia.mobbsign.server_tsa");
        String tsa_user = preferencesManager.getPreference("com.renrolia.mobbsign.user_tsa");
        String tsa_password = preferencesManager.getPreference("com.renrolia.mobbsign.password_tsa");
        mobbSignView.addTimestampServer(tsa_server, tsa_user, tsa_password);
    }

    /**
     * Base64.DEFAULT decoding accepts line breaks in the text, while malformed input makes
     * Android's decoder throw IllegalArgumentException. The decoded bytes are wrapped in a stream
     * together with a fixed title and the pdfinputs map preference.
     */
    private void loadPDFDocument(String b64Document) {
        Map<String, Object> pdfinputsMap = preferencesManager.getMapPreference("com.renrolia.mobbsign.pdfinputs");
        byte[] pdfByteArray = Base64.decode(b64Document, Base64.DEFAULT);
        ByteArrayInputStream stream = new ByteArrayInputStream(pdfByteArray);
        String documentTitle = "documentTitle";

        mobbSignView.loadPDFDocument(stream, documentTitle, pdfinputsMap);
    }

    /**
     * Lifecycle calls are forwarded only while the view exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mobbSignView != null) {
            mobbSignView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mobbSignView != null) {
            mobbSignView.resume();
        }
    }

    /**
     * Unregistering stops further broadcasts. Setting the field to null turns goToPage, showRect
     * and the other null-checked helpers into no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventsReceiver);
        if (mobbSignView != null) {
            mobbSignView.destroy();
            mobbSignView = null;
        }
    }

    /**
     * Asks the view to release memory; nothing is done if it has already been destroyed.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mobbSignView != null) {
            mobbSignView.purgeMemory();
        }
    }
}
