/*
 * Hosts a PDF viewer between a configurable top bar and bottom bar, and drives form filling,
 * annotation and handwritten signing of the loaded document. Every load copies the input into a
 * temp file and opens that copy. It then fills form values and makes fields read-only or editable,
 * following the settings Bundle, which holds every customization key after the defaults and any
 * caller overrides. Signing passes through signDocument, the acquisition listener, the draggable
 * signature view, stampDocument and stampSignature; the last of these composes the signature
 * bitmap and hands it to StampDocumentTask for background signing and a reload. Callers get
 * results through the listener fields, with errors sent as small maps. Documents whose server
 * signing fails can be kept in an internal store and signed later with signInternalDocument.
 */
package com.renrolia.mobbsign.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.renrolia.mobblicense.AbstractLicense;
import com.renrolia.mobblicense.MobbLicense;
import com.renrolia.mobblicense.MobbLicenseResult;
import com.renrolia.mobbsign.R;
import com.renrolia.mobbsign.license.LicenseStatusListener;
import com.renrolia.mobbsign.license.MobbSignLicenseResult;
import com.renrolia.mobbsign.repackage.ApiConfig;
import com.renrolia.mobbsign.repackage.DeviceInfo;
import com.renrolia.mobbsign.repackage.Document;
import com.renrolia.mobbsign.repackage.DocumentStore;
import com.renrolia.mobbsign.repackage.FileCache;
import com.renrolia.mobbsign.repackage.InternalDocument;
import com.renrolia.mobbsign.repackage.LocationCallback;
import com.renrolia.mobbsign.repackage.LocationData;
import com.renrolia.mobbsign.repackage.LocationHelper;
import com.renrolia.mobbsign.repackage.NetworkUtils;
import com.renrolia.mobbsign.repackage.PdfSigner;
import com.renrolia.mobbsign.repackage.PermissionChecker;
import com.renrolia.mobbsign.repackage.RoomDocumentStore;
import com.renrolia.mobbsign.repackage.SignatureAcquisitionView;
import com.renrolia.mobbsign.repackage.SignatureData;
import com.renrolia.mobbsign.repackage.SignatureDecoder;
import com.renrolia.mobbsign.repackage.SignatureException;
import com.renrolia.mobbsign.repackage.SignatureNotAllowedException;
import com.renrolia.mobbsign.repackage.SignatureResult;
import com.renrolia.mobbsign.repackage.DocumentSignResult;
import com.renrolia.mobbsign.repackage.SignatureStamper;
import com.renrolia.mobbsign.repackage.SignatureStrokes;
import com.renrolia.mobbsign.repackage.StringResolver;
import com.renrolia.mobbsign.repackage.StringUtils;
import com.renrolia.mobbsign.repackage.TimestampServer;
import com.renrolia.mobbsign.signature.DuplicateSignatureImage;
import com.renrolia.mobbsign.signature.SignatureAcquisitionListener;
import com.renrolia.mobbsign.signature.SignatureAcquisitionType;
import com.renrolia.mobbsign.signature.SignatureConfiguration;
import com.renrolia.mobbsign.signature.SignatureType;
import com.renrolia.mobbsign.signature.SignatureVerificator;
import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.Element;
import com.soldebex.pdf.ElementBuilder;
import com.soldebex.pdf.ElementWriter;
import com.soldebex.pdf.Field;
import com.soldebex.pdf.FieldIterator;
import com.soldebex.pdf.Image;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Point;
import com.soldebex.pdf.annots.Ink;
import com.soldebex.pdf.config.PDFViewCtrlConfig;
import com.soldebex.pdf.config.ToolManagerBuilder;
import com.soldebex.pdf.controls.AnnotStyleDialogFragment;
import com.soldebex.pdf.model.AnnotStyle;
import com.soldebex.pdf.model.FontResource;
import com.soldebex.pdf.model.LineEndingStyle;
import com.soldebex.pdf.model.LineStyle;
import com.soldebex.pdf.model.RulerItem;
import com.soldebex.pdf.model.ShapeBorderStyle;
import com.soldebex.pdf.tools.FreeTextCreate;
import com.soldebex.pdf.tools.FreehandCreate;
import com.soldebex.pdf.tools.LineCreate;
import com.soldebex.pdf.tools.OvalCreate;
import com.soldebex.pdf.tools.QuickMenu;
import com.soldebex.pdf.tools.QuickMenuItem;
import com.soldebex.pdf.tools.RectCreate;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.pdf.utils.AppUtils;
import com.soldebex.pdf.widget.preset.component.PresetBarViewModel;
import com.soldebex.pdf.widget.toolbar.ToolManagerViewModel;
import com.soldebex.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.soldebex.pdf.widget.toolbar.builder.ToolbarButtonType;
import com.soldebex.pdf.widget.toolbar.builder.ToolbarItem;
import com.soldebex.pdf.widget.toolbar.component.AnnotationToolbarComponent;
import com.soldebex.pdf.widget.toolbar.component.AnnotationToolbarViewModel;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.SDFDoc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * View that shows a PDF document and lets the user fill its forms, annotate it and sign it.
 */
public class MobbSignView extends RelativeLayout {

	/**
	 * Default stored under the "signature.acquisitioo.timeout" setting; setupLayout copies the
	 * setting into the signature configuration, and configureNextSignature keeps the current value
	 * when a new configuration carries 0.
	 */
	public static final int DEFAULT_SIGNATURE_ACQUISITION_TIMEOUT = 2000;
	/**
	 * Key of the error detail map built by notifyPermissionDenied; its value is the name of the
	 * missing Android permission.
	 */
	public static final String ERROR_DETAILS_PERMISSION_NOT_GRANTED = "permission.not.granted";
	/**
	 * Key under which SaveFormTask reports the list of required field names that are still empty.
	 */
	public static final String ERROR_DETAILS_REQUIRED_FIELDS = "required.fields";
	/**
	 * Serves twice: as the property read from the assets properties file, and as the custom field
	 * name under which addSdkVersionField stamps that version.
	 */
	public static final String FIELD_VERSION = "Version";
	/**
	 * Relative zoom limits applied in initViewer before any document is shown; setupZoomLimits
	 * replaces them with absolute limits once a document has loaded.
	 */
	public static final double MAX_ZOOM = 4.0;
	public static final double MIN_ZOOM = 1.0;

	private Context context;
	/**
	 * Drives button visibility and field highlighting through setEditable; signDocument refuses to
	 * start while it is set, and updateAnnotationsEnabled turns annotations off.
	 */
	private boolean editable; // Lets us know if document is editable
	/**
	 * True until the first document-loaded callback runs; the document-load and page-change
	 * listeners are registered only on loads that happen while it is still true.
	 */
	private boolean initialLoad;
	/**
	 * Page reported by the last finished page change, so pageChangedListener fires only when the
	 * page really differs.
	 */
	private int lastPage;
	/**
	 * Absolute zoom bounds taken from the load-time zoom in setupZoomLimits; updateZoomButtons
	 * compares the current zoom to them with a 0.001 tolerance.
	 */
	private double maxZoom;
	private double minZoom;
	/**
	 * Recomputed by updateAnnotationsEnabled: the "enable.annotations" setting and tool support
	 * must both hold, and the document must be neither signed nor editable.
	 */
	private boolean annotationsAllowed;
	/**
	 * True while the annotation toolbar is in use; the confirm and delete buttons use it to choose
	 * between the annotation action and the signature action.
	 */
	private boolean annotationsMode;
	/**
	 * Set only when setupAnnotations finds the viewer configuration class and has installed a tool
	 * manager; most annotation code returns early without it.
	 */
	private boolean enableAnnotationsAllowed;

