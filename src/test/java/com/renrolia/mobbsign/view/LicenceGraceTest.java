/*
 * Checks the licence grace period kept in the default SharedPreferences under GRACE_START. A first
 * refusal records its start time and shows the warning toast. Once the stored start is more than
 * thirty days old, a further refusal shows no toast and leaves the start unchanged. check() calls
 * configureLicense with an empty id and pumps the main looper until the callback reports a result.
 */
package com.renrolia.mobbsign.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renrolia.mobbsign.R;
import com.renrolia.mobbsign.license.MobbSignLicenseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * J1: MobbSignView's 30-day grace after the licence check is refused. The warning toast shows exactly when the
 * licence is refused and signing is still allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceGraceTest {

    /**
     * The preference key under which the view stores the millisecond time the grace period began;
     * it is read as a long, with 0 when absent.
     */
    private static final String GRACE_START = "MobbLicense-E-FDU";
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the L suffix makes the product a
     * long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MobbSignView view = new MobbSignView(activity);
    /**
     * The activity's default shared preferences, the store the view is expected to write the grace
     * start to.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

    /** An empty licence id is refused without asking the server. */
    private MobbSignLicenseResult check() throws InterruptedException {
        // Clears earlier toasts, so getTextOfLatestToast reflects only this check and is null when
        // none was shown.
        ShadowToast.reset();
        AtomicReference<MobbSignLicenseResult> result = new AtomicReference<>();
        // The callback receives the expiry and the status; only the status is kept.
        view.configureLicense("", (expires, status) -> result.set(status));
        // Up to 600 rounds of 50 ms, about 30 s. Each round runs pending main-looper tasks so that
        // a result posted there can arrive. On timeout the method returns null, and the caller's
        // equality assertion then fails.
        for (int i = 0; i < 600 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void firstRefusalStartsTheGraceAndMoreThanThirtyDaysLaterSigningStops() throws Exception {
        long before = System.currentTimeMillis();
        assertEquals(MobbSignLicenseResult.NOT_VALID, check());
        // The recorded start must be no earlier than the time taken just before this first
        // refusal.
        assertTrue(preferences.getLong(GRACE_START, 0) >= before);
        assertEquals(activity.getString(R.string.invalid_license_text), ShadowToast.getTextOfLatestToast());

        // Thirty-one days ago is one day beyond the thirty-day grace.
        long start = System.currentTimeMillis() - 31 * DAY;
        // commit writes synchronously, so the next check reads this value.
        preferences.edit().putLong(GRACE_START, start).commit();
        assertEquals(MobbSignLicenseResult.NOT_VALID, check());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A later refusal does not restart the grace period.
        assertEquals(start, preferences.getLong(GRACE_START, 0));
    }
}