	/**
	 * Working file that incremental saves and signing write into, and that endProcess and
	 * commitAnnotations read back as bytes.
	 */
	private String documentPath;
	private String documentName = "";
	private String documentPassword;
	private String tempDirPath;
	/**
	 * -1 means no view state was captured. loadDocumentFromPath fills these three before swapping
	 * documents, and the load callback restores them only when all three are set.
	 */
	private double savedZoom = -1.0;
	private int savedHScrollPos = -1;
	private int savedVScrollPos = -1;
	private MobbSignErrorOccurredListener errorOccurredListener;
	private MobbSignDocumentShownListener documentShownListener;
	private MobbSignPageChangedListener pageChangedListener;
	private MobbSignProcessEndListener processEndListener;
	private MobbSignDocumentSignedListener documentSignedListener;
	private SignatureVerificator signatureVerificator = null;
	private MobbSignInternalDocumentSignedListener internalDocumentSignedListener;
	private MobbSignDocumentFormSavedListener documentFormSavedListener;
	private MobbSignAnnotationSavedListener annotationSavedListener;
	private MobbSignBackButtonPressedListener backButtonPressedListener;
	private MobbSignHandAnnotAcquiredListener handAnnotAcquiredListener;
	private MobbSignTextAnnotAcquiredListener textAnnotAcquiredListener;
	private MobbSignSignatureAcquiredListener signatureAcquiredListener;
	private MobbSignSignatureDeletedListener signatureDeletedListener;
	private MobbSignLocationListener locationListener;
	private MobbSignSignButtonPressedListener signButtonPressedListener;
	private MobbSignToolTypeUsedListener toolTypeUsedListener;
	/**
	 * No-op callback registered so the location helper keeps delivering updates; StopLocationTask
	 * removes this same instance, so the field must keep its identity.
	 */
	private final LocationCallback emptyLocationListener = new LocationCallback() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onAddressFound(Location location, Address address) {
		}
	};
	/**
	 * Drawing surface created anew for each acquisition; stampSignature asks it to re-export the
	 * strokes at the scale finally used on the page.
	 */
	private View acquisitionView;
	/**
	 * Shows the acquired signature as an image the user can drag before confirming; its matrices
	 * give the screen position used for stamping.
	 */
	private SignatureView signatureView;
	/**
	 * Annotations added or changed in annotation mode, keyed by their unique ID as text;
	 * deleteAnnotations removes every entry from its page, and a commit clears the map.
	 */
	private Map<String, Annot> annotations = new HashMap<>();
	/**
	 * Tool manager that already carries the modification listener, so annotDocument registers the
	 * listener once per manager instead of on every call.
	 */
	private ToolManager annotationsToolManager;
	/**
	 * Current acquired signature, or null when there is none; resetSignatureState and destroy
	 * reset and drop it.
	 */
	private SignatureResult signatureInfo;
	/**
	 * Built lazily by setupAnnotationToolbar and dropped by updateAnnotationsEnabled when
	 * annotations are refused, so it is rebuilt on the next use.
	 */
	private AnnotationToolbarComponent annotationToolbar;
	private LinearLayout topBar;
	private LinearLayout bottomBar;
	private TextView titleView;
	private CustomButton signButton;
	private CustomButton saveButton;
	private CustomButton annotsButton;
	private CustomButton handAnnotButton;
	private CustomButton textAnnotButton;
	private CustomButton doneButton;
	private CustomButton deleteButton;
	private CustomButton confirmButton;
	private CustomButton backButton;
	private CustomButton nextPageButton;
	private CustomButton previousPageButton;
	private CustomButton zoomInButton;
	private CustomButton zoomOutButton;
	/**
	 * Stays null when "progressbar.showing" is false, which is why each use checks it first.
	 */
	private ProgressBar progressBar;
	private PDFViewCtrl pdfViewCtrl;
	/**
	 * Kept so that an unfinished start or stop task can be cancelled before a new one is launched.
	 */
	private StartLocationTask startLocationTask;
	private StopLocationTask stopLocationTask;

	/**
	 * Required by stampSignature, which throws IllegalStateException while it is null; it is
	 * passed to every signing helper.
	 */
	private PublicKey publicKey;
	/**
	 * Currently open document; replaced on each load, and the previous one is closed in
	 * loadDocumentFromPath once the viewer has switched.
	 */
	private PDFDoc pdfDoc;
	private LocationHelper locationHelper;
	private LocationData locationData;
	/**
	 * Pool that runs the stamping, form saving and location tasks; destroy shuts it down.
	 */
	private Executor executor;
	/**
	 * Text drawn under the signature image; addTextToSign truncates it, and stampSignature lays it
	 * out in up to "textstamp.lines.max" lines.
	 */
	private String textToSign;

	/**
	 * Tells resume whether to restart location tracking; pause stops tracking but sets this back
	 * to true so that resume resumes it.
	 */
	private boolean deviceTrackingEnabled = true;
	/**
	 * Set by destroy so that an acquisition result arriving afterwards is ignored.
	 */
	private boolean cancelled = false;

	/**
	 * Null until configureSignatureServer runs; internal document signing reports an error while
	 * it is missing.
	 */
	private ApiConfig signatureServer;
	/**
	 * Replaced by configureNextSignature; setupLayout fills stroke colour, stroke width and
	 * timeout from the settings.
	 */
	private SignatureConfiguration signatureConfiguration = new SignatureConfiguration();
	private SignatureAcquisitionType signatureAcquisitionType;
	/**
	 * Unsigned custom fields handed to the signers, such as SDK version, device ppi and
	 * acquisition type; entries persist between signatures and are overwritten by name.
	 */
	private Map<String, String> customFields;
	/**
	 * -1 means no signature count is required; otherwise done is enabled and sign disabled once
	 * signatureCount reaches it.
	 */
	private int signatureCaptureNumber;
	/**
	 * Incremented after each successful stamp and when a document is stored after a server error.
	 */
	private int signatureCount = 0;
	/**
	 * Filled by addTimestampServer; StampDocumentTask picks one index at random when more than one
	 * exists.
	 */
	private List<TimestampServer> timestampServers;
	private Map<String,String> signedCustomFields;
	/**
	 * Values to fill into form fields by name; set before a load so that fillFormFields can apply
	 * them.
	 */
	private Map<String, Object> inputFields;
	/**
	 * Style shared by the annotation creation tools; replaced when a tool button is clicked and
	 * edited in place by the style dialog.
	 */
	private AnnotStyle annotStyle;
	/**
	 * Orientation requested before setLockedOrientation pinned the screen, restored on unlock.
	 */
	private int savedOrientation;
	/**
	 * Optional image composed next to the signature bitmap, sized by stampWidth and stampHeight.
	 */
	private Bitmap stampImage;
	private MobbLicense mobbLicense;
	/**
	 * Written only by notifyLicenseStatus; stampSignature throws while it is false.
	 */
	private boolean licenseValid = false;
	/**
	 * Holds every customization key; initDefaultSettings fills it and constructor overrides are
	 * merged on top through applySetting.
	 */
	private Bundle settings;
	/**
	 * Created only when "store.doc.after.sign.error" is set and the Room classes are present;
	 * every store operation depends on it.
	 */
	private DocumentStore internalDocumentStore;
	/**
	 * Stored document currently shown, or the one saved after a failed server signing; null for
	 * documents loaded from a stream or path.
	 */
	private Document internalDocument;

	// Image stamping parameters

	float stampWidth = -1.0f;
	/**
	 * Together with stampWidth, the stamp size in inches; -1 on both means unset, letting
	 * setStampImage choose 2 inches wide with the image's aspect ratio.
	 */
	float stampHeight = -1.0f;

	/**
	 * Used twice by stampSignature: once to pick a point on the signature bitmap, and once to pick
	 * which edge of the stamp is placed on that point.
	 */
	public enum IMAGE_POSITION_X {
		LEFT, CENTER, RIGHT
	}

	public enum IMAGE_POSITION_Y {
		TOP, CENTER, BOTTOM
	}

	/**
	 * Defaults put the stamp's right edge on the signature's right edge and the stamp's top edge
	 * on the signature's bottom edge, so the stamp hangs below it, right-aligned.
	 */
	IMAGE_POSITION_X stampAlignX = IMAGE_POSITION_X.RIGHT;
	IMAGE_POSITION_Y stampAlignY = IMAGE_POSITION_Y.TOP;
	IMAGE_POSITION_X signatureAlignX = IMAGE_POSITION_X.RIGHT;
	IMAGE_POSITION_Y signatureAlignY = IMAGE_POSITION_Y.BOTTOM;

    public boolean isAvailableAnnotations() {
        // Returns true whatever the settings; the computed availability is isAnnotationsAllowed.
        return true;
    }

	private Map<String, Object> getInputFields() {
		return inputFields;
	}

    private String getSDKVersionFieldFromAssets() {
        // "3.x" is returned only when the properties file cannot be opened; when the file lacks
        // the Version key, Properties.getProperty yields null.
        String sdkVersion = "3.x";
		Properties p = new Properties();
        try {
			android.content.res.AssetManager am = context.getResources().getAssets();
            // The asset is opened and parsed on every call, and try-with-resources closes the
            // stream even when loading fails.
            try (InputStream in = am.open("mobbsign-sdk.properties")) {
                p.load(in);
            }
            sdkVersion = p.getProperty(FIELD_VERSION);
        } catch(IOException e){
            System.err.println("Failed to open sdk property file from assets");
        }

        return sdkVersion;
	}

	private void initTempDir() {
		// Without a context nothing is built and tempDirPath stays null; the path is stored even
		// when mkdirs fails.
		if (context != null) {
			File tempDir = new File(context.getFilesDir() + File.separator + "temp");
			if (!tempDir.exists()) {
				if (!tempDir.mkdirs()) {
					tempDir.getPath();
				}
			}
			tempDirPath = tempDir.getPath();
		}
	}

    public boolean isEditable() {
        return editable;
    }

	/**
	 * The top bar shows save alone while editing and sign plus done otherwise; field highlighting
	 * follows the same flag, and a failure to set it is ignored.
	 */
	private void setEditable(boolean editableIn) {
		editable = editableIn;
		if (isTopBarShowing()) {
			saveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
			signButton.setVisibility(editable ? View.GONE : View.VISIBLE);
			doneButton.setVisibility(editable ? View.GONE : View.VISIBLE);
		}
		try {
			pdfViewCtrl.setHighlightFields(editable);
		} catch (PDFNetException e) {
			// no action needed
		}
	}

	private void setInputFields(Map<String, Object> fields) {
		this.inputFields = fields;
	}

	private void setupAnnotationToolbar(final ToolManager toolManager) {

		// The first call builds the container above the bottom bar, the shared view models and the
		// toolbar; later calls reuse it and only select ink and show it again.
		if (annotationToolbar == null) {
			FrameLayout inlineToolbarContainer = new FrameLayout(context);
			inlineToolbarContainer.setId(R.id.controls_annotation_toolbar_overlay_area);
			RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			toolbarLayoutParams.addRule(ABOVE, R.id.bottombar);
			addView(inlineToolbarContainer, toolbarLayoutParams);

			// The cast requires the context to unwrap, through getActivity, to a FragmentActivity,
			// because both the view models and the style dialog need one.
			final FragmentActivity activity = (FragmentActivity) getActivity(context);
			// The view models come from the activity's ViewModelProvider, so the toolbar, preset
			// bar and tool manager models are shared within that activity.
			ViewModelProvider provider = new ViewModelProvider(activity);
			ToolManagerViewModel toolManagerViewModel = provider.get(ToolManagerViewModel.class);
			toolManagerViewModel.setToolManager(toolManager);
			PresetBarViewModel presetBarViewModel = provider.get(PresetBarViewModel.class);

			final AnnotationToolbarViewModel viewModel = provider.get(AnnotationToolbarViewModel.class);

			annotationToolbar = new AnnotationToolbarComponent(
					activity,
					viewModel,
					presetBarViewModel,
					toolManagerViewModel,
					inlineToolbarContainer
			);
			// The numeric ids set here are the ones onPostItemClick switches on; eraser 1003 and
			// undo/redo 1026 and 1027 fall to the default branch there.
			annotationToolbar.inflateWithBuilder(
					AnnotationToolbarBuilder.withTag("MobbSign-Annotation-Toolbar")
							.addCustomButton(R.string.tools_qm_appearance, R.drawable.ic_color_lens_black_24dp, 1028)
							.addToolButton(ToolbarButtonType.INK, 14)
							.addToolButton(ToolbarButtonType.ERASER, 1003)
							.addToolButton(ToolbarButtonType.FREE_TEXT, 2)
							.addToolButton(ToolbarButtonType.LINE, 3)
							.addToolButton(ToolbarButtonType.SQUARE, 4)
							.addToolButton(ToolbarButtonType.CIRCLE, 5)
							.addToolStickyButton(ToolbarButtonType.UNDO, 1026)
							.addToolStickyButton(ToolbarButtonType.REDO, 1027)

			);
			annotationToolbar.setToolbarItemGravity(Gravity.CENTER_HORIZONTAL);
			annotationToolbar.addButtonClickListener(new AnnotationToolbarComponent.AnnotationButtonClickListener() {
				@Override
				public void onPreItemClick(@NonNull ToolbarItem action, @NonNull MenuItem item) {

				}

				@Override
				public boolean onInterceptItemClick(@NonNull ToolbarItem action, @NonNull MenuItem item) {
					return false;
				}

				@Override
				public void onPostItemClick(@NonNull ToolbarItem action, @NonNull MenuItem item) {
					// The tool is read after the click, so it is the creation tool that the click
					// just selected.
					ToolManager.Tool currentTool = toolManager.getTool();
					// item ids are the ones given to the toolbar builder above
					switch (item.getItemId()) {
						case 14: {
							// Each tool click starts from a fresh style, so colours chosen in the
							// dialog for one tool do not carry over to the next.
							annotStyle = new AnnotStyle();
							annotStyle.setStyle(Color.BLACK, Color.TRANSPARENT, 1.0f, 1.0f);
							setupToolAnnotStyles(currentTool);

							break;
						}
						case 2: {
							annotStyle = new AnnotStyle();
							// Free text gets transparent stroke and fill, with black text of size
							// 16.
							annotStyle.setStyle(Color.TRANSPARENT, Color.TRANSPARENT, 1.0f, 1.0f);
							annotStyle.setTextColor(Color.BLACK);
							annotStyle.setTextSize(16.f);
							setupToolAnnotStyles(currentTool);

							break;
						}
						case 3:
						case 4:
						case 5: {
							annotStyle = new AnnotStyle();
							annotStyle.setStyle(Color.BLACK, Color.TRANSPARENT, 1.0f, 1.0f);
							setupToolAnnotStyles(currentTool);

							break;
						}
						// The dialog edits the shared annotStyle, whose type is taken from the
						// current tool; the style reaches the tool only when the dialog is
						// dismissed.
						case 1028:
							// add annotation annotStyle dialog & listener
							annotStyle.setAnnotType(currentTool.getCreateAnnotType());
							final AnnotStyleDialogFragment styleDialogFragment = new AnnotStyleDialogFragment.Builder(annotStyle).build();
							styleDialogFragment.show(activity.getSupportFragmentManager());
							// Pushes the edited style into the current tool before the dialog
							// closes.
							styleDialogFragment.setOnDismissListener(view -> {
								setupToolAnnotStyles(currentTool);
								styleDialogFragment.dismiss();
							});
							// Each callback mirrors one dialog change into annotStyle; nothing is
							// applied to the tool until dismissal.
							styleDialogFragment.setOnAnnotStyleChangeListener(new AnnotStyle.OnAnnotStyleChangeListener() {
								@Override
								public void onChangeAnnotThickness(float thickness, boolean apply) {
									annotStyle.setThickness(thickness, apply);
								}

								@Override
								public void onChangeAnnotStrokeColor(@ColorInt int color) {
									annotStyle.setStrokeColor(color);
								}

								@Override
								public void onChangeAnnotFillColor(@ColorInt int color) {
									annotStyle.setFillColor(color);
								}

								@Override
								public void onChangeAnnotOpacity(float opacity, boolean apply) {
									annotStyle.setOpacity(opacity, apply);
								}

								@Override
								public void onChangeAnnotIcon(String iconName) {
									annotStyle.setIcon(iconName);
								}

								@Override
								public void onChangeAnnotFont(@NonNull FontResource font) {
									annotStyle.setFont(font);
								}

								@Override
								public void onChangeAnnotTextSize(float textSize, boolean apply) {
									annotStyle.setTextSize(textSize, apply);
								}

								@Override
								public void onChangeAnnotTextColor(@ColorInt int color) {
									annotStyle.setTextColor(color);
								}

								@Override
								public void onChangeAnnotLineStartStyle(@NonNull LineEndingStyle style) {
									annotStyle.setLineStartStyle(style);
								}

								@Override
								public void onChangeAnnotLineEndStyle(@NonNull LineEndingStyle style) {
									annotStyle.setLineEndStyle(style);
								}

								@Override
								public void onChangeAnnotBorderStyle(@NonNull ShapeBorderStyle shapeBorderStyle) {
									annotStyle.setBorderStyle(shapeBorderStyle);
								}

								@Override
								public void onChangeAnnotLineStyle(@NonNull LineStyle lineStyle) {
									annotStyle.setLineStyle(lineStyle);
								}

								@Override
								public void onChangeDateFormat(@NonNull String format) {
									annotStyle.setDateFormat(format);
								}

								@Override
								public void onChangeRichContentEnabled(boolean enabled) {
									// This change toggles a switch on the dialog itself, not a
									// style value.
									styleDialogFragment.setCanShowRichContentSwitch(enabled);
								}

								@Override
								public void onChangeOverlayText(@NonNull String overlayText) {
									annotStyle.setOverlayText(overlayText);
								}

								@Override
								public void onChangeTextAlignment(int horizontalTextAlignment, int verticalTextAlignment) {
									annotStyle.setHorizontalAlignment(horizontalTextAlignment);
									annotStyle.setVerticalAlignment(verticalTextAlignment);
								}

								@Override
								public void onChangeRulerProperty(@NonNull RulerItem rulerItem) {
									annotStyle.setRulerItem(rulerItem);
								}

								@Override
								public void onChangeSnapping(boolean isSnappingEnabled) {
									annotStyle.setSnap(isSnappingEnabled);
								}
							});
							break;
						default:
							// no action necessary
							break;
					}
				}
			});
		}

		// by default, show the "Ink Create" annotation tools
		annotationToolbar.selectToolbarButton(14);
		// Runs on every call, so re-entering annotation mode shows the toolbar again with ink
		// selected.
		annotationToolbar.show(true);
	}

	private void setupToolAnnotStyles(ToolManager.Tool currentTool) {
		// Hands a one-element style list to whichever creation tool is current; eraser, undo and
		// redo match no branch and keep their state.
		if (currentTool instanceof FreehandCreate) {
			((FreehandCreate) currentTool).setupAnnotStyles(new ArrayList<>(Collections.singletonList(annotStyle)));
		} else if (currentTool instanceof FreeTextCreate) {
			((FreeTextCreate) currentTool).setupAnnotStyles(new ArrayList<>(Collections.singletonList(annotStyle)));
		} else if (currentTool instanceof LineCreate) {
			((LineCreate) currentTool).setupAnnotStyles(new ArrayList<>(Collections.singletonList(annotStyle)));
		} else if (currentTool instanceof RectCreate) {
			((RectCreate) currentTool).setupAnnotStyles(new ArrayList<>(Collections.singletonList(annotStyle)));
		} else if (currentTool instanceof OvalCreate) {
			((OvalCreate) currentTool).setupAnnotStyles(new ArrayList<>(Collections.singletonList(annotStyle)));
		}
	}

	/**
	 * Add custom field into field custom fields list.<br/>
	 * <br/>
	 * These custom fields will be used in the stamping process of the signature to be added as custom fields within the signature dictionary.
	 * @param customField custom field to be stamped
	 * @param value value of corresponding custom field
	 */

    public void addCustomField(String customField, String value) {
        // A repeated name replaces the earlier value; the map is created in initViewer, so this
        // works right after construction.
        customFields.put(customField, value);
	}

	/**
	 * Add image to a page of the document<br/>
	 * @param imageConfiguration image and position of the image to add
	 * @return true if the image was added
	 */
	public boolean addImageToPage(ImageConfiguration imageConfiguration) {
		// Page numbers are 1-based and must lie within 1 to getPageCount(); any other number, or
		// no loaded document, is reported and yields false.
		if (pdfDoc == null) {
			notifyImageError("PDF document is not loaded");
		} else if (imageConfiguration.getImagePositionRect().getNumPage() > 0 &&
				imageConfiguration.getImagePositionRect().getNumPage() <= getPageCount()) {
			try {
				// The configured rectangle is converted by the helper, and the image's bottom-left
				// corner is taken as top minus height; for example top 700 and height 50 give y
				// 650.
				Rect rect = NetworkUtils.toViewRect(imageConfiguration.getImagePositionRect(), pdfViewCtrl);
				// Since a pdf has the y axis inverted compared to a bitmap, we have to represent the image upside-down
				int width = Math.abs(rect.width());
				int height = Math.abs(rect.height());
				int x = rect.left;
				int y = rect.top - height;

				ElementWriter writer = new ElementWriter();
				ElementBuilder builder = new ElementBuilder();

				Image image = Image.create(pdfDoc, imageConfiguration.getImage());
				// The matrix scales the image's unit square to width by height and moves it to x,
				// y.
				Matrix2D matrix = new Matrix2D(width, 0, 0, height, x, y);
				Element element = builder.createImage(image, matrix);

				Page page = pdfDoc.getPage(imageConfiguration.getImagePositionRect().getNumPage());
				if (page != null) {
					// begin, writePlacedElement and end append the image element to the page
					// content.
					writer.begin(page);
					writer.writePlacedElement(element);
					writer.end();
				}
				return true;
			} catch (PDFNetException e) {
				notifyImageError(e.getMessage());
			} catch (InterruptedException e) {
				notifyImageError(e.getMessage());
			}
		} else {
			notifyImageError("The document does not have the page configured");
		}
		return false;
	}

	/**
	 * Add a new page at the end of the document<br/>
	 * @return the new page count of the document, or -1 on error
	 */
	public int addNewPage() {
		if (pdfDoc == null) {
			// With no document loaded the error is reported and -1 returned.
			notifyAddPageError("PDF document is not loaded!");
		} else {
			try {
				Page page = pdfDoc.pageCreate();
				pdfDoc.pagePushBack(page);
				// The viewer is given the document again so that it picks up the new page; a
				// 3-page document returns 4.
				pdfViewCtrl.setDoc(pdfDoc);
				return pdfDoc.getPageCount();
			} catch (PDFNetException e) {
				notifyAddPageError(e.getMessage());
			}
		}
		return -1;
	}

	/**
	 * Add custom fields into signed custom fields list.<br/>
	 * <br/>
	 * These fields will be stamped in the digital signature within the signature dictionary.
	 * @param customField custom field to be stamped
	 * @param value value of corresponding custom field
	 */

    public void addSignedCustomField(String customField, String value) {
        // Same replace-by-name rule as customFields; these entries go into the signature
        // dictionary itself.
        signedCustomFields.put(customField, value);
	}

	/**
	 * Add text that will be printed at the bottom of signature. Truncated to the number of
	 * characters defined by the "textstamp.characters.max" property.
	 * <p>
	 * This method must be called before signDocument to set the text included in the signature image.
	 * </p>
	 * @param textToSign Human-readable text printed on the signature drawing
	 */
	public void addTextToSign(String textToSign) {
		// Blank text is ignored and the previous text stays. With the default limit of 100, a
		// 130-character text keeps its first 100 characters.
		if (!StringUtils.isBlank(textToSign)) {
			this.textToSign = textToSign;
			int maxCharacters = settings.getInt("textstamp.characters.max");
			if (this.textToSign.length() > maxCharacters) {
				this.textToSign = this.textToSign.substring(0, maxCharacters);
			}
		}
	}

	/**
	 * Add a new timestamp server for adding a timestamp to every signature.<br/>
	 * <br/>
	 * Several timestamp servers could be added; one of them is chosen for each signature.
	 * @param url URL of timestamp server
	 * @param username Username in case timestamp server requires authentication
	 * @param password Password in case timestamp server requires authentication
	 */

    public void addTimestampServer(String url, String username, String password) {
		// No check is made on the URL or credentials; each call adds one more candidate server.
		TimestampServer timestampServer = new TimestampServer();
		timestampServer.setUrl(url);
		timestampServer.setUsername(username);
		timestampServer.setPassword(password);
		timestampServers.add(timestampServer);
	}

	public boolean annotDocument(ANNOTS_TYPE annotsType) {
		// The annotation type is ignored; both overloads behave the same.
		return annotDocument();
	}

	public boolean annotDocument() {
		// Errors are reported here, because this is an explicit request for annotations.
		updateAnnotationsEnabled(true);
		// The annotation listener is added once to each tool manager while annotations are allowed.
		if (annotationsAllowed) {
			// A tool manager exists only when setupAnnotations installed one; without it the call
			// returns false.
			final ToolManager toolManager = (ToolManager) pdfViewCtrl.getToolManager();
			if (toolManager == null) {
				return false;
			}

			// The toolbar is shown before the identity check, so each call displays it even when
			// the listener is already attached.
			setupAnnotationToolbar(toolManager);
			if (toolManager == annotationsToolManager) {
				return true;
			}
			annotationsToolManager = toolManager;

			// Keeps the annotations map in step with the viewer: additions and changes put entries
			// by unique ID, and removals delete them.
			toolManager.addAnnotationModificationListener(new ToolManager.AnnotationModificationListener() {
				@Override
				public void onAnnotationsAdded(Map<Annot, Integer> map) {
					// The map exists from the start, so that annotations already in the document can
					// be modified or removed before any is added.
					if (annotations == null) {
						annotations = new HashMap<>();
					}
					Set<Map.Entry<Annot, Integer>> entries = map.entrySet();
					for (Map.Entry<Annot, Integer> entry : entries) {
						Annot annot = entry.getKey();
						try {
							// An annotation whose ID cannot be read throws, and is left out of the
							// map.
							annotations.put(annot.getUniqueID().getAsPDFText(), annot);
						} catch (PDFNetException e) {
						}
					}

					// Fires once per batch of additions, whatever the annotation types.
					if (handAnnotAcquiredListener != null) {
						handAnnotAcquiredListener.onHandAnnotAcquired();
					}

				}

				@Override
				public void onAnnotationsPreModify(Map<Annot, Integer> map) {
				}

				@Override
				public void onAnnotationsModified(Map<Annot, Integer> map, Bundle bundle) {
					Set<Map.Entry<Annot, Integer>> entries = map.entrySet();
					for (Map.Entry<Annot, Integer> entry : entries) {
						Annot annot = entry.getKey();
						try {
							annotations.put(annot.getUniqueID().getAsPDFText(), annot);
						} catch (PDFNetException e) {
						}
					}
				}

				@Override
				public void annotationsCouldNotBeAdded(String message) {
				}

				@Override
				public void onAnnotationsPreRemove(Map<Annot, Integer> map) {
				}

				@Override
				public void onAnnotationsRemoved(Map<Annot, Integer> map) {
					Set<Map.Entry<Annot, Integer>> entries = map.entrySet();
					for (Map.Entry<Annot, Integer> entry : entries) {
						Annot annot = entry.getKey();
						try {
							annotations.remove(annot.getUniqueID().getAsPDFText());
						} catch (PDFNetException e) {
						}
					}
				}

				@Override
				public void onAnnotationsRemovedOnPage(int pageNum) {
				}

			});

		}
		return annotationsAllowed;
	}

    /**
	 * Configure license information and runs a server check to validate it.<br/>
	 * <br/>
	 * Offline grace period without reporting is allowed up to thirty days when server can not be reached after first detecting not valid license.
	 * @param mobbsignKey : MobbSign server Key
	 * @param mobbLicenseStatusListener : listener will be notified after server license status is received.
	 */
	public void configureLicense(String mobbsignKey, LicenseStatusListener mobbLicenseStatusListener) {
		// The license callback goes through notifyLicenseStatus, which updates licenseValid and
		// the sign button before forwarding a converted result to the caller.
		getMobbLicense().configureLicense(mobbsignKey, new com.renrolia.mobblicense.LicenseStatusListener() {
			@Override
			public void onLicenseStatusChecked(Date expiresAt, MobbLicenseResult result) {
				notifyLicenseStatus(mobbLicenseStatusListener, expiresAt, result);
			}
		});
	}

	/**
	 * Configure offline license validation
	 * @param licenseIdFile : Mobb license file
	 * @param privateKeyFile : Mobb private key file
	 * @param mobbLicenseStatusListener : listener will be notified after license status is received.
     */
    public void configureLicense(InputStream licenseIdFile, InputStream privateKeyFile, LicenseStatusListener mobbLicenseStatusListener) {
		// Offline variant; the status goes through the same notifyLicenseStatus path as the server
		// variant.
		getMobbLicense().configureLicense(licenseIdFile, privateKeyFile, new com.renrolia.mobblicense.LicenseStatusListener() {
			@Override
			public void onLicenseStatusChecked(Date expiresAt, MobbLicenseResult mobbLicenseResult) {
				notifyLicenseStatus(mobbLicenseStatusListener, expiresAt, mobbLicenseResult);
			}
		});
	}

    /**
	 * Set next signature acquisition custom configuration<br/>
	 * <br/>
	 * Draw color, brush width, location and rotation could be configured.<br/>
	 * <br/>
	 * If the configuration has no acquisition timeout, the current one is kept.
	 * 
	 * @param signatureConfiguration Signature configuration to be used in the next signature acquisition.
	 */
	public void configureNextSignature(SignatureConfiguration signatureConfiguration) {
		// A null configuration is ignored. A timeout of 0 inherits the current one; for example,
		// current 2000 and new 0 keeps 2000.
		if (signatureConfiguration != null) {
			if (signatureConfiguration.getSignatureAcquisitionTimeout() == 0) {
				signatureConfiguration.setSignatureAcquisitionTimeout(this.signatureConfiguration.getSignatureAcquisitionTimeout());
			}
			this.signatureConfiguration = signatureConfiguration;

			if (signatureConfiguration.getDuplicateSignatureImageList() != null
					&& signatureConfiguration.getDuplicateSignatureImageList().size() > 0) {
				// Duplicate image positions are converted to view rectangles now, using the
				// viewer's current state.
				for (DuplicateSignatureImage dsi : signatureConfiguration.getDuplicateSignatureImageList()) {
					if (dsi.getSignaturePositionRect() != null) {
						dsi.setRect(NetworkUtils.toViewRect(dsi.getSignaturePositionRect(), pdfViewCtrl));
					}
				}
			}
		}

	}

	/**
	 * Configures the signature server that will process the signatures, without token.
	 *
	 * @param host Signature server host
	 * @param authorization Authorization value for the server
	 * @param id Identifier for the server
	 * @throws IllegalArgumentException if a required value is blank
	 */
	public void configureSignatureServer(String host, String authorization, String id) throws IllegalArgumentException {
		// Passes an empty token and disables the token check in configureServer.
		configureServer(host, authorization, id, "", false);
	}

	/**
	 * Configures the signature server that will process the signatures.
	 *
	 * @param host Signature server host
	 * @param authorization Authorization value for the server
	 * @param id Identifier for the server
	 * @param token Token for the server
	 * @throws IllegalArgumentException if a required value is blank
	 */
	public void configureSignatureServer(String host, String authorization, String id, String token) throws IllegalArgumentException {
		configureServer(host, authorization, id, token, true);
	}

	public void deleteAnnotations() {
		// Annotation mode is left first so the top bar returns to its normal buttons.
		setAnnotationMode(false);
        annotationToolbar.clearState();
		try {
			// Exceptions from the removal are swallowed, and the map is cleared only when the
			// lambda completes.
			if (annotations != null && annotations.size() > 0) {
                // Each tracked annotation is removed from its page under the viewer's document
                // lock, and the viewer redraws that page area.
                pdfViewCtrl.docLock(true, () -> {
                    for (Map.Entry<String, Annot> entry : annotations.entrySet()) {
                        Annot annot = entry.getValue();
                        Page page = annot.getPage();
                        page.annotRemove(annot);
                        pdfViewCtrl.update(annot, page.getIndex());
                    }
                });
                annotations.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Delete an internal document from the document store.
	 *
	 * @param internalDocumentId ID of the internal document to delete
	 */
	public void deleteInternalDocument(String internalDocumentId) {
		// No store or a blank ID does nothing; an unknown ID is also silently ignored.
		if (internalDocumentStore != null && !StringUtils.isBlank(internalDocumentId)) {
			Document configToDelete = internalDocumentStore.findDocument(internalDocumentId, true, false);
			if (configToDelete == null) {
				"deleteInternalDocument(): document ".concat(internalDocumentId).concat(" could not be found to delete it.");
			} else {
				removeInternalDocument(configToDelete);
			}
		}
	}

	/**
	 * Cleanup the store removing all files and configuration info for all internal documents
	 */
	public void deleteInternalDocuments() {
		if (internalDocumentStore != null) {
			// Every stored document is removed, files first and then the store entry, through
			// removeInternalDocument.
			List<Document> documents = internalDocumentStore.listDocuments(true, false);
			for (Document doc : documents) {
				removeInternalDocument(doc);
			}
		}
	}

	/**
	 * Acquired signature data will be deleted, any acquired information like visual feedback, acquisition context and coordinates within document will be cleaned.
	 */
	public void deleteSignature() {
		// Hides the signature, resets the signature state, gives interaction back to the viewer,
		// tells the listener and unlocks the orientation.
		if (signatureView != null) {
			signatureView.setVisibility(View.GONE);
		}
		resetSignatureState();
		if (pdfViewCtrl != null) {
			pdfViewCtrl.setVisibility(View.VISIBLE);
			pdfViewCtrl.setInteractionEnabled(true);
		}
		if (signatureDeletedListener != null) {
			signatureDeletedListener.onSignatureDeleted();
		}
		if (isTopBarShowing()) {
			setButtonVisible(annotsButton, annotationsAllowed);
		}
		setOrientationLock(false);
	}

	/**
	 * Releases the viewer, the document, the acquired signature and temporary files.
	 */
	public void destroy() {
		// Set first so that an acquisition result arriving during or after teardown is ignored by
		// the listener.
		cancelled = true;

		// Destroy the pdf view
		if (pdfViewCtrl != null) {
			// An active tool selection is cleared before the viewer is destroyed.
			if (enableAnnotationsAllowed) {
				ToolManager toolManager = (ToolManager) pdfViewCtrl.getToolManager();
				if (toolManager != null) {
					if (toolManager.getTool() != null) {
						toolManager.deselectAll();
					}
				}
			}

			pdfViewCtrl.destroy();
			pdfViewCtrl = null;
		}

		// The document is dropped even when closing it throws.
		if (pdfDoc != null) {
			try {
				pdfDoc.close();
			} catch (PDFNetException e) {
			} finally {
				pdfDoc = null;
			}
		}

		if (signatureInfo != null) {
			signatureInfo.reset();
			signatureInfo = null;
		}

		// Cleaning temporal files from work directory
		clearDirectory(tempDirPath);

		// Cleaning cache files
		FileCache fileCache = FileCache.getInstance(context);
	     if (fileCache != null) {
	         fileCache.release();
	     }

		// After this, context-dependent calls such as notifyLicenseStatus do nothing, and the view
		// is not meant to be used again.
		context = null;
		// Acquisition views created afterwards receive no listener.
		acquisitionListener = null;
		// The store is closed only when it was opened.
		if (internalDocumentStore != null) {
			internalDocumentStore.close();
		}
		// The pool threads end once the tasks already given to them have run.
		((ThreadPoolExecutor) executor).shutdown();
	}

	/**
	 * Triggers the end process of the complete stamping procedure of the signature image.<br/>
	 * The {@link MobbSignProcessEndListener} receives the document bytes, or null for internal documents or on read error.
	 */
	public void endProcess() {
		// Nothing happens without a listener. Internal documents always produce null bytes;
		// otherwise a read failure is reported and null is still passed on.
		if (processEndListener != null) {
			byte[] documentImageIn = null;
			if (internalDocument == null) {
				try {
					FileInputStream in = new FileInputStream(documentPath);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					NetworkUtils.copyStream(in, out);
					documentImageIn = out.toByteArray();
				} catch (IOException e) {
					String result = "ERROR when stamping signature to document(endProcess)/n" + e.getLocalizedMessage();
					if (errorOccurredListener != null) {
						errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_STAMPING_SIGNATURE, errorMap(result));
					}
				}
			}
			processEndListener.onProcessEnd(documentImageIn);
		}
	}

	/**
	 * Method to fill a PDF document form fields with provided values <br/>
	 */
	public void fillDocumentWithFieldValues(Map<String, Object> fields) {
		try {
			// The values are stored even when no document is open, so the next load fills them.
			setInputFields(fields);

			if (pdfViewCtrl == null || pdfDoc == null) {
				if (errorOccurredListener != null) {
					errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_SAVING_FORM_FIELDS, errorMap("ERROR when saving form fields into document"));
				}
				return;
			}

			// Closes the active tool before fields are changed programmatically.
			closeToolManager();
			fillFormFields();

		} catch (PDFNetException e) {
			String result = "ERROR when saving form fields into document/n" + e.getLocalizedMessage();
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_SAVING_FORM_FIELDS, errorMap(result));
			}
		}
	}

	/**
	 * Get current page number<br/>
	 * <br/>
	 * Current page number represents the current shown page on {@link MobbSignView}.<br/>
	 * @return Current index of shown page.
	 */
	public int getCurrentPage() {
		// Viewer page numbers are 1-based, as updatePageButtons assumes when it compares them with
		// 1.
		return pdfViewCtrl.getCurrentPage();
	}

	/**
	 * Gets the device identifier string from the license component.
	 * @return device identifier string.
     */
    public String getDeviceIdentifier() {
        return getMobbLicense().getDeviceIdentifier();
	}

	/**
	 * Gets the device info string from the license component.
	 * @return device info string of the current device.
     */
    public String getDeviceInfo() {
       return getMobbLicense().getDeviceInfo();
	}

	/**
	 * Recover PDF document fields and values<br/>
	 * <br/>
	 * @return A map with every non-signature field name and value, or null if there is none
	 */

	public Map<String, String> getFields() {
        // Signature fields (type 5) are skipped, and a field without a value maps to an empty
        // string.
        Map<String, String> fields = new HashMap<>();

        try {
            FieldIterator iterator = pdfDoc.getFieldIterator();
            while (iterator.hasNext()) {
                Field pdfField = iterator.next();
                if ((pdfField == null) || !pdfField.isValid()) continue;
                int type = pdfField.getType();

                switch (type) {
                    // signature fields
                    case 5: {
                        break;
                    }
                    default:
                    {
                        String value = pdfField.getValueAsString();
                        if (value == null) {
                            value = "";
                        }
                        fields.put(pdfField.getName(), value);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

		// Null is returned for both "no fields" and "failure", so callers cannot tell them apart.
		if (fields.size() == 0) {
			return null;
		} else {
			return fields;
		}
	}

	/**
	 * Get the stored information of the indicated internal document
	 * @param id internal document ID
	 * @return the internal document, or null if it can not be found
	 */
	public InternalDocument getInternalDocument(String id) {
		// Null comes back for no store, a blank ID or an unknown ID; a found entry is wrapped in a
		// new InternalDocument.
		if (internalDocumentStore != null && !StringUtils.isBlank(id)) {
			Document config = internalDocumentStore.findDocument(id, true, false);
			if (config != null) {
				return new InternalDocument(config);
			} else {
				"getInternalDocument(): document with ID ".concat(id).concat(" could not be retrieved");
			}
		}
		return null;
	}

	/**
	 * List stored internal document ids
	 *
	 * @return ids of the stored internal documents
	 */
	public List<String> getInternalDocuments() {
		// Returns an empty list when there is no store.
		List<String> documents = new ArrayList<>();
		if (internalDocumentStore != null) {
			List<Document> configs = internalDocumentStore.listDocuments(false, false);
			for (Document document : configs) {
				documents.add(document.getUuid());
			}
		}
		return documents;
	}

	/**
	 * Get the MobbLicense instance related with this signature
	 * @return instance of MobbLicense.
     */

    public MobbLicense getMobbLicense() {
        // Created lazily from the context and the SDK version; after destroy has cleared the
        // context a new one cannot be built correctly.
        if (mobbLicense == null){
            mobbLicense = new MobbLicense(context, AbstractLicense.MobbLicenseProduct.MOBB_SIGN, getSDKVersionFieldFromAssets());
        }
        return mobbLicense;
	}

    /**
	 * Get Mobb Sign location listener<br/>
	 * <br/>
	 * Mobb Sign location listener is notified when no valid location is found while device location is enabled.<br/>
	 * @return instance of attached MobbSignLocationListener.
	 */

	public MobbSignLocationListener getMobbSignLocationListener() {
		return locationListener;
	}

    public int getPageCount() {
        // Returns 0 when the page count cannot be read.
        int pages = 0;
        try {
            pages = pdfDoc.getPageCount();
        } catch (PDFNetException e) {
            e.getMessage();
        }
        return pages;
    }

	/**
	 * Get SDK version property
	 * @return SDK version read from assets
     */
	public String getSDKVersion() {
		return getSDKVersionFieldFromAssets();
    }

	/**
	 * Get PDF document form field value, related to passed field name as parameter.<br/>
	 * <br/>
	 * @param fieldName
	 * @return Returns field value, related to passed field name as parameter.
	 */

	public String getValueOfField(String fieldName) {
        // Null means no name, no document, no valid field or a read failure; an empty string means
        // the field exists without a value.
        String value = null;

        if ((fieldName != null) && (pdfDoc != null)) {
            try {
                Field field = pdfDoc.getField(fieldName);
                if ((field != null) && field.isValid()) {
                    value = field.getValueAsString();
                    if (value == null) {
                        value = "";
                    }
                }
            } catch (Exception e) {
            }
        }

		return value;
	}

	/**
	 * Get current zoom level
	 * @return Current zoom level for current document
	 */
	public double getZoomLevel() {
		return pdfViewCtrl.getZoom();
	}

	/**
	 * Force viewer to go to first page of PDF document<br/>
	 * @return Indicates first page navigation success or not.
	 */
	public boolean goToFirstPage() {
		return pdfViewCtrl.gotoFirstPage();
	}

	/**
	 * Force viewer to go to last page of PDF document<br/>
	 * @return Indicates last page navigation success or not.
	 */
	public boolean goToLastPage() {
		return pdfViewCtrl.gotoLastPage();
	}

	/**
	 * Force viewer to go to next page of PDF document<br/>
	 * @return Indicates next page navigation success or not.
	 */
	public boolean goToNextPage() {
		return pdfViewCtrl.gotoNextPage();
	}

	/**
	 * Force viewer to go to page number of PDF document<br/>
	 * @param pageNumber Page number to display on viewer.
	 * @return Indicates page navigation success or not.
	 */
	public boolean goToPage(int pageNumber) {
		return pdfViewCtrl.setCurrentPage(pageNumber);
	}

	/**
	 * Force viewer to go to previous page of PDF document<br/>
	 * @return Indicates previous page navigation success or not.
	 */
	public boolean goToPreviousPage() {
		return pdfViewCtrl.gotoPreviousPage();
	}

	/**
	 * Indicate whether annotations are allowed or not<br/>
	 * <br/>
	 * To allow annotations in current document, there are two conditions:<br/>
	 * <li>Current document should not be signed <b>{@link com.renrolia.mobbsign.view.MobbSignView#isSigned()}</b>.</li>
	 * <li>Current document should not be editable <b>{@link com.renrolia.mobbsign.view.MobbSignView#isEditable()}</b>.</li>
	 * @return Indicates whether current document could be annotated or not.
	 */
	public boolean isAnnotationsAllowed() {
		return annotationsAllowed;
	}

	/**
	 * Indicate whether document is signed or not<br/>
	 * @throws PDFNetException Can throw an exception to notify user about a document manipulation problem.
	 * @return true if document has a signature field with a value.
	 */
	public boolean isSigned() throws PDFNetException {
		// Returns true as soon as any type-5 field holds a value; a document with no fields
		// returns false at once.
		if (pdfDoc == null || pdfDoc.getFieldIterator() == null || !pdfDoc.getFieldIterator().hasNext()) {
			return false;
		}
		FieldIterator i = pdfDoc.getFieldIterator();
		while (i.hasNext()) {
			Field f = i.next();
			// 5 is the signature field type
			if (f.getType() == 5 && f.getValue() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Load PDF document with input values using PDF {@link InputStream}
	 * @param pdfInputStream InputStream where PDF binaries exists.
	 * @param inputName Filename for the PDF document
	 * @param inputValues Values map for PDF Fields to be filled with.
	 */
	public void loadPDFDocument(InputStream pdfInputStream, String inputName, Map<String, Object> inputValues) {
		// The values are stored before loading so that fillFormFields applies them during the
		// load.
		setInputFields(inputValues);
		loadPDFDocument(pdfInputStream, inputName);
	}

	public void loadPDFDocument(InputStream pdfInputStream, String inputName, Map<String, Object> inputValues, String password) {
		setInputFields(inputValues);
		loadPDFDocument(pdfInputStream, inputName, password);
	}

	/**
	 * Load PDF document using {@link InputStream}<br/>
	 * @param pdfInputStream PDF document input stream
	 * @param inputName Filename for the PDF document
	 */
	public void loadPDFDocument(InputStream pdfInputStream, String inputName) {
		// A null password leaves opening to the default security handler.
		loadDocumentStream(pdfInputStream, inputName, null);
	}

	/**
	 * Load PDF document using {@link InputStream}<br/>
	 * @param pdfInputStream PDF document input stream
	 * @param inputName Filename for the PDF document
	 * @param password Password for PDF document
	 */
	public void loadPDFDocument(InputStream pdfInputStream, String inputName, String password) {
		loadDocumentStream(pdfInputStream, inputName, password);
	}

	/**
	 * Load a PDF document stored internally
	 *
	 * @param internalDocumentId ID of the internal document
	 */
	public void loadPDFDocumentInternallyStored(String internalDocumentId) {
		// Reports an error with the requested ID when no store exists.
		if (internalDocumentStore == null) {
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT, errorMapWithDocId("ERROR when visualizing document", internalDocumentId));
			}
		} else {
			Document inputDoc = null;
			// An ID the store cannot parse throws NumberFormatException, which is treated like an
			// unknown ID.
			try {
				inputDoc = internalDocumentStore.findDocument(internalDocumentId, true, true);
			} catch (NumberFormatException e) {
			}
			if (inputDoc == null) {
				if (errorOccurredListener != null) {
					errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT, errorMapWithDocId("ERROR when visualizing document", internalDocumentId));
				}
			} else {
				loadInternalDocument(inputDoc);
			}
		}
	}

	/**
	 * Signs a stored internal document on the configured signature server.
	 *
	 * @param internalDocumentId ID of the internal document
	 */
	public void signInternalDocument(String internalDocumentId) {
		// A blank ID or missing store is reported as a stamping error that carries the requested
		// ID.
		if (internalDocumentStore != null && !StringUtils.isBlank(internalDocumentId)) {
			// When the requested document is the one already loaded, nothing happens and nothing
			// is reported.
			if (internalDocument == null || !internalDocument.getUuid().equalsIgnoreCase(internalDocumentId)) {
				Document inputDoc = internalDocumentStore.findDocument(internalDocumentId, true, true);
				if (inputDoc == null) {
					if (errorOccurredListener != null) {
						errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_STAMPING_SIGNATURE, errorMapWithDocId("Document not found", internalDocumentId));
					}
				} else {
					signInternalDocumentTask(inputDoc);
				}
			}
		} else {
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_STAMPING_SIGNATURE, errorMapWithDocId("ERROR when stamping signature to document", internalDocumentId));
			}
		}
	}

	/**
	 * Configure fields to be filled in before loading PDF document from a file path<br/>
	 * @param path PDF document path
	 * @param inputName Filename for the PDF document
	 * @param inputValues Values to be filled into PDF document
	 */

    public void loadPDFDocument(String path, String inputName, Map<String, Object> inputValues) {
        // Input values are stored first, then the path overload opens the file.
        setInputFields(inputValues);
        loadPDFDocument(path, inputName);
    }

    /**
     * Configure fields to be filled in before loading PDF document from a file path<br/>
     * @param path PDF document path
     * @param inputName Filename for the PDF document
     * @param inputValues Values to be filled into PDF document
     * @param password Password for PDF document
     */
    public void loadPDFDocument(String path, String inputName, Map<String, Object> inputValues, String password) {
        setInputFields(inputValues);
        loadPDFDocument(path, inputName, password);
    }

	/**
	 * Load PDF document from a file path
	 * @param path Path of the PDF document
	 * @param inputName Filename for the PDF document
	 */
	public void loadPDFDocument(String path, String inputName) {
		// A missing or unreadable file is reported as a viewing error; the opened stream is copied
		// into a temp file by loadDocumentStream.
		try {
			loadPDFDocument(new FileInputStream(path), inputName);
		} catch (IOException e) {
			String result = "ERROR when visualizing document/n" + e.getLocalizedMessage();
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT, errorMap(result));
			}
		}
	}

	/**
	 * Load PDF document from a file path
	 * @param path Path of the PDF document
	 * @param inputName Filename for the PDF document
	 * @param inputPassword Password for PDF document if encryption is required
	 */
	public void loadPDFDocument(String path, String inputName, String inputPassword) {
		try {
			loadPDFDocument(new FileInputStream(path), inputName, inputPassword);
		} catch (IOException e) {
			String result = "ERROR when visualizing document/n" + e.getLocalizedMessage();
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT, errorMap(result));
			}
		}
	}

	/**
	 * Initializes settings, viewer, layout, annotations and internal storage
	 */
	private void init(Context contextIn, Bundle attributeSet) {
        // Order matters: defaults come before overrides, and initViewer creates the viewer and
        // bars that setupLayout adds. Annotations need the viewer, and the store must be open
        // before expired documents are cleaned.
        context = contextIn;
		// With 60 core threads, tasks start at once until 60 are busy, then wait in the queue of
		// 80; the pool grows toward 80 threads only after the queue is full, and a task beyond 160
		// in flight is rejected by the default handler.
		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
		initDefaultSettings();

		if (attributeSet != null) {
			// Each override is validated like a default; no error listener can be set during
			// construction, so invalid entries are dropped silently.
			Iterator<String> keys = attributeSet.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				applySetting(key, attributeSet.get(key));
			}
		}
		initViewer();
		setupLayout();
		setupAnnotations();
		initInternalStorage(contextIn);
		cleanExpiredDocuments();
	}

	private void addDevicePpiField() {
		// The density in dots per inch, such as 440, is stamped as the "Device-ppi" custom field.
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		addCustomField("Device-ppi", String.valueOf(dpi));
	}

	/**
	 * Constructor with default settings
	 * @param context context in which the view is shown
	 */
	public MobbSignView(Context context) {
		super(context);
		// Shared by all constructors; in this one and the XML one no overrides are applied.
		init(context, null);
	}

	/**
	 * Constructor used when inflating from xml; default settings are applied
	 *
	 * @param attrs AttributeSet of the view
	 */
	public MobbSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML attributes are not read; defaults apply.
		init(context, null);
	}

	/**
	 * Constructor with custom properties bundle
	 * @param context context in which signature pad is shown
	 * @param customizationProperties Customization properties applied to signature pad
	 */
	public MobbSignView(Context context, Bundle customizationProperties) {
		super(context);
		init(context, customizationProperties);
	}

	/**
	 * Enables or disables annotation mode, updating the top bar buttons
	 * @param enable : indicates if annotation mode should be enabled or not
	 */
	private void setAnnotationMode(boolean enable) {
		// Does nothing when annotation tools are not available.
		if (enableAnnotationsAllowed) {
			annotationsMode = enable;
			if (enable) {
				// Enabling only takes effect with a top bar and permitted annotations;
				// annotDocument then shows the toolbar.
				if (isTopBarShowing() && annotationsAllowed) {
					setButtonVisible(annotsButton, false);
					setButtonVisible(signButton, false);
					setButtonVisible(confirmButton, true);
					setButtonVisible(deleteButton, true);
					setButtonVisible(doneButton, false);
					annotDocument();
				}
			} else {
				if (isTopBarShowing()) {
					setButtonVisible(annotsButton, true);
					setButtonVisible(signButton, true);
					setButtonVisible(confirmButton, false);
					setButtonVisible(deleteButton, false);
					// Disabling restores the normal buttons and recomputes the done button from
					// the signature count.
					updateConfirmButton();
				}
				if (annotationToolbar != null) {
					annotationToolbar.hide(true);
				}
			}
	     }
	}

	private int computeRotation(Context context) {
		// Combines the display rotation with whether the display is wider than tall. A phone
		// turned to ROTATION_90 is wider than tall and gives LANDSCAPE, while a naturally
		// landscape tablet at ROTATION_90 is taller than wide and gives REVERSE_PORTRAIT.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = windowManager.getDefaultDisplay();
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();
		boolean orientation_landscape = width >= height;
		int display_mode = mDisplay.getRotation();

		switch (display_mode) {
			case Surface.ROTATION_0:
				return (orientation_landscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case Surface.ROTATION_90:
				return (orientation_landscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_180:
				return (orientation_landscape) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_270:
				return (orientation_landscape) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
	}

	private void setOrientationLock(boolean lock) {
		// Only a context that is itself an Activity is locked; a wrapped activity context is left
		// unlocked.
		if (context instanceof Activity) {
			setLockedOrientation((Activity) context, lock);
		}
	}

	private void applySetting(String setting, Object value) {
		// validateProperty returns true when the value is rejected; such a value is reported and
		// not stored.
		boolean error = MobbSignCustomizationProperties.validateProperty(setting, value);
		if (error) {
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_CUSTOMIZATION_PROPERTY, errorMap("ERROR when adding customization property"));
			}
			return;
		}

		// The value's runtime type picks the Bundle put method. A null or other type is not
		// stored, so, for example, a null "backbtn.icon" later reads as the Bundle default 0 and
		// no icon is set.
		if (value instanceof String) {
			settings.putString(setting, (String) value);
		} else if (value instanceof Boolean) {
			settings.putBoolean(setting, (Boolean) value);
		} else if (value instanceof Integer) {
			settings.putInt(setting, (Integer) value);
		} else if (value instanceof Float) {
			settings.putFloat(setting, (Float) value);
		}
	}

	/**
	 * Signs a stored internal document on the signature server in background.
	 */
	private void signInternalDocumentTask(Document inputDocument) {
		// Needs a configured server; the task then signs every record of the stored document in
		// the background.
		if (signatureServer == null) {
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_STAMPING_SIGNATURE, errorMapWithDocId("Signature server not configured", inputDocument.getUuid()));
			}
		} else {
			new SignInternalDocumentTask(this, inputDocument).execute(signatureServer);
		}
	}

	/**
	 * Sets default values in settings bundle
	 */
	private void initDefaultSettings() {
        // A fresh Bundle, so this must run before any override is applied.
        settings = new Bundle();
        // Title bar
        applySetting("title.text", "");
        applySetting("title.text.color", Color.BLACK);
        applySetting("topbar.showing", true);
        applySetting("topbar.background.color", Color.argb(0xFF, 0xF5, 0xF5, 0xF5));
        applySetting("bottombar.showing", true);
        applySetting("bottombar.background.color", Color.argb(0xFF, 0xF5, 0xF5, 0xF5));
        // Top bar buttons
        applySetting("backbtn.showing", true);
        applySetting("backbtn.text", StringResolver.getLocalizedString(context, "mobbsign_back"));
        applySetting("backbtn.text.color", Color.BLACK);
        // Null is not stored, so the back button has no icon unless overridden.
        applySetting("backbtn.icon", null);
        applySetting("backbtn.background.resource", 0);
        applySetting("confirmbtn.text", StringResolver.getLocalizedString(context, "mobbsign_confirm"));
        applySetting("confirmbtn.text.color", Color.BLACK);
        applySetting("confirmbtn.icon", android.R.drawable.ic_menu_save);
        applySetting("confirmbtn.background.resource", 0);
        applySetting("donebtn.text", StringResolver.getLocalizedString(context, "mobbsign_finalize"));
        applySetting("donebtn.text.color", Color.BLACK);
        applySetting("donebtn.icon", android.R.drawable.ic_menu_send);
        applySetting("donebtn.background.resource", 0);
        applySetting("signbtn.text", StringResolver.getLocalizedString(context, "mobbsign_sign"));
        applySetting("signbtn.text.color", Color.BLACK);
        applySetting("signbtn.icon", android.R.drawable.ic_menu_edit);
        applySetting("signbtn.background.resource", 0);
        applySetting("savebtn.text", StringResolver.getLocalizedString(context, "mobbsign_save"));
        applySetting("savebtn.text.color", Color.BLACK);
        applySetting("savebtn.icon", android.R.drawable.ic_menu_save);
        applySetting("savebtn.background.resource", 0);
        applySetting("deletebtn.text", StringResolver.getLocalizedString(context, "mobbsign_delete"));
        applySetting("deletebtn.text.color", Color.BLACK);
        applySetting("deletebtn.icon", android.R.drawable.ic_menu_delete);
        applySetting("deletebtn.background.resource", 0);
        // Bottom bar buttons
        applySetting("zoominbtn.text", StringResolver.getLocalizedString(context, "mobbsign_zoom_in"));
        applySetting("zoominbtn.text.color", Color.BLACK);
        applySetting("zoominbtn.icon", 0);
        applySetting("zoominbtn.background.resource", 0);
        applySetting("zoomoutbtn.text", StringResolver.getLocalizedString(context, "mobbsign_zoom_out"));
        applySetting("zoomoutbtn.text.color", Color.BLACK);
        applySetting("zoomoutbtn.icon", 0);
        applySetting("zoomoutbtn.background.resource", 0);
        applySetting("prevpagebtn.text", StringResolver.getLocalizedString(context, "mobbsign_previous"));
        applySetting("prevpagebtn.text.color", Color.BLACK);
        applySetting("prevpagebtn.icon", 0);
        applySetting("prevpagebtn.background.resource", 0);
        applySetting("nextpagebtn.text", StringResolver.getLocalizedString(context, "mobbsign_next"));
        applySetting("nextpagebtn.text.color", Color.BLACK);
		applySetting("nextpagebtn.icon", 0);
		applySetting("nextpagebtn.background.resource", 0);
		applySetting("annotsbtn.text", StringResolver.getLocalizedString(context, "annots"));
		applySetting("annotsbtn.text.color", Color.BLACK);
		applySetting("annotsbtn.icon", 0);
		applySetting("annotsbtn.background.resource", 0);
		applySetting("handannotbtn.text", StringResolver.getLocalizedString(context, "hand.annot"));
		applySetting("handannotbtn.text.color", Color.BLACK);
		applySetting("handannotbtn.icon", 0);
		applySetting("handannotbtn.background.resource", 0);
		applySetting("textannotbtn.text", StringResolver.getLocalizedString(context, "text.annot"));
		applySetting("textannotbtn.text.color", Color.BLACK);
		applySetting("textannotbtn.icon", 0);
		applySetting("textannotbtn.background.resource", 0);
		// Also used as the colour of the text stamped under the signature.
		applySetting("signature.stroke.color", Color.argb(255, 30, 30, 153));
		applySetting("signature.stroke.width", 3.0f);
		applySetting("device.position.enabled", false);
		// Compared with Location.getAccuracy, which is in metres: fixes with accuracy up to 10000
		// m are accepted.
		applySetting("device.position.accuracy", 10000);
		// 20 * 60 * 1000 = 1,200,000 ms, so a fix older than 20 minutes can be refused as
		// outdated.
		applySetting("device.position.last.time", 20 * 60 * 1000);
        // -1 means no required signature count.
        applySetting("signature.capture.number", -1);
        applySetting("signature.acquisitioo.timeout", DEFAULT_SIGNATURE_ACQUISITION_TIMEOUT);
		applySetting("pdf.font.filename", "");
		applySetting("pdf.form.editable", false);
		applySetting("allow.sign.after.tsa.error", false);
		applySetting("enable.annotations", false);
		applySetting("store.doc.after.sign.error", false);
		// Days since last change after which cleanExpiredDocuments removes a stored document.
		applySetting("store.doc.internally.expiration", 15);
		// Text stamp limits: sizes 8 to 10 and at most 4 lines for layout, and 100 characters for
		// truncation in addTextToSign.
		applySetting("textstamp.size.min", 8);
		applySetting("textstamp.size.max", 10);
		applySetting("textstamp.lines.max", 4);
		applySetting("textstamp.characters.max", 100);
    }

    /**
	 * Setup signature pad layout, based on style defined parameters
	 */
	private void setupLayout() {
		// The bottom bar is added before the top bar and the viewer so that their ids exist when
		// the ABOVE and BELOW rules are set.
		setBackgroundColor(Color.WHITE);
		// Layout programmatically
		if (isBottomBarShowing()) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			bottomBar.setBackgroundColor(settings.getInt("bottombar.background.color", 0));
			bottomBar.setId(R.id.bottombar);
			addView(bottomBar, lp);
		} else {
			// A hidden bar is still added with a height of 1 pixel, so that the viewer and
			// overlays can keep their ABOVE and BELOW rules.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			bottomBar.setBackgroundColor(settings.getInt("bottombar.background.color", 0));
			bottomBar.setId(R.id.bottombar);
			addView(bottomBar, lp);
		}

		if (isTopBarShowing()) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_TOP);
			topBar.setBackgroundColor(settings.getInt("topbar.background.color", 0));
			topBar.setId(R.id.topbar);
			addView(topBar, lp);
		} else {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lp.addRule(ALIGN_PARENT_TOP);
			topBar.setBackgroundColor(settings.getInt("topbar.background.color", 0));
			topBar.setId(R.id.topbar);
			addView(topBar, lp);
		}
		// The viewer fills the space between the two bars.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ABOVE, R.id.bottombar);
		lp.addRule(BELOW, R.id.topbar);
		pdfViewCtrl.setId(R.id.pdfview);
		addView(pdfViewCtrl, lp);

		// This key has no default entry, so a missing value means the progress bar is shown.
		if (settings.getBoolean("progressbar.showing", true)) {
			progressBar = new ProgressBar(context);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.GONE);
			addView(progressBar, lp);
		}

		// The overlay that shows the acquired signature, placed between the bars and hidden until
		// an acquisition finishes; it serves as its own touch listener.
		signatureView = new SignatureView(context);
		signatureView.getSignatureImageView().setScaleType(ImageView.ScaleType.MATRIX);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ABOVE, R.id.bottombar);
		params.addRule(BELOW, R.id.topbar);
		signatureView.setLayoutParams(params);
		signatureView.setOnTouchListener(signatureView);
		signatureView.setVisibility(View.GONE);
		// A custom box background, with optional margins, is used only for a positive resource id.
		if (settings.getInt("signaturebox.background.resource", 0) > 0) {
			int resouceId = settings.getInt("signaturebox.background.resource", 0);
			int left = settings.getInt("signaturebox.background.margin.left", 0);
			int top = settings.getInt("signaturebox.background.margin.top", 0);
			int right = settings.getInt("signaturebox.background.margin.right", 0);
			int bottom= settings.getInt("signaturebox.background.margin.bottom", 0);
			signatureView.setSignatureBoxBackgroundResource(resouceId, left, top, right, bottom);
		}
		addView(signatureView);

		// Read after overrides, so the customized stroke, capture number and timeout apply to the
		// first signature.
		signatureConfiguration.setStrokeColor(settings.getInt("signature.stroke.color"));
		signatureConfiguration.setStrokeWidth(settings.getFloat("signature.stroke.width"));
		signatureCaptureNumber = settings.getInt("signature.capture.number");
		signatureConfiguration.setSignatureAcquisitionTimeout(settings.getInt("signature.acquisitioo.timeout"));
		// Buttons exist only for shown bars; methods that touch them check isTopBarShowing or
		// isBottomBarShowing first.
		if (isTopBarShowing()) {
			setupTopBarButtons();
		}
		if (isBottomBarShowing()) {
			setupBottomBarButtons();
		}
	}

	/**
	 * Sets up the tool manager if form editing or annotations are enabled AND
	 * the SoldeBex classes are available.
	 */
	private void setupAnnotations() {
		// Either form editing or annotations needs the tool manager.
		boolean annotations = settings.getBoolean("pdf.form.editable", false);
		annotations = annotations || settings.getBoolean("enable.annotations", false);
		if (annotations) {
			try {
				// Probes whether the viewer configuration class is on the classpath; when it is
				// missing, both features are switched off and the document is marked non-editable.
				Class.forName("com.soldebex.pdf.config.PDFViewCtrlConfig");
				setupToolManager();
				enableAnnotationsAllowed = true;
			} catch (ClassNotFoundException e) {
				applySetting("pdf.form.editable", false);
				applySetting("enable.annotations", false);
				setEditable(false);
			}
		}
	}

	/**
	 * Opens the internal document store when documents are kept after a signing error
	 */
	private void initInternalStorage(Context context) {
		// The Room classes are probed before the store is created; without them the setting is
		// switched off.
		if (settings.getBoolean("store.doc.after.sign.error")) {
			try {
				Class.forName("androidx.room.Room");
				internalDocumentStore = new RoomDocumentStore();
				internalDocumentStore.open(context);
				if (internalDocumentStore == null) {
					applySetting("store.doc.after.sign.error", false);
				}
			} catch (ClassNotFoundException e) {
				applySetting("store.doc.after.sign.error", false);
			}
		}
	}

	/**
	 * Sets up the signature pen into configured Acquisition View
	 */
	private void setupSignaturePen() {
		// The key has no default, so a missing value reads false and finger input stays.
		if (settings.getBoolean("signature.pen.enabled")) {
			signatureAcquisitionType = SignatureAcquisitionType.ACTIVE_PEN;
			((SignatureAcquisitionView) acquisitionView).setAcquisitionType(signatureAcquisitionType);
		}
	}

	/**
	 * Setup top bar visual and functional components
	 */
	private void setupTopBarButtons() {
		// Two groups share the bar: a left group with back and title at weight 75, and a
		// right-aligned group of action buttons.
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout lay1 = new LinearLayout(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.weight = 75;
		topBar.addView(lay1, lp1);

		// Back button
		if (settings.getBoolean("backbtn.showing")) {
			// The back button gets no id because no layout rule refers to it.
			backButton = createButton(false, 0,
					"backbtn.background.resource",
					"backbtn.icon",
					"backbtn.text",
					"backbtn.text.color",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (backButtonPressedListener != null) {
								backButtonPressedListener.onBackButtonPressed();
							}
						}
					});
		}

		// Title
		titleView = new TextView(context);
		titleView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Large);
        titleView.setTextColor(settings.getInt("title.text.color", Color.BLACK));
        titleView.setText(settings.getString("title.text"));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins(10, 10, 0, 10);
		// The same LayoutParams places both the back button and the title, with the margins set
		// just above.
		if (settings.getBoolean("backbtn.showing")) {
			lay1.addView(backButton, lp);
		}
		lay1.addView(titleView, lp);
		LinearLayout lay2 = new LinearLayout(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER_VERTICAL;
        lay2.setGravity(Gravity.END);
        topBar.addView(lay2, lp2);

		// Action buttons get ids from resources; each click listener delegates to one public or
		// private action.
		saveButton = createButton(true, R.id.savebtn,
				"savebtn.background.resource",
				"savebtn.icon",
				"savebtn.text",
				"savebtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						saveForms();
					}
				});
		// Annots button
		annotsButton = createButton(true, R.id.annotsbtn,
				"annotsbtn.background.resource",
				"annotsbtn.icon",
				"annotsbtn.text",
				"annotsbtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setAnnotationMode(true);
					}
				});
		// handAnnot button
		handAnnotButton = createButton(true, R.id.handannotbtn,
				"handannotbtn.background.resource",
				"handannotbtn.icon",
				"handannotbtn.text",
				"handannotbtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both hand and text annotation buttons disable bottom navigation and
						// enter annotDocument; they start hidden.
						disableNavigation();
						annotDocument();
					}
				});
		// textAnnot button
		textAnnotButton = createButton(true, R.id.textannotbtn,
				"textannotbtn.background.resource",
				"textannotbtn.icon",
				"textannotbtn.text",
				"textannotbtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						disableNavigation();
						annotDocument();
					}
				});
		// Sign button
		signButton = createButton(true, R.id.signbtn,
				"signbtn.background.resource",
				"signbtn.icon",
				"signbtn.text",
				"signbtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onSignPressed();
					}
				});
		confirmButton = createButton(true, R.id.confirmbtn,
				"confirmbtn.background.resource",
				"confirmbtn.icon",
				"confirmbtn.text",
				"confirmbtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onConfirmPressed();
					}
				});
		// Done button
		doneButton = createButton(true, R.id.donebtn,
				"donebtn.background.resource",
				"donebtn.icon",
				"donebtn.text",
				"donebtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						endProcess();
					}
				});
		deleteButton = createButton(true, R.id.deletebtn,
				"deletebtn.background.resource",
				"deletebtn.icon",
				"deletebtn.text",
				"deletebtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// One delete button serves both modes: it deletes annotations while
						// annotating, and otherwise refreshes the bottom bar and drops the
						// acquired signature.
						if (annotationsMode) {
							deleteAnnotations();
						} else {
							updateBottomBar();
							deleteSignature();
						}
					}
				});

		// Initial state: confirm, delete and both annotation buttons are hidden and disabled, done
		// stays disabled until a signature is stamped, and save waits for setEditable.
		setButtonVisible(confirmButton, false);
		setButtonVisible(deleteButton, false);
		setButtonVisible(handAnnotButton, false);
		setButtonVisible(textAnnotButton, false);
		doneButton.setEnabled(false);
		saveButton.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.setMargins(0, 5, 10, 5);
		lp3.weight = 50;
		// The order of these addView calls fixes the left-to-right order of the action buttons.
		lay2.addView(saveButton, lp3);
		lp3.setMargins(10, 10, 10, 10);
		lp3.gravity = Gravity.CENTER_VERTICAL;
		lay2.addView(annotsButton, lp3);
		lp3.setMargins(0, 5, 10, 5);
		lp3.weight = 50;
		lay2.addView(handAnnotButton, lp3);
		lp3.setMargins(0, 5, 10, 5);
		lp3.weight = 50;
		lay2.addView(textAnnotButton, lp3);
		lp3.setMargins(0, 5, 10, 5);
		lp3.weight = 50;
		lay2.addView(signButton, lp3);
		lp3.setMargins(0, 5, 10, 5);
		lp3.weight = 50;
		lay2.addView(doneButton, lp3);
		lp3.setMargins(0, 5, 10, 5);
		lp3.weight = 50;
		lay2.addView(confirmButton, lp3);
		lp3.setMargins(0, 5, 10, 5);
		lp3.weight = 50;
		lay2.addView(deleteButton, lp3);
	}

	/**
	 * Setup bottom bar visual and functional components
	 */
	private void setupBottomBarButtons() {
		// Buttons are laid out centred in the order previous, zoom out, zoom in, next.
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		// Next page button
		nextPageButton = createButton(false, 0,
				"nextpagebtn.background.resource",
				"nextpagebtn.icon",
				"nextpagebtn.text",
				"nextpagebtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						goToNextPage();
					}
				});
		// Previous page button
		previousPageButton = createButton(false, 0,
				"prevpagebtn.background.resource",
				"prevpagebtn.icon",
				"prevpagebtn.text",
				"prevpagebtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						goToPreviousPage();
					}
				});
		// Zoom in button
		zoomInButton = createButton(false, 0,
				"zoominbtn.background.resource",
				"zoominbtn.icon",
				"zoominbtn.text",
				"zoominbtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						zoomIn();
					}
				});
		// Zoom out button
		zoomOutButton = createButton(false, 0,
				"zoomoutbtn.background.resource",
				"zoomoutbtn.icon",
				"zoomoutbtn.text",
				"zoomoutbtn.text.color",
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						zoomOut();
					}
				});
		// Layout programmatically
		bottomBar.addView(previousPageButton, lp);
		bottomBar.addView(zoomOutButton, lp);
		bottomBar.addView(zoomInButton, lp);
		bottomBar.addView(nextPageButton, lp);
	}

	private void setupZoomLimits() {
		// Called from the document-loaded callback, so the limits are recomputed on every load.
		double startZoom = pdfViewCtrl.getZoom();
		minZoom = startZoom;
		// The limits come from the zoom at load time. The load zoom is the minimum and 5
		// more is the maximum; for example, 1.2 gives 1.2 to 6.2.
		maxZoom = startZoom + 5.0;
		try {

			pdfViewCtrl.setZoomLimits(PDFViewCtrl.ZoomLimitMode.ABSOLUTE, minZoom, maxZoom);

		} catch (PDFNetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commit annotations
	 */
	private void commitAnnotations() {
		// The mode is forced from tool availability, so without tools this does nothing.
		annotationsMode = enableAnnotationsAllowed;
		if (annotationsMode) {
			setAnnotationMode(false);
			annotationToolbar.clearState();
			try {
				// Flattens the annotations into page content and saves incrementally into the
				// working file; the lock is released in finally even when the save fails.
				pdfDoc.lock();
				pdfDoc.flattenAnnotations(false);
				pdfDoc.save(documentPath, SDFDoc.SaveMode.INCREMENTAL, null);
			} catch (PDFNetException exception) {
				if (errorOccurredListener != null) {
					errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_SAVING_FORM_FIELDS, errorMap("Error confirming annotations"));
				}
				return;
			} finally {
				try {
					pdfDoc.unlock();
				} catch (PDFNetException e) {
				}
			}

			try {
				// The document is reloaded so the flattened content is shown, and the page is
				// restored afterwards.
				int page = pdfViewCtrl.getCurrentPage();
				showStampedDocument(documentPath, documentName, documentPassword);
				pdfViewCtrl.setCurrentPage(page);
				FileInputStream in = new FileInputStream(documentPath);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				NetworkUtils.copyStream(in, out);
				byte[] documentImageIn = out.toByteArray();
				// The listener gets the saved file's bytes; tracked annotations are cleared
				// because they are now page content.
				if (annotationSavedListener != null) {
					annotationSavedListener.onAnnotationSaved(documentImageIn);
				}
				if (annotations != null) {
					annotations.clear();
				}
			} catch (IOException exception) {
				if (errorOccurredListener != null) {
					errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_SAVING_FORM_FIELDS, errorMap("Error reloading document after saving annotations"));
				}
			}
		}
	}

	private void onConfirmPressed() {
		// The bottom bar is refreshed first; then annotation mode commits annotations and
		// signature mode stamps.
		updateBottomBar();
		if (annotationsMode) {
			commitAnnotations();
		} else {
			// Confirm and delete are disabled so that a second press cannot start another stamp;
			// finishStamping enables confirm again when stamping fails.
			confirmButton.setEnabled(false);
			deleteButton.setEnabled(false);
			stampDocument();
		}
	}

	private void onSignPressed() {
        // The top bar changes only when acquisition really started: sign is disabled, annots and
        // done are hidden, and navigation is disabled.
        if (signDocument()) {
        	if (isTopBarShowing()) {
				signButton.setEnabled(false);
				annotsButton.setVisibility(View.GONE);
				doneButton.setVisibility(View.GONE);
				disableNavigation();
				if (signButtonPressedListener != null) {
					signButtonPressedListener.onSignButtonPressed();
				}
			}
		}
    }

	private void updateConfirmButton() {
		// Done is enabled when at least one signature exists and the required count is met; with a
		// capture number of 2 it stays disabled after one signature and becomes enabled after two.
		if (signatureCount > 0) {
			if (signatureCaptureNumber == -1 || signatureCount >= signatureCaptureNumber) {
				doneButton.setEnabled(true);
			} else {
				doneButton.setEnabled(false);
			}
		} else {
			doneButton.setEnabled(false);
		}
		// Visibility is set whatever the enabled state.
		doneButton.setVisibility(View.VISIBLE);
	}

	private void updateSignButton() {
		// Sign is disabled once the required count is reached; with capture number 2 and count 2
		// it is disabled, and with -1 it is never disabled here.
		if (signatureCaptureNumber != -1 && signatureCount >= signatureCaptureNumber) {
			signButton.setEnabled(false);
		} else {
			signButton.setEnabled(true);
		}
		signButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a new signature acquisition view
	 * @return true if the acquisition view could not be created
	 */
	private boolean startSignatureAcquisition() {
		// Set default signature acquisition type
		signatureAcquisitionType = SignatureAcquisitionType.FINGER;
		// Remove previous if exists
		if (acquisitionView != null) {
            // A leftover acquisition view is removed before a new one is added.
            removeView(acquisitionView);
        }
		// Each acquisition gets a new view with the current configuration and listeners;
		// setupSignaturePen may switch it to pen input.
		acquisitionView = new SignatureAcquisitionView(context, acquisitionListener, signatureConfiguration, toolTypeUsedListener);
        setupSignaturePen();
        if (acquisitionView != null) {
			final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ABOVE, R.id.bottombar);
			params.addRule(BELOW, R.id.topbar);
			addView(acquisitionView, params);
		}
		// A constructor never yields null, so this reports success.
		return acquisitionView == null;
	}

	/**
	 * Stamp the acquired signature into document, verifying it first when the configuration requires it
	 */
	public void stampDocument() {
		// With verification, stamping waits for the verificator's asynchronous answer; failures go
		// through errorOccurredWithMap, which also resets the signature state.
		if (signatureConfiguration.isVerification()) {
			if (isMobbIdAvailable()) {
				if (signatureVerificator != null) {
					// The encoded signature is decoded into strokes, and the stroke array is
					// wrapped once more before being sent as text with the user id.
					SignatureStrokes strokes = SignatureDecoder.parseSignature(signatureInfo.getEncodedSignature());
					JSONArray result = signatureDataToJson(strokes);
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(result);
					String signatureData = jsonArray.toString();
					signatureVerificator.verifySignature(signatureConfiguration.getUserId(), signatureData, new SignatureVerificator.SignatureVerificationListener() {
						@Override
						public void signatureVerificationFinished(SignatureVerificator.SignatureVerificationResult signatureVerificationResult) {
							if (SignatureVerificator.SignatureVerificationResult.USER_VERIFIED == signatureVerificationResult) {
								finishStamping();
							} else if (SignatureVerificator.SignatureVerificationResult.USER_NOT_VERIFIED == signatureVerificationResult) {
								errorOccurredWithMap(MobbSignResultCodes.ERROR_SIGNATURE_NOT_VERIFIED, null);
							} else {
								errorOccurredWithMap(MobbSignResultCodes.ERROR_VERIFYING_SIGNATURE, null);
							}
						}
					});
				} else {
					errorOccurredWithMap(MobbSignResultCodes.ERROR_VERIFYING_SIGNATURE, null);
				}
			} else {
				errorOccurredWithMap(MobbSignResultCodes.ERROR_VERIFICATION_MODULE_NOT_PRESENT, null);
			}
			// The orientation is unlocked as soon as the request is sent, before any verification
			// answer arrives.
			setOrientationLock(false);
		} else {
			finishStamping();
		}
	}

	private void finishStamping() {
		try {
			// Both PDF errors and unmet preconditions are reported as stamping errors, and confirm
			// is enabled again so the user can retry.
			stampSignature();
		} catch (PDFNetException e) {
			String result = "ERROR when stamping signature to document/n" + e.getLocalizedMessage();
			if (errorOccurredListener != null) {
                errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_STAMPING_SIGNATURE, errorMap(result));
            }
			if (confirmButton != null) {
				confirmButton.setEnabled(true);
			}
		} catch(IllegalStateException ills) {
            String result = "ERROR when stamping signature to document/n" + ills.getLocalizedMessage();
            if (errorOccurredListener != null) {
                errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_STAMPING_SIGNATURE, errorMap(result));
            }
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }
	}

	private void addSdkVersionField() {
		// Reads the version from assets again and stores it as a custom field.
		addCustomField(FIELD_VERSION, getSDKVersionFieldFromAssets());
	}

	/**
	 * Stamp image into PDF document
	 */
	private void stampSignature() throws PDFNetException {
		// Checked in order: key, signature, then license; each missing one throws
		// IllegalStateException, which finishStamping reports.
		if (publicKey == null) {
			throw new IllegalStateException("Public key parameter not initialized");
		}
		if (signatureInfo == null) {
			throw new IllegalStateException("Handwritten signature not acquised yet");
		}
		if (!licenseValid) {
			throw new IllegalStateException("License has not been checked successfully. Please review the license configuration");
		}
		Rect rect = new Rect();
		double[] point1;
		double[] point2;
		float[] values;

		// A configured position rectangle fixes where the signature goes; otherwise the on-screen
		// position of the dragged signature view is used.
		if (signatureConfiguration != null && signatureConfiguration.getPositionRect() != null) {
			Rect rectView = NetworkUtils.toViewRect(signatureConfiguration.getPositionRect(), pdfViewCtrl);

			Bitmap bitmap = signatureInfo.getBitmap();
			// The bitmap size is converted into page lengths so that it can be compared with the
			// configured rectangle.
			int bitmapWidth = NetworkUtils.screenLengthToPage(bitmap.getWidth(), pdfViewCtrl);
			int bitmapHeight = NetworkUtils.screenLengthToPage(bitmap.getHeight(), pdfViewCtrl);

			Rect fitRect;
			// An oversized signature is scaled down to fit. The acquisition view re-exports its
			// strokes at that scale; other views fall back to a plain bitmap scale.
			if (NetworkUtils.exceedsSignatureBounds(bitmap, signatureConfiguration.getPositionRect(), pdfViewCtrl)) {
				Rect bitmapRect = new Rect();
				// The rectangle is built with top as the height and bottom as 0, matching page
				// space where y grows upward.
				bitmapRect.set(0, bitmapHeight, bitmapWidth, 0);

				double scale = NetworkUtils.computeFitScale(bitmapRect, rectView);
				bitmapRect.set(0, (int)(bitmapHeight * scale), (int)(bitmapWidth * scale), 0);
				fitRect = NetworkUtils.fitRect(bitmapRect, rectView);
				if (acquisitionView instanceof SignatureAcquisitionView) {
					signatureInfo.setBitmap(((SignatureAcquisitionView)acquisitionView).exportBitmap((float)scale));
				} else {
					signatureInfo.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmapRect.width(), bitmapRect.height(), false));
				}
			} else {
				Rect bitmapRect = new Rect();
				bitmapRect.set(0, bitmapHeight, bitmapWidth, 0);
				fitRect = NetworkUtils.fitRect(bitmapRect, rectView);
			}

			// The configured page is used when it lies within 1 to the page count; for example,
			// page 0 or page 7 on a 5-page document falls back to the current page.
			Page currentPage = (signatureConfiguration.getPositionPage() > 0 && signatureConfiguration.getPositionPage() <= pdfDoc.getPageCount()) ?
					pdfDoc.getPage(signatureConfiguration.getPositionPage()) :
					pdfDoc.getPage(pdfViewCtrl.getCurrentPage());
			Matrix2D currentPageDefaultMatrix = currentPage.getDefaultMatrix();
			// The fitted corners go through the inverse of the page's default matrix into page
			// coordinates: left-bottom becomes the first point and right-top the second.
			Matrix2D inverseDefaultMatrix = currentPageDefaultMatrix.inverse();
			Point p1 = inverseDefaultMatrix.multPoint(fitRect.left, fitRect.bottom);
			Point p2 = inverseDefaultMatrix.multPoint(fitRect.right, fitRect.top);
			point1 = new double[]{p1.x, p1.y};
			point2 = new double[]{p2.x, p2.y};
		} else {
			float bottom;
			float left;
			float right;
			float top;

			// 0 index is scaleX property
			values = new float[9];
			// The image view's own matrix is tried first; when it has no translation, the
			// signature view's matrix supplies the position.
			signatureView.getSignatureImageView().getImageMatrix().getValues(values);
			if (values[Matrix.MTRANS_X] == 0 && values[Matrix.MTRANS_Y] == 0) {
				signatureView.getSignatureMatrix().getValues(values);
			}

			// Screen edges relative to the parent rectangle; for example, translate 120, width
			// 300, scale 0.5 and parent left 0 give left 120 and right 270.
			left = values[Matrix.MTRANS_X] - signatureView.getParentRect().left;
			right = values[Matrix.MTRANS_X] + signatureInfo.getBitmap().getWidth() * values[Matrix.MSCALE_X] - signatureView.getParentRect().left;
			top = values[Matrix.MTRANS_Y] - signatureView.getParentRect().top;
			bottom = values[Matrix.MTRANS_Y] + signatureInfo.getBitmap().getHeight() * values[Matrix.MSCALE_Y] - signatureView.getParentRect().top;

			if (acquisitionView instanceof SignatureAcquisitionView) {
				// Strokes are re-exported at the size actually shown; a 150-pixel-wide display of
				// a 300-unit-wide signature gives scale 0.5.
				float scaleXY = (right - left) / signatureInfo.getBounds().width();
				signatureInfo.setBitmap(((SignatureAcquisitionView)acquisitionView).exportBitmap(scaleXY));
			}

			// Stamp image
			if (stampImage != null) {
				int currentPage = pdfViewCtrl.getCurrentPage();
				// Inches become points at 72 per inch, so 2 inches gives 144 pt; y is measured
				// from the page top because page space grows upward.
				float stampWidthPt = stampWidth * 72;
				float stampHeightPt = stampHeight * 72;
				double[] stampSize = pdfViewCtrl.convPagePtToScreenPt(stampWidthPt, pdfDoc.getPage(currentPage).getPageHeight() - stampHeightPt, currentPage);
				// Subtracting the canvas origin turns the converted point into a pixel width and
				// height for the stamp.
				double[] canvasOrigin = pdfViewCtrl.convCanvasPtToScreenPt(0, 0);
				stampSize[0] -= canvasOrigin[0];
				stampSize[1] -= canvasOrigin[1];
				int stampPixelWidth = (int) stampSize[0];
				int stampPixelHeight = (int) stampSize[1];
				int signatureWidth = signatureInfo.getBitmap().getWidth();
				int signatureHeight = signatureInfo.getBitmap().getHeight();
				// Anchor point on the signature; with the default right and bottom alignment and a
				// 300x100 bitmap it is (300, 100).
				int stampX = signatureAlignX == IMAGE_POSITION_X.CENTER ? (signatureWidth/2) : (signatureAlignX == IMAGE_POSITION_X.RIGHT ? signatureWidth : 0);
				int stampY = signatureAlignY == IMAGE_POSITION_Y.CENTER ? (signatureHeight/2) : (signatureAlignY == IMAGE_POSITION_Y.BOTTOM ? signatureHeight : 0);

				// Shifts the stamp so its chosen edge sits on the anchor; a right-top stamp of
				// 80x40 moves the corner to (220, 100).
				stampX = stampAlignX == IMAGE_POSITION_X.CENTER ? (stampX - (stampPixelWidth / 2)) : (stampAlignX == IMAGE_POSITION_X.RIGHT ? (stampX - stampPixelWidth) : stampX);
				stampY = stampAlignY == IMAGE_POSITION_Y.CENTER ? (stampY - (stampPixelHeight / 2)) : (stampAlignY == IMAGE_POSITION_Y.BOTTOM ? (stampY - stampPixelHeight) : stampY);

				// Grow the canvas when the stamp falls outside the signature bitmap
				int signatureOffsetX = 0;
				int leftGrowth = 0;
				int canvasWidth = signatureWidth;
				// A stamp reaching left of the bitmap widens the canvas: stampX -30 gives offset
				// 30, canvas width 330 and stamp at 0, and the screen rectangle's left edge moves
				// 30 left.
				if (stampX < 0) {
					signatureOffsetX = -stampX;
					canvasWidth = signatureWidth + signatureOffsetX;
					leftGrowth = -signatureOffsetX;
					stampX = 0;
				}

				int stampRight = stampPixelWidth + stampX;
				int rightGrowth = 0;
				// Overflow on the right widens the canvas; in the default example stampRight is
				// 220 + 80 = 300, which fits a width of 300.
				if (stampRight > canvasWidth) {
					rightGrowth = stampRight - canvasWidth;
					canvasWidth += rightGrowth;
				}

				int signatureOffsetY = 0;
				int topGrowth = 0;
				int canvasHeight = signatureHeight;
				if (stampY < 0) {
					signatureOffsetY = -stampY;
					canvasHeight = signatureHeight + signatureOffsetY;
					topGrowth = -signatureOffsetY;
					stampY = 0;
				}

				int stampBottom = stampPixelHeight + stampY;
				int bottomGrowth = 0;
				// In the default example stampBottom is 100 + 40 = 140, over the height 100, so
				// the canvas grows by 40 to 300x140.
				if (stampBottom > canvasHeight) {
					bottomGrowth = stampBottom - canvasHeight;
					canvasHeight += bottomGrowth;
				}

				// The composite is drawn at 4 times resolution, so 300x140 becomes 1200x560, and
				// the signature and stamp are scaled into their places on it.
				int scale = 4;
				Bitmap stampedSignature = Bitmap.createBitmap(canvasWidth * scale, canvasHeight * scale, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(stampedSignature);
				Rect srcR = new Rect(signatureOffsetX * scale, signatureOffsetY * scale, (signatureOffsetX + signatureWidth) * scale, (signatureOffsetY + signatureHeight) * scale);
				canvas.drawBitmap(signatureInfo.getBitmap(), null, srcR, new Paint());

				Rect destR = new Rect(stampX * scale, stampY * scale, stampRight * scale, stampBottom * scale);
				canvas.drawBitmap(stampImage, null, destR, new Paint());

				signatureInfo.setBitmap(stampedSignature);

				// The on-screen rectangle grows by the same amounts, keeping the signature where
				// the user put it.
				left += leftGrowth;
				right += rightGrowth;
				top += topGrowth;
				bottom += bottomGrowth;
			}

			// Text to sign
			if (!StringUtils.isBlank(textToSign)) {
				// The text bitmap has the same size as the current signature bitmap, and the text
				// is drawn in the stroke colour.
				Bitmap actualBitmap = signatureInfo.getBitmap();
				Bitmap textBitmap = Bitmap.createBitmap(actualBitmap.getWidth(), actualBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(textBitmap);
				Paint paint=new Paint();
				paint.setColor(settings.getInt("signature.stroke.color"));
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				int maxWidth = actualBitmap.getWidth();
				int minSize = settings.getInt("textstamp.size.min");
				int maxSize = settings.getInt("textstamp.size.max");
				int maxLines = settings.getInt("textstamp.lines.max");

				int size = minSize;
				int lastLines = maxLines;

				// Look for the biggest text size that needs the fewest lines
				int lines;
				// Example with width 300, sizes 10 to 8 and at most 4 lines: 700 px at size 10
				// needs 3 lines and is kept; 630 px at 9 still needs 3; 560 px at 8 needs 2 and
				// wins, so size 8 with 2 lines. Text fitting one line at 10 stops at once.
				do {
					int textWidth;
					paint.setTextSize(maxSize);
					textWidth = Math.round(paint.measureText(textToSign));
					// Ceiling division: 700 / 300 gives 2 with remainder 100, so 3 lines.
					lines = textWidth / maxWidth + (textWidth % maxWidth == 0 ? 0 : 1);
					if (lines < lastLines) {
						lastLines = lines;
						size = maxSize;
					}
					if (lines > 1) {
						maxSize--;
					}
				} while (maxSize >= minSize && lines > 1);
				// The text goes to the split helper with the chosen line count, and the list is
				// reversed so that index 0 is the bottom line.
				List<String> textLines = StringUtils.split(textToSign, lastLines);
				Collections.reverse(textLines);
				paint.setTextSize(size);
				for (int i=0; i < textLines.size(); i++) {
					String line = textLines.get(i);
					Rect textBounds = new Rect();
					paint.getTextBounds(line, 0, line.length(), textBounds);
					int lineHeight = textBounds.height();
					int x = (maxWidth - textBounds.width()) / 2;
					// Lines stack upward from the bottom row; with height 140 and line height 12,
					// the baselines are 139, then 127.
					int y = actualBitmap.getHeight() - (lineHeight * i) - 1;
					// The original bitmap is drawn under each line, so the result holds the
					// signature plus the text.
					canvas.drawBitmap(actualBitmap, 0, 0, null);
					canvas.drawText(line, x, y, paint);
				}
				signatureInfo.setBitmap(textBitmap);
			}

			// The finished bitmap is scaled to the on-screen rectangle; its corners become page
			// points, with left-bottom as the first point and right-top as the second.
			signatureInfo.setBitmap(Bitmap.createScaledBitmap(signatureInfo.getBitmap(), (int) (right - left), (int) (bottom - top), false));
			point1 = pdfViewCtrl.convScreenPtToPagePt(left, bottom);
			point2 = pdfViewCtrl.convScreenPtToPagePt(right, top);
		}

		// Page points are truncated to ints; because page y grows upward, rect.bottom normally
		// holds the smaller y.
		rect.left = (int) point1[0];
		rect.bottom = (int) point1[1];
		rect.right = (int) point2[0];
		rect.top = (int) point2[1];
		signatureInfo.setBounds(rect);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// The progress bar stays visible until the task's onPostExecute resets the state.
		new StampDocumentTask(this).executeOnExecutor(executor, signatureInfo);
	}

	private SignatureAcquisitionListener acquisitionListener = new SignatureAcquisitionListener() {
		@Override
		public void onSignatureAcquisitionStarted() {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAcquisitionCancel() {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isTopBarShowing()) {
						signButton.setEnabled(true);
					}
				}
			});
		}

        @Override
		public void onSignatureAcquisitionFinished(SignatureResult signatureResult) {
			// Results arriving after destroy are dropped.
			if (!cancelled) {
				signatureInfo = signatureResult;
				signatureView.setSignatureInfo(signatureResult);
				// The image and its origin are applied before the view is reset and moved to its
				// start position.
				applySignatureImage();
				signatureView.reset();
				signatureView.traslateToStart();
				// The parent rectangle's bottom is the viewer's height rather than a coordinate;
				// stampSignature subtracts this rectangle's left and top from screen positions.
				signatureView.setParentRect(new Rect(getLeft(), getTop(), getRight(), (pdfViewCtrl.getBottom() - pdfViewCtrl.getTop())));
				acquisitionView.setVisibility(View.GONE);
				signatureView.setVisibility(View.VISIBLE);
				if (signatureAcquiredListener != null) {
					signatureAcquiredListener.onSignatureAcquired();
				}

				// Sign is replaced by confirm and delete while a signature waits for confirmation.
				if (isTopBarShowing()) {
					doneButton.setVisibility(View.GONE);
					setButtonVisible(signButton, false);
					setButtonVisible(confirmButton, true);
					setButtonVisible(deleteButton, true);
				}
				float[] values = new float[9];
                signatureView.getSignatureMatrix().getValues(values);

                signatureAcquisitionType = signatureResult.getAcquisitionType();

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
		}
	};

    private Activity getActivity(Context context) {
        // Walks the ContextWrapper chain down to an Activity; a context that is neither returns
        // null.
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

	/**
	 * Finish document saving process in an asynchronous thread
	 */
	private static class SaveFormTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * The values and missing names are filled in the background and read in onPostExecute.
		 */
		private WeakReference<MobbSignView> viewRef;
		private Map formValues;
		private ArrayList missingRequiredFields;

		private SaveFormTask(MobbSignView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// When the view has been collected, the result is a plain save error.
			MobbSignView view = viewRef.get();
			if (view != null) {
				try {
					formValues = new HashMap();
					FieldIterator i = view.pdfDoc.getFieldIterator();
					boolean allFieldsCorrect = true;
					while (i.hasNext()) {
						Field f = i.next();
						// Only fields with a value go into the map sent to the form-saved
						// listener.
						if (f.getValue() != null) {
							formValues.put(f.getName(), f.getValueAsString());
						}
						// flag 1 marks required fields
						if (f.getFlag(1) && (f.getValue() == null || f.getValueAsString().length() == 0)) {
							if (missingRequiredFields == null) {
								missingRequiredFields = new ArrayList();
							}
							// Each missing name is listed once.
							if (!missingRequiredFields.contains(f.getName())) {
								missingRequiredFields.add(f.getName());
							}
							allFieldsCorrect = false;
						}
					}

					// Saving happens only when every required field has a value; otherwise the
					// incomplete-document code comes back and the file is untouched.
					if (allFieldsCorrect) {
						view.pdfDoc.lock();
						// The document is flattened and saved incrementally into the working file
						// under the document lock.
						view.pdfDoc.flattenAnnotations(true);
						view.pdfDoc.save(view.documentPath, SDFDoc.SaveMode.INCREMENTAL, null);
						view.pdfDoc.unlock();
						return MobbSignResultCodes.RESULT_OK;
					}
					return MobbSignResultCodes.ERROR_DOCUMENT_IS_NOT_COMPLETELY_FILLED;
				} catch (PDFNetException e) {
					// After a PDF error the lock is released if possible, and the generic save
					// error is returned.
					try {
						view.pdfDoc.unlock();
					} catch (PDFNetException unlockException) {
						//no action needed
					}
				}
			}
			return MobbSignResultCodes.ERROR_SAVING_FORM_FIELDS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success the document reloads read-only at the same page, with sign and done back
			// in the top bar; on failure an incomplete form also sends the missing names.
			MobbSignView view = viewRef.get();
			if (view != null) {
				if (result == MobbSignResultCodes.RESULT_OK) {
					int page = view.pdfViewCtrl.getCurrentPage();
					view.setEditable(false);
					view.showStampedDocument(view.documentPath, view.documentName, view.documentPassword);
					view.pdfViewCtrl.setCurrentPage(page);
					if (view.isTopBarShowing()) {
						view.signButton.setVisibility(View.VISIBLE);
						view.doneButton.setVisibility(View.VISIBLE);
						view.handAnnotButton.setVisibility(View.GONE);
						view.textAnnotButton.setVisibility(View.GONE);
						view.setButtonVisible(view.annotsButton, view.annotationsAllowed);
					}

					try {
						view.pdfViewCtrl.setHighlightFields(false);
					} catch (PDFNetException e) {
						e.printStackTrace();
					}

					if (view.documentFormSavedListener != null) {
						view.documentFormSavedListener.onDocumentFormSaved(formValues);
					}

				} else {
					if (view.errorOccurredListener != null) {
						HashMap<String, Object> map = null;
						if (result == MobbSignResultCodes.ERROR_DOCUMENT_IS_NOT_COMPLETELY_FILLED) {
							map = new HashMap<>();
							map.put(ERROR_DETAILS_REQUIRED_FIELDS, missingRequiredFields);
						}
						view.errorOccurredListener.onErrorOccurred(result, map);
					}
				}

				// Progress is hidden and orientation unlocked whatever the result.
				if (view.progressBar != null) {
					view.progressBar.setVisibility(View.GONE);
				}
				view.setOrientationLock(false);
			}
		}
	}

	/**
	 * Finish a signed document saving process in an asynchronous thread
	 */
	private static class StampDocumentTask extends AsyncTask<SignatureResult, Void, DocumentSignResult> {
        /**
         * The page is chosen on the UI thread in onPreExecute and reused in the background and
         * afterwards.
         */
        private WeakReference<MobbSignView> viewRef;
        int resultCode;
        private int page;
		private Matrix matrix;

		private StampDocumentTask(MobbSignView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work: adds version and ppi fields, picks
            // the page and builds the rotation matrix.
            MobbSignView view = this.viewRef.get();
            if (view != null) {
                try {
                    resultCode = MobbSignResultCodes.RESULT_OK;
                    view.addSdkVersionField();
                    view.addDevicePpiField();
	                if (view.signatureConfiguration != null && view.signatureConfiguration.getPositionPage() > 0 && view.signatureConfiguration.getPositionPage() <= view.pdfDoc.getPageCount()) {
		                page = view.signatureConfiguration.getPositionPage();
	                } else {
		                page = view.pdfViewCtrl.getCurrentPage();
	                }

	                matrix = new Matrix();
	                // The bitmap is turned by 360 minus the page rotation; a page rotated 90
	                // degrees gives 270, and an unrotated page gives a full 360-degree turn.
	                int rotationDegrees = view.getRotationDegrees();
	                matrix.postRotate(rotationDegrees);
                } catch (PDFNetException e) {
                    // A failure here leaves the stamping error code unless the background step
                    // sets another code later.
                    resultCode = MobbSignResultCodes.ERROR_STAMPING_SIGNATURE;
                }
            }
        }

        @Override
        protected DocumentSignResult doInBackground(SignatureResult... result) {
            // The rotated signature is written to a PNG in the cache, then signed either through
            // the server stamper or locally into the working file.
            DocumentSignResult documentResult = new DocumentSignResult();
            MobbSignView view = this.viewRef.get();
            if (view != null) {
                try {
                    String reason = null;
                    if (view.signatureConfiguration != null) {
                        reason = view.signatureConfiguration.getSignerName();
                    }

                    // random timestamp server
                    int index = 0;
                    // One server is drawn at random when there are two or more; with zero or one,
                    // index 0 is used.
                    if (view.timestampServers != null && view.timestampServers.size() > 1) {
                        index = new Random().nextInt(view.timestampServers.size());
                    }

                    view.customFields.put("SignatureAcquisitionType", view.signatureAcquisitionType.toString());

                    Bitmap original = result[0].getBitmap();
                    // Fixed temp file name in the cache directory, deleted after signing finishes
                    // without an exception.
                    String signaturePath = view.context.getCacheDir() + File.separator + "signature-temp.png";
                    Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), this.matrix, false);
                    try (FileOutputStream signatureOut = new FileOutputStream(signaturePath)) {
                        rotated.compress(Bitmap.CompressFormat.PNG, 100, signatureOut);
                    }

                    // Certificate signatures go through signAndSave, which uses the signature
                    // server; others are signed locally by PdfSigner into documentPath.
                    if (view.signatureConfiguration.getSignatureType() == SignatureType.BIOMETRIC_WITH_CERTIFICATE) {
                        documentResult = signAndSave(view, page, result[0].getEncodedSignature(),
                                signaturePath, result[0].getBounds(), reason);
                        if (view.documentSignedListener != null) {
                            documentResult.setSignatureResult(result[0]);
                        }
                        resultCode = documentResult.getResultCode();
                    } else {
                        SignatureData signatureData = PdfSigner.signDocument(view.pdfDoc, page, view.publicKey, result[0].getEncodedSignature(),
                                signaturePath, result[0].getBounds(), view.documentPath, view.timestampServers, index, reason,
                                view.customFields, view.signedCustomFields, view.settings.getBoolean("allow.sign.after.tsa.error", false),
								view.signatureConfiguration.getDuplicateSignatureImageList(), view.locationData);

                        if (signatureData.isTimestampRequested()) {
                            resultCode = MobbSignResultCodes.ERROR_TIMESTAMP;
                        }

                        // The document bytes are read only when someone listens for signed
                        // documents; onPostExecute calls that listener only when bytes exist.
                        if (view.documentSignedListener != null) {
		                    documentResult.setSignatureResult(result[0]);

							FileInputStream in = new FileInputStream(view.documentPath);
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							NetworkUtils.copyStream(in, out);
							documentResult.setDocumentBytes(out.toByteArray());

							byte[] encodedSignature = signatureData.getSignature();
							if (encodedSignature != null) {
								documentResult.setSignatureBytes(encodedSignature);
							}
                        }
                    }

                    if(view.mobbLicense != null) {
                        view.mobbLicense.addUsage(resultCode == -1);
                    }

                    File signatureTempFile = new File(signaturePath);
                    signatureTempFile.delete();
                } catch (SignatureNotAllowedException e) {
                    resultCode = MobbSignResultCodes.ERROR_TIMESTAMP;
                } catch (SignatureException e) {
                    resultCode = MobbSignResultCodes.ERROR_STAMPING_SIGNATURE_DATA;
                } catch (IOException e) {
                    resultCode = MobbSignResultCodes.ERROR_STAMPING_SIGNATURE;
                } catch (Throwable e) {
                    resultCode = MobbSignResultCodes.ERROR_STAMPING_SIGNATURE;
                } finally {
                    // The encoded signature is cleared from the result in every outcome.
                    result[0].setEncodedSignature(null);
                }
                documentResult.setResultCode(resultCode);
            }
            return documentResult;
        }

        @Override
        protected void onPostExecute(DocumentSignResult documentResult) {
            // First server-side failures are handled (connection, data, server, or stamping in
            // certificate mode), then success for stored documents, then the common success path;
            // the state is reset in all cases.
            MobbSignView view = this.viewRef.get();
            if (view != null) {
                SignatureType type = view.signatureConfiguration.getSignatureType();
                view.updateBottomBar();
                Bitmap signatureImage = documentResult.getSignatureResult() != null ? documentResult.getSignatureResult().getBitmap() : null;
                int resultVersion = documentResult.getResultCode();
                if ((resultVersion == MobbSignResultCodes.ERROR_CONNECTION_NOT_AVAILABLE
                        || resultVersion == MobbSignResultCodes.ERROR_GETTING_SIGNATURE_DATA
                        || resultVersion == MobbSignResultCodes.ERROR_SIGNING_ON_SERVER)
                        || (resultVersion == MobbSignResultCodes.ERROR_STAMPING_SIGNATURE
                        && type == SignatureType.BIOMETRIC_WITH_CERTIFICATE)) {
                    // Signature error
                    if (view.settings.getBoolean("store.doc.after.sign.error") && documentResult.getConfig() != null) {
                        view.internalDocument = documentResult.getConfig();
                        view.signatureCount++;
                        view.documentPath = view.internalDocument.getFileInfo().openStream();
                        view.showStampedDocument(view.documentPath, view.documentName, view.documentPassword);
                        if (view.errorOccurredListener != null) {
                            view.errorOccurredListener.onErrorOccurred(resultVersion,
                                    view.errorMapWithDocId(documentResult.getErrorMessage(), view.internalDocument.getUuid()));
                        }
                    } else {
                        view.internalDocument = null;
                        if (view.errorOccurredListener != null) {
                            view.errorOccurredListener.onErrorOccurred(resultVersion, view.errorMap(documentResult.getErrorMessage()));
                        }
                    }
                } else {
                    // A stored document signed successfully is removed from the store and reported
                    // through the internal listener; its bytes are cleared so the plain signed
                    // listener is not called too.
                    if (type == SignatureType.BIOMETRIC_WITH_CERTIFICATE && resultVersion == MobbSignResultCodes.RESULT_OK && view.internalDocument != null) {
                        // Signature ok
                        if (view.internalDocumentStore != null) {
                            view.internalDocumentStore.delete(view.internalDocument);
                        }
                        if (view.internalDocumentSignedListener != null) {
                            view.internalDocumentSignedListener.onInternalDocumentSigned(documentResult.getDocumentBytes(),
                                    documentResult.getSignatureBytes(), signatureImage, page, view.signatureInfo.getBounds(), view.internalDocument.getUuid());
                        }
                        view.internalDocument = null;
                        documentResult.setDocumentBytes(null);
                    }
                    if (resultVersion != MobbSignResultCodes.RESULT_OK && view.errorOccurredListener != null) {
                        view.errorOccurredListener.onErrorOccurred(resultVersion, view.errorMap(documentResult.getErrorMessage()));
                    }
                }

                // With "allow.sign.after.tsa.error", a timestamp failure still counts as signed
                // and reloads the document.
                if ((resultVersion == MobbSignResultCodes.RESULT_OK) || (resultVersion == MobbSignResultCodes.ERROR_TIMESTAMP && view.settings.getBoolean("allow.sign.after.tsa.error", false))) {
                    // Success
                    view.showStampedDocument(view.documentPath, view.documentName, view.documentPassword);
                    view.pdfViewCtrl.setCurrentPage(page);
                    view.signatureCount++;

                    if (documentResult.getDocumentBytes() != null) {
                        if (view.documentSignedListener != null) {
                            view.documentSignedListener.onDocumentSigned(documentResult.getDocumentBytes(),
                                    documentResult.getSignatureBytes(), signatureImage, page, view.signatureInfo.getBounds());
                        }
                    }
                }

				// Runs for every result, returning the view to plain viewing with the orientation
				// unlocked.
				view.resetSignatureState();
				view.pdfViewCtrl.setInteractionEnabled(true);
				view.pdfViewCtrl.setVisibility(View.VISIBLE);
                view.setOrientationLock(false);
            }
        }

        private DocumentSignResult signAndSave(MobbSignView view, int page, byte[] signature, String bitmapPath,
				Rect rect, String reason) throws Exception {
			DocumentSignResult result = null;
			// Device details are sent along with the signature; for example a platform release of
			// 13 at API 33 gives "Android 13 (API 33)".
			int apiVersion = Build.VERSION.SDK_INT;
			String versionRelease = Build.VERSION.RELEASE;
			DeviceInfo deviceInfo = new DeviceInfo(view.getDeviceIdentifier(), view.getDeviceInfo(), "Android",
					"Android ".concat(versionRelease).concat(" (API ").concat(String.valueOf(apiVersion)).concat(")"), "Android", view.getSDKVersionFieldFromAssets());
			// A document not yet stored is signed as new; a stored one gets its signature
			// appended.
			if (view.internalDocument == null) {
				result = SignatureStamper.signNewDocument(view.getContext(), view.documentPassword, page, view.publicKey, signature, view.signedCustomFields, bitmapPath, rect, view.documentPath, reason,
						view.documentName, view.customFields, view.signatureConfiguration, view.locationData, view.signatureServer, deviceInfo,
						view.settings.getBoolean("store.doc.after.sign.error"));
				// On success the signed bytes overwrite the working file; on failure the returned
				// entry is saved into the store when one exists.
				if (result.getResultCode() == MobbSignResultCodes.RESULT_OK) {
					try (FileOutputStream outputStream = new FileOutputStream(view.documentPath)) {
						outputStream.write(result.getDocumentBytes());
					}
				} else {
					if (view.internalDocumentStore != null) {
						Document configurationResult = result.getConfig();
						view.internalDocumentStore.save(configurationResult);
						result.setConfig(configurationResult);
					}
				}
			} else {
				result = SignatureStamper.appendSignature(view.internalDocument, view.getContext(), page, view.publicKey, signature, view.signedCustomFields,
						bitmapPath, rect, reason, view.customFields, view.signatureConfiguration, view.locationData,
						view.signatureServer, deviceInfo);
				// On failure the existing stored entry is updated with the returned state.
				if (result.getResultCode() == MobbSignResultCodes.RESULT_OK) {
					try (FileOutputStream outputStream = new FileOutputStream(view.documentPath)) {
						outputStream.write(result.getDocumentBytes());
					}
				} else {
					view.internalDocumentStore.update(result.getConfig());
				}
			}
			return result;
		}
	}

	/**
	 * Signs every pending record of a stored document on the server in the background.
	 */
	private static class SignInternalDocumentTask extends AsyncTask<ApiConfig, Void, DocumentSignResult> {
		private WeakReference<MobbSignView> viewRef;
		private final Document document;

        private SignInternalDocumentTask(MobbSignView view, Document doc) {
            viewRef = new WeakReference<>(view);
            document = doc;
        }

		@Override
		protected DocumentSignResult doInBackground(ApiConfig... config) {
			ApiConfig cfg = config[0];
			DocumentSignResult result;
			MobbSignView view = viewRef.get();
			// Any exception becomes a server signing error whose message carries the exception
			// text.
			try {
				int apiVersion = Build.VERSION.SDK_INT;
				String versionRelease = Build.VERSION.RELEASE;
				DeviceInfo deviceInfo = new DeviceInfo(view.getDeviceIdentifier(), view.getDeviceInfo(), "Android",
						"Android ".concat(versionRelease).concat(" (API ").concat(String.valueOf(apiVersion)).concat(")"), "Android", view.getSDKVersionFieldFromAssets());
                result = SignatureStamper.signAllRecords(view.context, document, view.publicKey, cfg, deviceInfo);
            } catch (Exception e) {
                result = new DocumentSignResult();
                result.setResultCode(MobbSignResultCodes.ERROR_SIGNING_ON_SERVER);
                result.setErrorMessage("ERROR when signing on signature server" + e.getLocalizedMessage());
            }
			return result;
		}

        @Override
		protected void onPostExecute(DocumentSignResult result) {
            MobbSignView view = viewRef.get();
			// Success deletes the document's files and store entry and reports the bytes, with no
			// image, page 0 and no rectangle; failure updates the store entry and reports the
			// error with the ID.
			if (result.getResultCode() == MobbSignResultCodes.RESULT_OK) {
				FileCache.getInstance(view.getContext()).deleteDocumentFiles(document);
				view.internalDocumentStore.delete(document);
				if (view.internalDocumentSignedListener != null) {
					view.internalDocumentSignedListener.onInternalDocumentSigned(result.getDocumentBytes(),
							result.getSignatureBytes(), null, 0, null, document.getUuid());
				}
			} else {
				view.internalDocumentStore.update(document);
				if (view.errorOccurredListener != null) {
					view.errorOccurredListener.onErrorOccurred(result.getResultCode(),
							view.errorMapWithDocId(result.getErrorMessage(), document.getUuid()));
				}
			}
		}
    }


	/**
	 * Starts location updates in background
	 */
	private static class StartLocationTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs startUpdates on a pool thread instead of the UI thread.
		 */
		private WeakReference<MobbSignView> viewRef;

		private StartLocationTask(MobbSignView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			MobbSignView view = viewRef.get();
			if (view != null) {
				view.locationHelper.startUpdates();
			}
			return null;
		}
	}

	private static class StopLocationTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<MobbSignView> viewRef;

		private StopLocationTask(MobbSignView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			MobbSignView view = viewRef.get();
			if (view != null) {
				// Removes the same listener instance that startLocationTracking registered, then
				// stops the updates.
				view.locationHelper.removeListener(view.emptyLocationListener);
				view.locationHelper.stopUpdates();
			}
			return null;
		}
	}

    public enum ANNOTS_TYPE {
        /**
         * Accepted by annotDocument(ANNOTS_TYPE), which ignores the value.
         */
        HAND_ANNOT, TEXT_ANNOT
    }

    public enum FORM_FILL_TEXT_STYLE {
        /**
         * Each style carries an int code read through getValue.
         */
        ZOOM_RELATED(0),
        ALWAYS_INLINE(1),
        ALWAYS_WITH_DIALOG(2);

        private final int value;
        private FORM_FILL_TEXT_STYLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public void setFormTextEditingStyle(FORM_FILL_TEXT_STYLE formTextEditingStyle) {
    }

	/**
	 * With reportErrors false, signed or editable documents quietly disable annotations; a PDF
	 * error while checking is reported in both cases.
	 */
	private void updateAnnotationsEnabled(boolean reportErrors) {
		// Annotations need both the setting and the tool support. They are then refused for signed
		// or editable documents with error 17 when reportErrors is true.
		annotationsAllowed = settings.getBoolean("enable.annotations") && enableAnnotationsAllowed;
		if (annotationsAllowed) {
			try {
				if (isSigned()) {
					annotationsAllowed = false;
					if (reportErrors && errorOccurredListener != null) {
						errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_ANNOTATIONS_NOT_AVAILABLE, errorMap("ERROR. Annotations not available. Cannot annot a signed document."));
					}
				} else if (isEditable()) {
					annotationsAllowed = false;
					if (reportErrors && errorOccurredListener != null) {
						errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_ANNOTATIONS_NOT_AVAILABLE, errorMap("ERROR. Annotations not available. Cannot annot an editable document."));
					}
				}
			} catch (PDFNetException e) {
				annotationsAllowed = false;
				String result = "ERROR. Annotations not available/n" + e.getLocalizedMessage();
				if (errorOccurredListener != null) {
					errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_ANNOTATIONS_NOT_AVAILABLE, errorMap(result));
				}
			}
		}

		// The toolbar reference is dropped, so setupAnnotationToolbar builds a new one next time.
		if (!annotationsAllowed) {
			if (annotationToolbar != null) {
				annotationToolbar = null;
			}
		}
	}

	private void disablePageNavigation() {
		// Called only through disableNavigation, which checks that the bottom bar and its buttons
		// exist.
		nextPageButton.setEnabled(false);
		previousPageButton.setEnabled(false);
	}
	private void disableZoomButtons() {
		zoomInButton.setEnabled(false);
		zoomOutButton.setEnabled(false);
	}
	private void disableNavigation() {
		// Bottom bar buttons exist only when the bar is shown.
		if (isBottomBarShowing()) {
			disablePageNavigation();
			disableZoomButtons();
		}
    }

	private void updatePageButtons() {
		// Examples: a 1-page document or a visible acquisition view disables both buttons, page 1
		// of 5 enables only next, and page 5 of 5 enables only previous.
		int pageCount = pdfViewCtrl.getPageCount();
		int currentPage = pdfViewCtrl.getCurrentPage();
		if (pageCount == 1 || (acquisitionView != null && acquisitionView.getVisibility() == View.VISIBLE)) {
			nextPageButton.setEnabled(false);
			previousPageButton.setEnabled(false);
		} else if (currentPage == 1) {
			nextPageButton.setEnabled(true);
			previousPageButton.setEnabled(false);
		} else if (currentPage == pageCount) {
			nextPageButton.setEnabled(false);
			previousPageButton.setEnabled(true);
		} else {
			nextPageButton.setEnabled(true);
			previousPageButton.setEnabled(true);
		}
	}

	private void updateZoomButtons() {
		// Zoom buttons stay disabled while the acquisition view is visible.
		if (acquisitionView != null && acquisitionView.getVisibility() == View.VISIBLE) {
			zoomInButton.setEnabled(false);
			zoomOutButton.setEnabled(false);
		} else {
			double currentZoom = pdfViewCtrl.getZoom();
			// The 0.001 tolerance absorbs rounding; with a minimum of 1.2, a zoom of 1.2004 counts
			// as the minimum and disables zoom out.
			if (currentZoom <= minZoom + 0.001) {
				zoomInButton.setEnabled(true);
				zoomOutButton.setEnabled(false);
			} else if (currentZoom >= maxZoom - 0.001) {
				zoomInButton.setEnabled(false);
				zoomOutButton.setEnabled(true);
			} else {
				zoomInButton.setEnabled(true);
				zoomOutButton.setEnabled(true);
			}
		}
	}

	private void updateBottomBar() {
		// Missing keys read as shown, unlike isBottomBarShowing, whose default is false.
		if (settings.getBoolean("bottombar.showing", true)) {
			updatePageButtons();
			updateZoomButtons();
		}
	}
	/**
	 * Refreshes zoom buttons state when the bottom bar is shown
	 */
	private void refreshZoomButtons() {
		if (settings.getBoolean("bottombar.showing", true)) {
			updateZoomButtons();
		}
	}

	/**
	 * update the signature box with signature drawing info
	 */
	private void applySignatureImage() {
		if (signatureInfo != null) {
			// Sets the signature bitmap as the image and moves the matrix by the signature's
			// origin, placing it where it was drawn.
			signatureView.getSignatureImageView().setImageDrawable(new BitmapDrawable(getResources(), signatureInfo.getBitmap()));
			signatureView.getSignatureMatrix().postTranslate(signatureInfo.getOrigin().x, signatureInfo.getOrigin().y);
			signatureView.invalidate();
		}
	}

	/**
	 * cleans expired documents
	 */
	private void cleanExpiredDocuments() {
		if (internalDocumentStore != null) {
			// The threshold is now minus the expiration days; with 15 days, a document last
			// changed 16 days ago is removed and one changed 14 days ago is kept.
			Calendar thresholdDate = Calendar.getInstance();
			int cleanupDays = settings.getInt("store.doc.internally.expiration", 15);
			thresholdDate.add(Calendar.DATE, -cleanupDays);

			List<Document> documents = internalDocumentStore.listDocuments(true, false);
			for (Document document : documents) {
				if (document.getTsLastMod().before(thresholdDate.getTime())) {
					removeInternalDocument(document);
				}
			}
		}
	}

	/**
	 * Vacates all signature dependent info
	 */
	private void resetSignatureState() {
		// The signature view is hidden whether or not a top bar exists.
		signatureView.setVisibility(View.GONE);
        if (isTopBarShowing()) {
            // Done and sign are recomputed from the count, confirm and delete are hidden, and
            // annotation availability is rechecked quietly before the annots button is shown or
            // hidden.
            updateConfirmButton();
            updateSignButton();
            setButtonVisible(confirmButton, false);
            setButtonVisible(deleteButton, false);
            updateAnnotationsEnabled(false);
            setButtonVisible(annotsButton, annotationsAllowed);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The acquired signature is reset and dropped, leaving none to stamp.
        if (signatureInfo != null) {
            signatureInfo.reset();
            signatureInfo = null;
        }
	}

	/**
	 * Make all document fields read only on field document load
	 */
	private void makeFieldsReadOnly() throws PDFNetException {
		// Every field gets flag 0 set; the document is then marked not editable.
		if (pdfDoc.getFieldIterator() != null && pdfDoc.getFieldIterator().hasNext()) {
			FieldIterator i = pdfDoc.getFieldIterator();
			while (i.hasNext()) {
				Field f = i.next();
				// flag 0 is read only
				f.setFlag(0, true);
			}
		}
		setEditable(false);
	}

	/**
	 * Start signature acquisition.<br/>
	 * <br/>
	 * Fails when the document is editable or, with device location enabled, when no valid location is available.
	 * @return true if the signature acquisition was started
	 */
    public boolean signDocument() {

	    // Three gates in order: the document must not be editable, the location must be valid when
	    // tracking is on, and the acquisition view must be created.
	    boolean hasError = false;
        if (isEditable()) {
	        hasError = true;
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_CANNOT_SIGN_EDITABLE_DOCUMENT,
						errorMap("ERROR. Can not sign editable document. Please, save it before"));
			}
		}
		// location tracking
		if (!hasError && settings.getBoolean("device.position.enabled") && locationHelper != null) {
			// Without fine location permission the error is reported with the permission name and
			// signing is refused.
			if (PermissionChecker.hasFineLocationPermission(getContext())) {
				hasError = acquireLocation();
			} else {
				notifyPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION);
				hasError = true;
			}
		}
		if (!hasError) {
			// Orientation is locked and viewer touches are disabled before the acquisition view
			// appears; deleteSignature, errorOccurredWithMap and the stamping task undo both.
			setOrientationLock(true);
			pdfViewCtrl.setInteractionEnabled(false);
			hasError = startSignatureAcquisition();
		}
        return !hasError;
    }

	private void initViewer() {
        // The location helper exists only with device position enabled, and tracking starts now
        // only when permission is already granted.
        if (settings.getBoolean("device.position.enabled")) {
            deviceTrackingEnabled = settings.getBoolean("device.position.enabled");
            locationHelper = LocationHelper.getInstance(context);
            if (PermissionChecker.hasFineLocationPermission(getContext())) {
                startLocationTracking();
            }
        }
        getSDKVersionFieldFromAssets();
		initTempDir();
		// Files left in the temp directory by an earlier session are deleted before the viewer is
		// created.
		clearDirectory(tempDirPath);
		copyFontAsset(context);

		pdfViewCtrl = new PDFViewCtrl(context, null);
		// The render cache gets an eighth of the heap limit in MB; a 256 MB heap gives 32.
		long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		try {
			pdfViewCtrl.setRenderedContentCacheSize((long) (maxMemory * 0.125));
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		initialLoad = true;
		// The bars are created here because setupLayout adds them and refers to them.
		topBar = new LinearLayout(context);
		bottomBar = new LinearLayout(context);

		// Single-page presentation fitted to width, with relative zoom limits of 1 to 4 until a
		// document loads.
		pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
        pdfViewCtrl.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
        try {
			pdfViewCtrl.setPageRefViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
			pdfViewCtrl.setZoomLimits(PDFViewCtrl.ZoomLimitMode.RELATIVE, MIN_ZOOM, MAX_ZOOM);
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		// Created here, so add calls work from construction on.
		timestampServers = new ArrayList<>();
		customFields = new HashMap<>();
		signedCustomFields = new HashMap<>();
	}

    private void notifyAddPageError(String message) {
        // The message is prefixed and reported with the add-page error code.
        String result = "ERROR when adding new page. " + message;
        if (errorOccurredListener != null) {
            errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_ADDING_NEW_PAGE, errorMap(result));
        }
    }

    private void notifyImageError(String message) {
		String result = "ERROR when adding image to page. " + message;
		if (errorOccurredListener != null) {
			errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_ADDING_IMAGE_TO_PAGE, errorMap(result));
		}
	}

	private void notifyPermissionDenied(String permission) {
		// Goes through errorOccurredWithMap, which also resets the signature state and re-enables
		// the viewer.
		HashMap map = new HashMap();
		map.put(ERROR_DETAILS_PERMISSION_NOT_GRANTED, permission);
		errorOccurredWithMap(MobbSignResultCodes.ERROR_PERMISSION_NOT_GRANTED, map);
	}

	private void copyFontAsset(Context context) {
		// Nothing is copied for an empty name, which is the default.
		if (settings.getString("pdf.font.filename") != null && settings.getString("pdf.font.filename").length() > 0) {
			AssetManager assetManager = context.getAssets();
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = assetManager.open(settings.getString("pdf.font.filename"));
				File outFile = new File(context.getCacheDir(), settings.getString("pdf.font.filename"));
				try {
					out = new FileOutputStream(outFile);
				} catch (FileNotFoundException exception) {
					if (exception.getMessage() != null) {
						exception.getMessage();
					}
				}
				if (out != null) {
					try {
						try {
							byte[] buffer = new byte[1024];
							int read;
							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
							}
							out.flush();
						} finally {
							out.close();
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			} catch (IOException e) {
				if (e.getMessage() != null) {
					e.getMessage();
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException closeException) {
						if (closeException.getMessage() != null) {
							closeException.getMessage();
						}
					}
				}
			}
		}
	}

	private static void clearDirectory(final String path) {
		// Deletes the directory's direct children; a missing directory lists as null and nothing
		// happens.
		File directory = new File(path);
		String[] children = directory.list();
		if (children != null) {
			for (String aChildren : children) {
				new File(directory.getPath(), aChildren).delete();
			}
		}
	}

	private void loadInternalDocument(Document document) {
		// The third argument, which the loader uses as the password, receives the document's
		// external ID; internalDocument is set afterwards because loading from a stream clears it.
		loadPDFDocument(document.getFileInfo().openStream(), document.getTitle(), document.getExternalId());
		internalDocument = document;
	}

	private void showStampedDocument(String documentPath, String documentName, String documentPassword) {
		// The file at documentPath is copied to "documentSigned.pdf" in the temp directory and
		// reloaded from there, so documentPath ends up pointing at the new temp copy.
		String tempURI = tempDirPath + File.separator + "documentSigned.pdf";
		try {
			NetworkUtils.copyStream(new FileInputStream(documentPath), new FileOutputStream(tempURI));
			// A stored document is reloaded from the store instead of the copy.
			if (internalDocument == null) {
				loadPDFDocument(new FileInputStream(tempURI), documentName, documentPassword);
			} else {
				loadInternalDocument(internalDocument);
			}
		} catch (IOException e) {
			String result = "ERROR when visualizing document/n" + e.getLocalizedMessage();
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT, errorMap(result));
			}
		}
	}

	/**
	 * Fills the writable form fields with the configured input values
	 */
	private void fillFormFields() throws PDFNetException {
		// Only valid, writable fields named in the input values are changed, and each filled field
		// makes the document editable.
		FieldIterator i = pdfDoc.getFieldIterator();
		if (i != null && i.hasNext()) {
			while (i.hasNext()) {
				Field f = i.next();
				// flag 0 is read only
				if (f.isValid() && !f.getFlag(0)) {
					int type = f.getType();
					if (getInputFields() != null && getInputFields().containsKey(f.getName())) {
						setEditable(true);
						Object valueObj = getInputFields().get(f.getName());
						// types 1 and 2 are check and radio fields
						if (type != 1 && type != 2) {
							// Values must be Strings; any other type fails the cast and ends the
							// fill with an exception.
							String value = (String) valueObj;
							f.setValue(value);
							if (f.getValue() != null) {
								// The appearance is rebuilt so that the viewer draws the new
								// value.
								f.eraseAppearance();
								f.refreshAppearance();
								pdfViewCtrl.update(f);
							}
							continue;
						}

						// Check and radio fields get the same string value; the screen rectangle
						// is computed before the viewer refreshes the field.
						String value = (String) valueObj;
						f.setValue(value);
						if (f.getValue() != null) {
							com.soldebex.pdf.Rect rect = f.getUpdateRect();
							double[] realCoord1 = pdfViewCtrl.convPagePtToScreenPt(rect.getX1(), rect.getY1(), 0);
							double[] realCoord2 = pdfViewCtrl.convPagePtToScreenPt(rect.getX2(), rect.getY2(), 0);
							com.soldebex.pdf.Rect fieldRect = new com.soldebex.pdf.Rect(realCoord1[0], realCoord1[1], realCoord2[0], realCoord2[1]);
							fieldRect.normalize();
							pdfViewCtrl.update(f);
						}
					}
				}
			}
		}
	}

	private void closeToolManager() {
		// Closes the active tool only when tools were installed.
		if (pdfViewCtrl != null && enableAnnotationsAllowed) {
			ToolManager toolManager = (ToolManager) pdfViewCtrl.getToolManager();
			if (toolManager != null) {
				pdfViewCtrl.getToolManager().onClose();
			}
		}
	}

	private boolean isTopBarShowing() {
		// Bundle default is false, but initDefaultSettings always stores a value.
		return settings.getBoolean("topbar.showing");
	}

    private boolean isBottomBarShowing() {
        return settings.getBoolean("bottombar.showing");
    }

	private boolean isMobbIdAvailable() {
		// Probes for the verification module class; verification fails with its own error code
		// when the class is absent.
		try {
			Class.forName("com.renrolia.mobbid.api.MobbIDAPI");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private int getRotationDegrees() throws PDFNetException {
		// Uses the current viewer page; rotation 3 gives 270 degrees and so 90.
		return 360 - getPageRotation(pdfDoc.getPage(pdfViewCtrl.getCurrentPage()));
	}

	private void setupToolManager() {
		PDFViewCtrlConfig config = PDFViewCtrlConfig.getDefaultConfig(getContext());
		// Thumbnail disk caching is off; a failure to set up the viewer is ignored.
		config.setThumbnailUseDiskCache(false);
		try {
			AppUtils.setupPDFViewCtrl(pdfViewCtrl, config);
		} catch (PDFNetException e) {
		}

		Activity activity = getActivity(context);

		// The listed modes are disabled; ink, free text, line, square, circle and eraser are not
		// in the list, and the toolbar offers them.
		ToolManagerBuilder toolManagerBuilder = ToolManagerBuilder.from()
				.disableToolModes(ToolManager.ToolMode.LINK_ACTION,
						ToolManager.ToolMode.RICH_MEDIA,
						ToolManager.ToolMode.DIGITAL_SIGNATURE,
						ToolManager.ToolMode.TEXT_SQUIGGLY,
						ToolManager.ToolMode.TEXT_STRIKEOUT,
						ToolManager.ToolMode.TEXT_HIGHLIGHTER,
						ToolManager.ToolMode.SIGNATURE,
						ToolManager.ToolMode.STAMPER,
						ToolManager.ToolMode.RUBBER_STAMPER,
						ToolManager.ToolMode.RECT_LINK,
						ToolManager.ToolMode.FORM_SIGNATURE_CREATE,
						ToolManager.ToolMode.FORM_TEXT_FIELD_CREATE,
						ToolManager.ToolMode.TEXT_LINK_CREATE,
						ToolManager.ToolMode.FORM_CHECKBOX_CREATE,
						ToolManager.ToolMode.FORM_RADIO_GROUP_CREATE,
						ToolManager.ToolMode.TEXT_REDACTION,
						ToolManager.ToolMode.CLOUD_CREATE,
						ToolManager.ToolMode.RULER_CREATE,
						ToolManager.ToolMode.CALLOUT_CREATE,
						ToolManager.ToolMode.SOUND_CREATE,
						ToolManager.ToolMode.FILE_ATTACHMENT_CREATE,
						ToolManager.ToolMode.RECT_REDACTION,
						ToolManager.ToolMode.PERIMETER_MEASURE_CREATE,
						ToolManager.ToolMode.AREA_MEASURE_CREATE,
						ToolManager.ToolMode.FORM_COMBO_BOX_CREATE,
						ToolManager.ToolMode.FORM_LIST_BOX_CREATE,
						ToolManager.ToolMode.FREE_TEXT_SPACING_CREATE,
						ToolManager.ToolMode.FREE_TEXT_DATE_CREATE,
						ToolManager.ToolMode.RECT_AREA_MEASURE_CREATE,
						ToolManager.ToolMode.SMART_PEN_INK,
						ToolManager.ToolMode.SMART_PEN_TEXT_MARKUP,
						ToolManager.ToolMode.COUNT_MEASUREMENT,
						ToolManager.ToolMode.ARROW_CREATE,
						ToolManager.ToolMode.POLYLINE_CREATE,
						ToolManager.ToolMode.POLYGON_CREATE,
						ToolManager.ToolMode.TEXT_UNDERLINE,
						ToolManager.ToolMode.TEXT_HIGHLIGHT,
						ToolManager.ToolMode.FREE_HIGHLIGHTER
				);

		// A non-fragment activity passes null to the builder.
		ToolManager toolManager = toolManagerBuilder.build(activity instanceof FragmentActivity ? (FragmentActivity) activity : null, pdfViewCtrl);
		// The quick menu is disabled, but the listener still trims entries by index for each
		// annotation type.
		toolManager.setDisableQuickMenu(true);

		toolManager.setQuickMenuListener(new ToolManager.QuickMenuListener() {
			@Override
			public void onQuickMenuShown() {
				// no implementation yet
			}

			@Override
			public void onQuickMenuDismissed() {
				// no implementation yet
			}

			@SuppressLint("RestrictedApi")
			@Override
			public boolean onShowQuickMenu(QuickMenu quickMenu, Annot annot) {
				try {
					List<QuickMenuItem> firstRowItems = quickMenu.getFirstRowMenuItems();
					List<QuickMenuItem> secondRowItems = quickMenu.getSecondRowMenuItems();
					List<QuickMenuItem> overflowItems = quickMenu.getOverflowMenuItems();
					if (annot != null) {
						// annotation types: 14 ink, 2 free text, 3 line, 7 polyline, 4 square, 5 circle, 6 polygon, 8 highlight, 9 underline
						if (annot.getType() == 14) {
							// hide fields
							quickMenu.removeMenuEntries(Arrays.asList(firstRowItems.get(1), firstRowItems.get(2)));
							quickMenu.removeMenuEntries(Arrays.asList(overflowItems.get(0), overflowItems.get(1)));

							// For ink, index 1 of the first row is removed again unless the
							// tracked annotation is an ink with highlight intent.
							Annot savedAnnot = annotations.get(annot.getUniqueID().getAsPDFText());
							if (!((savedAnnot instanceof Ink) && ((Ink) savedAnnot).getHighlightIntent())) {
								quickMenu.removeMenuEntries(Collections.singletonList(firstRowItems.get(1)));
							}
						} else if (annot.getType() == 2) {
							quickMenu.removeMenuEntries(Collections.singletonList(firstRowItems.get(2)));
							quickMenu.removeMenuEntries(Arrays.asList(overflowItems.get(0), overflowItems.get(1)));
						} else if (annot.getType() == 3 || annot.getType() == 7) {
							quickMenu.removeMenuEntries(Arrays.asList(firstRowItems.get(1), firstRowItems.get(2)));
							quickMenu.removeMenuEntries(Arrays.asList(overflowItems.get(0), overflowItems.get(1)));
						} else if (annot.getType() == 4) {
							quickMenu.removeMenuEntries(Arrays.asList(firstRowItems.get(1), firstRowItems.get(2)));
							quickMenu.removeMenuEntries(Arrays.asList(overflowItems.get(0), overflowItems.get(1), overflowItems.get(2)));
						} else if (annot.getType() == 5) {
							quickMenu.removeMenuEntries(Arrays.asList(firstRowItems.get(1), firstRowItems.get(2)));
							quickMenu.removeMenuEntries(Arrays.asList(overflowItems.get(0), overflowItems.get(1)));
						} else if (annot.getType() == 6) {
							quickMenu.removeMenuEntries(Arrays.asList(firstRowItems.get(1), firstRowItems.get(2)));
							quickMenu.removeMenuEntries(Arrays.asList(overflowItems.get(0), overflowItems.get(1)));
						} else if (annot.getType() == 9 || annot.getType() == 8) {
							quickMenu.removeMenuEntries(Arrays.asList(firstRowItems.get(0), firstRowItems.get(1), firstRowItems.get(2), secondRowItems.get(1), secondRowItems.get(2)));
							quickMenu.removeMenuEntries(Arrays.asList(overflowItems.get(0), overflowItems.get(1)));
						}
					}
				} catch (PDFNetException e) {
					// silently catch
				}
				return false;
			}

			@Override
			public boolean onQuickMenuClicked(QuickMenuItem quickMenuItem) {
				// no implementation yet
				return false;
			}
		});

		pdfViewCtrl.setToolManager(toolManager);
	}

	/**
	 * Opens the PDF document at the given path in the viewer and closes the previously loaded one
	 * @param inputUri path of the PDF document
	 * @param inputName name shown as title
	 * @param inputPassword password of the PDF document
	 */
	private void loadDocumentFromPath(String inputUri, String inputName, String inputPassword) {
		// The previous document is closed in finally, once the viewer has switched to the new
		// one. When the new one fails to load before that, the previous one stays open and in use.
		PDFDoc oldDoc = pdfDoc;
		// Previous path, name and password are saved so the finally block can restore them.
		String oldPath = documentPath, oldName = documentName, oldPassword = documentPassword;
		try {
			documentPath = inputUri;
			// A null name becomes empty so the title and later reloads never see null.
			if (inputName == null) {
				inputName = "";
			}
			documentName = inputName;
			documentPassword = inputPassword;
			pdfDoc = new PDFDoc(inputUri);
			// The security handler opens an encrypted document, with the password when it needs
			// one; nothing can be read from the document before.
			if (!pdfDoc.initSecurityHandler() && !pdfDoc.initStdSecurityHandler(inputPassword)) {
				throw new PDFNetException("Wrong password");
			}
			Obj acroForm;
			// Removing NeedAppearances from the form dictionary tells PDF viewers not to
			// regenerate field appearances, so the stored ones are drawn.
			if ((acroForm = pdfDoc.getAcroForm()) != null) {
				acroForm.erase("NeedAppearances");
			}

			// Page, scroll and zoom are captured before setDoc; the page is reapplied now, the
			// rest in the load callback.
			int currentPage = -1;
			savedZoom = -1;
			savedHScrollPos = -1;
			savedVScrollPos = -1;
			if (pdfViewCtrl != null) {
				currentPage = pdfViewCtrl.getCurrentPage();
				savedHScrollPos = pdfViewCtrl.getHScrollPos();
				savedVScrollPos = pdfViewCtrl.getVScrollPos();
				savedZoom = pdfViewCtrl.getZoom();
				pdfViewCtrl.setDoc(pdfDoc);  // load document into PDF viewer
			}

			if (currentPage != -1) {
				pdfViewCtrl.setCurrentPage(currentPage);
			}
			if (titleView != null) {
				titleView.setText(inputName);
			}
			// Input values are filled first; then the editable setting either enables editing when
			// a fillable field exists or makes every field read-only.
			fillFormFields();
			if (settings.getBoolean("pdf.form.editable", false)) {
				enableEditingIfNeeded();
			} else {
				makeFieldsReadOnly();
			}
			// Rechecked quietly after editability is decided, because editable documents refuse
			// annotations.
			updateAnnotationsEnabled(false);
			if (isTopBarShowing()) {
				setButtonVisible(annotsButton, annotationsAllowed);
			}
			// Listeners are added only while initialLoad is true, so later loads reuse them.
			if (initialLoad) {
				pdfViewCtrl.addDocumentLoadListener(new PDFViewCtrl.DocumentLoadListener() {
					@Override
					public void onDocumentLoaded() {
						if (savedZoom != -1 && savedHScrollPos != -1 && savedVScrollPos != -1) {
							pdfViewCtrl.setZoom(savedZoom);
							pdfViewCtrl.setHScrollPos(savedHScrollPos);
							pdfViewCtrl.setVScrollPos(savedVScrollPos);
						}
						initialLoad = false;
						setupZoomLimits();
						if (documentShownListener != null) {
	                		documentShownListener.onDocumentShown(editable);
	                	}
						updateBottomBar();
					}
				});
				lastPage = pdfViewCtrl.getCurrentPage();
				pdfViewCtrl.addPageChangeListener(new PDFViewCtrl.PageChangeListener() {
					@Override
					public void onPageChange(int oldPage, int newPage, PDFViewCtrl.PageChangeState state) {
						// Only finished changes count, and the listener is called only for a
						// different page.
						if (state == PDFViewCtrl.PageChangeState.END) {
							if (pageChangedListener != null && lastPage != newPage) {
								pageChangedListener.onPageChanged(newPage, getPageCount());
							}
							updateBottomBar();
							lastPage = newPage;
						}
					}
				});
			}
		} catch (PDFNetException e) {
			String result = "ERROR when visualizing document/n" + e.getLocalizedMessage();
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT, errorMap(result));
			}
		} finally {
			// A wrong password throws before setDoc, so the viewer still holds the old document
			// and the old fields are restored; otherwise the old document is closed.
			if (oldDoc != null && pdfViewCtrl != null && pdfViewCtrl.getDoc() == oldDoc) {
				pdfDoc = oldDoc;
				documentPath = oldPath;
				documentName = oldName;
				documentPassword = oldPassword;
			} else if (oldDoc != null) {
				try {
					oldDoc.close();
				} catch (PDFNetException e) {
					// no action needed
				}
			}
		}
	}

	private void enableEditingIfNeeded() throws PDFNetException {
		// The first fillable field found marks the document editable.
		if (pdfDoc.getFieldIterator() != null && pdfDoc.getFieldIterator().hasNext()) {
			FieldIterator i = pdfDoc.getFieldIterator();
			while (i.hasNext()) {
				if (isFieldFillable(i.next())) {
					setEditable(true);
					break;
				}
			}
		}
	}

	private boolean isFieldFillable(Field f) {
		int type;
		boolean readOnly;
		try {
			// A field whose type or flag cannot be read counts as not fillable.
			type = f.getType();
			readOnly = f.getFlag(0);
		} catch (PDFNetException e) {
			return false;
		}
		// field types 1 to 4: check, radio, text and choice
		return  (type == 1 ||
				type == 2 ||
				type == 3 ||
				type == 4)
				&& !readOnly;
	}

	private void loadDocumentStream(InputStream inputStream, String inputName, String inputPassword) {
		// Any previous internal document is cleared; the stream is copied to a new UUID-named temp
		// file and loaded from that path.
		internalDocument = null;
		File tempDocFile = new File(tempDirPath + File.separator + UUID.randomUUID() + ".pdf");
		try {
			NetworkUtils.copyStream(inputStream, new FileOutputStream(tempDocFile));
			loadDocumentFromPath(tempDocFile.getAbsolutePath(), inputName, inputPassword);
		} catch (IOException e) {
			String result = "ERROR when visualizing document/n" + e.getLocalizedMessage();
			if (errorOccurredListener != null) {
				errorOccurredListener.onErrorOccurred(MobbSignResultCodes.ERROR_VISUALIZING_DOCUMENT, errorMap(result));
			}
		}
	}

	private void notifyLicenseStatus(LicenseStatusListener statusListener, Date expiresIn, MobbLicenseResult result) {
        // Ignored after destroy. The sign button follows the locally computed validity.
        if (context != null){
			licenseValid = checkLicenseGrace(result, context);
            if (signButton != null) {
                signButton.setEnabled(licenseValid);
            }
			statusListener.onLicenseStatusChecked(expiresIn, toSignLicenseResult(result));
			// A toast is shown when the server result is invalid but the local grace period still
			// allows signing.
			if (result != MobbLicenseResult.VALID && result != MobbLicenseResult.GRACE_PERIOD && licenseValid) {
                Toast.makeText(context, R.string.invalid_license_text, Toast.LENGTH_LONG).show();
			}
		}
    }

    // Grants a grace period of 30 days from the first invalid license result
    private boolean checkLicenseGrace(MobbLicenseResult result, Context context){
        // Preference key holding the grace start time in epoch milliseconds.
        String GRACEPERIOD = "MobbLicense-E-FDU";
        boolean licenseValid = true;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        switch (result){
            case VALID:
                // A valid result clears the grace start; GRACE_PERIOD and other unlisted results
                // leave it alone and stay valid.
                editor.remove(GRACEPERIOD);
                break;
            case EXPIRED:
            case DEVICE_DEACTIVATED:
            case NUM_DEVICES_OVERCOMED:
            case DAYS_WITHOUT_REPORTING_OVERCOMED:
            case NOT_VALID:
                // The first invalid result stores now and stays valid. Thirty days is
                // 2,592,000,000 ms; a later invalid result 31 days after, 2,678,400,000 ms,
                // returns false.
                long graceStartDate = pref.getLong(GRACEPERIOD, 0);
                if (graceStartDate != 0){
                    long currentDate = new Date(System.currentTimeMillis()).getTime();
                    long timePassed = currentDate - graceStartDate;
                    if (timePassed > 30L * 24 * 60 * 60 * 1000){
                        licenseValid = false;
                    }
                }
                else {
                    editor.putLong(GRACEPERIOD, new Date(System.currentTimeMillis()).getTime());
                }
                break;
        }
        editor.apply();

        return licenseValid;
    }

    private MobbSignLicenseResult toSignLicenseResult(MobbLicenseResult result){
        // DEVICE_DEACTIVATED has no case here and falls through to NOT_VALID.
        switch (result){
            case VALID: return MobbSignLicenseResult.VALID;
            case GRACE_PERIOD: return MobbSignLicenseResult.GRACE_PERIOD;
            case EXPIRED: return MobbSignLicenseResult.EXPIRED;
            case NUM_DEVICES_OVERCOMED: return MobbSignLicenseResult.NUM_DEVICES_OVERCOMED;
            case DAYS_WITHOUT_REPORTING_OVERCOMED: return MobbSignLicenseResult.DAYS_WITHOUT_REPORTING_OVERCOMED;
            case NOT_VALID: return MobbSignLicenseResult.NOT_VALID;
        }
        return MobbSignLicenseResult.NOT_VALID;
    }

	/**
	 * Stores the last known location to be included in the signature.
	 * @return true when no valid location is available
	 */
	private boolean acquireLocation() {
		// Takes the helper's last location and address; the result is an error code, or -1 when
		// locationData was stored.
		final Location location = locationHelper.getLocation();
		final Address address = locationHelper.getAddress();

		int error; // -1 means no error
		if (location != null) {
			// Both the helper's staleness flag and the age limit must hold; with the 20-minute
			// default a 25-minute-old fix flagged stale is refused.
			if (locationHelper.isLocationOld() && System.currentTimeMillis() - location.getTime() >= settings.getInt("device.position.last.time")) {
				// Error: outdated location
				error = MobbSignLocationListener.LAST_KNOW_LOCATION_OLD;
			} else if (location.getAccuracy() <= settings.getInt("device.position.accuracy")) {
				locationData = new LocationData();
				locationData.setLatitude(String.valueOf(location.getLatitude()));
				locationData.setLongitude(String.valueOf(location.getLongitude()));
				locationData.setAccuracy(String.valueOf(location.getAccuracy()));
				// The address is optional; without it only coordinates and accuracy are stored.
				if (address != null) {
					locationData.setCountry(address.getCountryName());
					locationData.setCountryCode(address.getCountryCode());
					locationData.setLocality(address.getLocality());
				}
				error = -1;
			} else {
				// Error: worst accuracy
				error = MobbSignLocationListener.WORST_ACCURACY;
			}
		} else {
			// Error: location not found
			error = MobbSignLocationListener.LOCATION_NOT_FOUND;
		}
		// A listener receives the code; otherwise the code's name is shown as a toast.
		if (error > -1) {
			if (getMobbSignLocationListener() != null) {
				getMobbSignLocationListener().onLocationNotFound(error);
			} else {
				String sError = "";
				switch (error) {
					case MobbSignLocationListener.LOCATION_NOT_FOUND:
						sError = "LOCATION_NOT_FOUND";
						break;
					case MobbSignLocationListener.LAST_KNOW_LOCATION_OLD:
						sError = "LAST_KNOW_LOCATION_OLD";
						break;
					case MobbSignLocationListener.WORST_ACCURACY:
						sError = "WORST_ACCURACY";
						break;
				}
				Toast.makeText(context, sError, Toast.LENGTH_LONG).show();
			}
		}
		return error > -1;
	}

	private void startLocationTracking() {
        // An unfinished start task is cancelled before a new one runs on the pool.
        if (startLocationTask != null && startLocationTask.getStatus() != AsyncTask.Status.FINISHED) {
            startLocationTask.cancel(true);
        }
        locationHelper.addListener(emptyLocationListener);
        locationHelper.setAddressEnabled(true);
        startLocationTask = new StartLocationTask(this);
        startLocationTask.executeOnExecutor(executor);
        deviceTrackingEnabled = true;
    }

    private void stopLocationTracking() {
        // Same pattern as start: an unfinished stop is cancelled, and the flag records that
        // tracking is off.
        if (stopLocationTask != null && stopLocationTask.getStatus() != AsyncTask.Status.FINISHED) {
            stopLocationTask.cancel(true);
        }
        stopLocationTask = new StopLocationTask(this);
        stopLocationTask.executeOnExecutor(executor);
        deviceTrackingEnabled = false;
    }

	public void pause() {
		// The viewer pauses and drops cached renders.
		if (pdfViewCtrl != null) {
			pdfViewCtrl.pause();
			pdfViewCtrl.purgeMemory();
		}
		// Tracking stops, but the flag is set back to true so that resume restarts it.
		if (settings.getBoolean("device.position.enabled") && deviceTrackingEnabled) {
			stopLocationTracking();
			deviceTrackingEnabled = true;
		}
	}

	public void purgeMemory() {
		if (pdfViewCtrl != null) {
			pdfViewCtrl.purgeMemory();
		}
	}

	public void renewLicense(String licenseId, LicenseStatusListener licenseStatusListener) {
		getMobbLicense().renewLicense(licenseId, new com.renrolia.mobblicense.LicenseStatusListener() {
			@Override
			public void onLicenseStatusChecked(Date expires, MobbLicenseResult result) {
				notifyLicenseStatus(licenseStatusListener, expires, result);
			}
		});
	}

	public void resume() {
		// Tracking restarts only when enabled, previously active and permission is held.
		if (pdfViewCtrl != null) {
			pdfViewCtrl.resume();
		}
		if (settings.getBoolean("device.position.enabled") && deviceTrackingEnabled && PermissionChecker.hasFineLocationPermission(getContext())) {
			startLocationTracking();
		}
	}

	/**
	 * Save document base annotations into provided PDF document
	 */
	public void saveAnnotations() {
		// commitAnnotations immediately replaces this flag with tool availability, so tools decide
		// whether anything is saved.
		this.annotationsMode = true;
		commitAnnotations();
	}

	/**
	 * Save document base field forms into provided PDF document
	 */
	public void saveForms() {
		// The orientation stays locked until SaveFormTask's onPostExecute unlocks it.
		setOrientationLock(true);
		closeToolManager();
		AsyncTask<Void, Void, Integer> saveFormTask = new SaveFormTask(this);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		saveFormTask.executeOnExecutor(executor);
	}

    /**
	 * Set the verificator used when the signature configuration requires verification
	 * @param verificator
     */
	public void setSignatureVerificator(SignatureVerificator verificator) {
		this.signatureVerificator = verificator;
	}

	/**
	 * Public key used to encrypt the sensitive data of the signature acquisition process<br/>
	 * 
	 * @param publicKey Public Key to encrypt all information
	 */
	public void setEncryptionKey(PublicKey publicKey) {
		// Must be set before confirming a signature; stamping refuses without it.
		this.publicKey = publicKey;
	}

	/**
	 * Sets the {@link MobbSignToolTypeUsedListener} object which will receive events when an acquisition tool is used during signature acquisition procedure
	 * @param toolTypeUsedListener
     */
	public void setMobbSignToolTypeUsedListener(MobbSignToolTypeUsedListener toolTypeUsedListener) {
		this.toolTypeUsedListener = toolTypeUsedListener;
	}

	/**
	 * Configure a listener to be notified when annotations have been saved to a document
	 *
	 * @param onAnnotationSavedListener Listener to be notified
	 */
	public void setOnAnnotationSavedListener(MobbSignAnnotationSavedListener onAnnotationSavedListener) {
		this.annotationSavedListener = onAnnotationSavedListener;
	}

	/**
	 * Configure a listener to be notified when the back button is clicked
	 *
	 * @param onBackButtonPressedListener Listener to be notified
	 */
	public void setOnBackButtonPressedListener(MobbSignBackButtonPressedListener onBackButtonPressedListener) {
		this.backButtonPressedListener = onBackButtonPressedListener;
	}

	/**
	 * Configure a listener to be notified when the document form has been saved
	 *
	 * @param listener Listener to be notified
	 */
	public void setOnDocumentFormSavedListener(MobbSignDocumentFormSavedListener listener) {
		this.documentFormSavedListener = listener;
	}

	/**
	 * Configure a listener that will be called when a document is shown after being loaded
	 *
	 * @param onDocumentShownListener The method to be applied when document is shown on viewer.
	 */
	public void setOnDocumentShownListener(MobbSignDocumentShownListener onDocumentShownListener) {
		this.documentShownListener = onDocumentShownListener;
	}

	/**
	 * Configure a function that will be called when a document has been signed
	 *
	 * @param signedDocumentHandler The method to be applied when document achieved signing
	 * process.
	 */
	public void setOnDocumentSignedListener(MobbSignDocumentSignedListener signedDocumentHandler) {
		this.documentSignedListener = signedDocumentHandler;
	}

	/**
	 * Configure a listener that will be called when an error occurs with detailed error info map and error code
	 *
	 * @param onErrorOccurrenceHandler is the method to be applied when an error occurs.
	 */
	public void setOnErrorOccurredListener(MobbSignErrorOccurredListener onErrorOccurrenceHandler) {
		this.errorOccurredListener = onErrorOccurrenceHandler;
	}

	/**
	 * Configure a listener that will be called when an annotation has been added.
	 *
	 * @param handAnnotationHandler is the method to be applied when an hand annotation is processed.
	 */
	public void setOnHandAnnotationAcquiredListener(MobbSignHandAnnotAcquiredListener handAnnotationHandler) {
		this.handAnnotAcquiredListener = handAnnotationHandler;
	}

	/**
	 * Configure a listener that will be called when an internal document has been signed
	 *
	 * @param signedInternalDocumentHandler is the method to be applied when an internal signed document is completed.
	 */
	public void setOnInternalDocumentSignedListener(MobbSignInternalDocumentSignedListener signedInternalDocumentHandler) {
		this.internalDocumentSignedListener = signedInternalDocumentHandler;
	}

	/**
	 * Set Mobb Sign location listener<br/>
	 * <br/>
	 * The listener is notified when no valid location is found while signing.
	 * @param onMobbSignLocationListener notification for location errors
	 */
	public void setOnMobbSignLocationListener(MobbSignLocationListener onMobbSignLocationListener) {
		locationListener = onMobbSignLocationListener;
	}

	/**
	 * Configure a listener that will be called when a document viewer is shown with a new page
	 *
	 * @param pageChangedListener The method to be applied when document page changes on viewer.
	 */
	public void setOnPageChangedListener(MobbSignPageChangedListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}

	/**
	 * Configure a listener that will be called when signature acquisition process has finished<br/>
	 * <br/>
	 * The listener receives the bytes of the resulting document.
	 * @param onProcessEndListener is the method to be applied when signature process is ended.
	 */
	public void setOnProcessEndListener(MobbSignProcessEndListener onProcessEndListener) {
		this.processEndListener = onProcessEndListener;
	}

	/**
	 * Configure a listener that will be called when the sign button is pressed
	 *
	 * @param onSignButtonPressedListener is the method to be applied when sign button is pressed.
	 */
	public void setOnSignButtonPressedListener(MobbSignSignButtonPressedListener onSignButtonPressedListener) {
		this.signButtonPressedListener = onSignButtonPressedListener;
	}

	/**
	 * Configure a listener that will be called when a signature has been acquired
	 *
	 * @param onSignatureAcquiredListener is the method to be applied when acquision signature has been completed
	 */
	public void setOnSignatureAcquiredListener(MobbSignSignatureAcquiredListener onSignatureAcquiredListener) {
		this.signatureAcquiredListener = onSignatureAcquiredListener;
	}

	/**
	 * Configure a listener for touches on the signature box
	 *
	 * @param signatureBoxOnTouchListener The method to be applied when the signature box is touched
	 */
	public void setOnSignatureBoxOnTouchListener(SignatureBoxOnTouchListener signatureBoxOnTouchListener) {
		// Forwarded to the signature view, which exists from construction.
		signatureView.setSignatureBoxOnTouchListener(signatureBoxOnTouchListener);
	}

	/**
	 * Configure a listener that will be called when the current signature is deleted
	 *
	 * @param onSignatureDeletedListener is the method to be applied when a signature delete is pressed
	 */
	public void setOnSignatureDeletedListener(MobbSignSignatureDeletedListener onSignatureDeletedListener) {
		this.signatureDeletedListener = onSignatureDeletedListener;
	}

	/**
	 * Configure a listener for text annotations.
	 *
	 * @param textAnnotationHandler is the method to be applied when a text annotation is processed.
	 */
	public void setOnTextAnnotationAcquiredListener(MobbSignTextAnnotAcquiredListener textAnnotationHandler) {
		this.textAnnotAcquiredListener = textAnnotationHandler;
	}

	/**
	 * Set visible stamp image on signed sign document.<br />
	 * @param signatureImage : Image to be stamped on signed document
     */
	public void setStampImage(Bitmap signatureImage) {
		// Default size is only set when no size was given: a 400x100 image gets 2 inches wide and
		// 100 * 2 / 400 = 0.5 inch high.
		stampImage = signatureImage;
		if (stampWidth == -1.0f && stampHeight == -1.0f) {
			stampWidth = 2.0f;
			stampHeight = signatureImage.getHeight() * 2.0f / stampImage.getWidth();
		}
	}

	/**
	 * Sets the alignment of the stamp image relative to the signature image
	 * @param imageAlignX alignment in X-axis
	 * @param imageAlignY alignment in Y-axis
	 * @param atX alignment in X-axis for the signature image
	 * @param atY alignment in Y-axis for the signature image
	 */
    public void setStampImagePositionRelativeToSignature(IMAGE_POSITION_X imageAlignX, IMAGE_POSITION_Y imageAlignY, IMAGE_POSITION_X atX, IMAGE_POSITION_Y atY) {
        // The stamp edges follow the first pair of values, and the anchor point on the signature
        // follows the second pair.
        stampAlignX = imageAlignX;
        stampAlignY = imageAlignY;
        signatureAlignX = atX;
        signatureAlignY = atY;
    }

	/**
	 * Set size of stamp image in centimeters<br />
	 * @param width : destination with of stamped image
	 * @param height : destination height of stamped image
     */
	public void setStampImageSizeInCentimeters(float width, float height) {
		// Centimetres become inches by multiplying by 1/2.54, so 5 cm gives about 1.9685 in.
		stampWidth = width * 0.39370078f;
		stampHeight = height * 0.39370078f;
	}

	/**
	 * Set size of stamp image in inches<br />
	 * @param width : destination with of stamped image
	 * @param height : destination height of stamped image
     */
	public void setStampImageSizeInInches(float width, float height) {
		stampWidth = width;
		stampHeight = height;
	}

	/**
	 * Set PDF document form field value, related to passed field name as parameter.<br/>
	 * <br />
	 * If the field is read only or does not exist, no change is done and false is returned.
	 * @param value : new form field value
	 * @param fieldName : form field name
	 * @return true if the field was found and is writable.
     */
    public boolean setValueToField(String value, String fieldName) {
		boolean result = false;
		// Null value, null name or no document returns false without looking up the field.
		if ((value != null) && (fieldName != null) && (pdfDoc != null)) {
			try {
				Field field = pdfDoc.getField(fieldName);
				// flag 0 is read only
				if ((field != null) && field.isValid() && !field.getFlag(0)) {
					int type = field.getType();
					// check, radio, text and choice fields
					if (type == 1 || type == 2 || type == 3 || type == 4) {
						field.setValue(value);
						field.refreshAppearance();
						pdfViewCtrl.update(field);
					}
					// True means a valid writable field exists; a field of another type is left
					// unchanged but still yields true.
					result = true;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

    /**
     * Set zoom level for viewer<br/>
     * @param zoom Zoom level
     */
    public void setZoomLevel(double zoom) {
        // The zoom buttons are not refreshed here.
        if (pdfViewCtrl != null) {
            pdfViewCtrl.setZoom(zoom);
        }
    }

    /**
     * Scroll the viewer to show the given rectangle of a page.
     *
	 * @param pageNumber Page number of rectangle to be shown
     * @param anchor Upper left corner anchor point for rectangle
     * @param width    Signature zone rectangle width
     * @param height   Signature zone rectangle height
     */
	public void showRect(int pageNumber, PointF anchor, float width, float height) {
		try {
			// The anchor rectangle is converted through the inverse of the page's default matrix
			// before the viewer scrolls to it; any failure is ignored.
			Page page = pdfDoc.getPage(pageNumber);
			if (page != null) {
				Matrix2D matrix = page.getDefaultMatrix().inverse();
				Point point1 = matrix.multPoint(anchor.x, anchor.y);
				Point point2 = matrix.multPoint(anchor.x + width, anchor.y + height);
				com.soldebex.pdf.Rect rectToShow = new com.soldebex.pdf.Rect(point1.x, point1.y,
						point2.x, point2.y);
				pdfViewCtrl.showRect(pageNumber, rectToShow);
			}
		} catch (Exception e) {
			//no implementation yet
		}
    }

	/**
	 * Convert and show "anchor" coordinates into centimeters.
	 *
	 * @param pageNumber Number of page to be shown
	 * @param anchor Upper left corner anchor point for rectangle in centimeters
	 * @param width    Rectangle width in centimeters
	 * @param height   Rectangle height in centimeters
     */
    public void showRectInCentimeters(int pageNumber, PointF anchor, float width, float height) {
        // The caller's PointF is overwritten with the converted values before showRect is called.
        double scale = NetworkUtils.getPageUnitSize(pdfViewCtrl, pageNumber);

        anchor.x  = (float)NetworkUtils.scaleCmToPoints(anchor.x, scale);
        anchor.y  = (float)NetworkUtils.scaleCmToPoints(anchor.y, scale);
        width = (float)NetworkUtils.scaleCmToPoints(width, scale);
        height = (float)NetworkUtils.scaleCmToPoints(height, scale);

        showRect(pageNumber, anchor, width, height);
    }

	/**
	 * Get the array for the json that will be passed to the verificator
	 * @param strokes decoded signature strokes
	 * @return JSONArray for the signature strokes
	 */
	private JSONArray signatureDataToJson(SignatureStrokes strokes) {
		JSONArray strokesJSONArray = new JSONArray();
		JSONArray strokeJSONArray;
		try {
			// Row 0 of the ranges holds stroke starts and row 1 the exclusive ends; for example
			// starts [0, 3] and ends [3, 5] give strokes of 3 and 2 points.
			for (int l = 0; l < strokes.getStrokeRanges()[0].length; l++) {
				strokeJSONArray = new JSONArray();
				for (int p = strokes.getStrokeRanges()[0][l]; p < strokes.getStrokeRanges()[1][l]; p++) {
					JSONArray pointArray = new JSONArray();
					// Each point becomes the array [x, y, pressure, timestamp].
					pointArray.put(0, strokes.getPoints().get(p).getX());
					pointArray.put(1, strokes.getPoints().get(p).getY());
					pointArray.put(2, strokes.getPoints().get(p).getPressure());
					pointArray.put(3, strokes.getPoints().get(p).getTimestamp());
					strokeJSONArray.put(pointArray);
				}
				strokesJSONArray.put(strokeJSONArray);
			}
		} catch (JSONException e) {
			e.getCause();
		}
		return strokesJSONArray;
	}

	/**
	 * Releases the license component.
	 */
	public void stop() {
		// Does nothing when no license was ever created.
		if (mobbLicense != null) {
			mobbLicense.release();
		}
	}

	/**
	 * Zoom into document bounds
	 */
	public boolean zoomIn() {
		// Steps zoom by 0.5, so 1.2 becomes 1.7, then refreshes the zoom buttons.
		boolean zoom = pdfViewCtrl.setZoom(pdfViewCtrl.getZoom() + 0.5);
		refreshZoomButtons();
		return zoom;
	}

	/**
	 * Zoom out from document bounds
	 * @return true if the zoom changed
	 */
	public boolean zoomOut() {
		// Same 0.5 step downward as zoomIn.
		boolean zoom = pdfViewCtrl.setZoom(pdfViewCtrl.getZoom() - 0.5);
		refreshZoomButtons();
		return zoom;
	}

	private void configureServer(String host, String authorization, String id, String token, boolean tokenRequired) {
		// Checks run in order host, authorization, id, then token when required; the first blank
		// one throws.
		if (StringUtils.isBlank(host)) {
			throw new IllegalArgumentException("Required field missing: ".concat("host"));
		}
		if (StringUtils.isBlank(authorization)) {
			throw new IllegalArgumentException("Required field missing: ".concat("authorization"));
		}
		if (StringUtils.isBlank(id)) {
			throw new IllegalArgumentException("Required field missing: ".concat("id"));
		}
		if (tokenRequired && StringUtils.isBlank(token)) {
			throw new IllegalArgumentException("Required field missing: ".concat("token"));
		}
		// Replaces any earlier server configuration.
		signatureServer = new ApiConfig(host, authorization, id, token);
	}

	private CustomButton createButton(boolean setId, int id, String backgroundKey, String iconKey, String textKey,
			String textColorKey, View.OnClickListener listener) {
		// Background and icon are applied only for non-zero resources read from settings.
		CustomButton button = new CustomButton(context);
		if (setId) {
			button.setId(id);
		}
		if (settings.getInt(backgroundKey) != 0) {
			button.setBackgroundResource(settings.getInt(backgroundKey));
		}
		if (settings.getInt(iconKey) != 0) {
			String text = settings.getString(textKey);
			// icon above the text when there is text, at the left otherwise
			if (text != null && text.length() > 0) {
				button.setCompoundDrawablesWithIntrinsicBounds(0, settings.getInt(iconKey), 0, 0);
			} else {
				button.setCompoundDrawablesWithIntrinsicBounds(settings.getInt(iconKey), 0, 0, 0);
			}
		}
		button.setText(settings.getString(textKey));
		button.setTextColor(settings.getInt(textColorKey));
		button.setOnClickListener(listener);
		return button;
	}

	private HashMap errorMap(final String errorMessage) {
		// Anonymous HashMap subclass holding only the "errorMessage" entry.
		return new HashMap<String, Object>() {{
			put("errorMessage", errorMessage);
		}};
	}

	private HashMap errorMapWithDocId(final String errorMessage, final String internalDocumentId) {
		HashMap result = errorMap(errorMessage);
		// The document ID is added only when it is not blank.
		if (!StringUtils.isBlank(internalDocumentId)) {
			result.put("internalDocumentId", internalDocumentId);
		}
		return result;
	}

	private void errorOccurredWithMap(int errorCode, HashMap map) {
		// After notifying, the signature state is reset and the viewer gets its touches and
		// visibility back.
		if (errorOccurredListener != null) {
			errorOccurredListener.onErrorOccurred(errorCode, map);
		}
		resetSignatureState();
		pdfViewCtrl.setInteractionEnabled(true);
		pdfViewCtrl.setVisibility(View.VISIBLE);
	}

	// Removes the files and the store entry of an internal document
	private void removeInternalDocument(Document config) {
		// Files go first, then the store entry when a store exists.
		FileCache.getInstance(context).deleteDocumentFiles(config);
		if (internalDocumentStore != null) {
			internalDocumentStore.delete(config);
		}
	}

	private void setButtonVisible(Button button, boolean visible) {
		// A hidden button is also disabled, and a shown one enabled.
		button.setEnabled(visible);
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

    private int getPageRotation(Page page) throws PDFNetException {
        // Rotation codes 1 to 3 are quarter turns, so 90, 180 and 270; any other code counts as 0.
        switch (page.getRotation()) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                return 0;
        }
    }

	private void setLockedOrientation(Activity activity, boolean lock) {
		// Locking saves the requested orientation and pins the computed one; unlocking restores
		// the saved value.
		if (lock) {
			savedOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(computeRotation(activity));
		} else {
			activity.setRequestedOrientation(savedOrientation);
		}
	}

}
