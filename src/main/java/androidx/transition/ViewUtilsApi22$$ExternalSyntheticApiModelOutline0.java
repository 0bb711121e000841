/*
 * Static helpers that construct platform objects or forward one call to a ViewPager2; they hold no
 * state, so calls may come in any order.
 */
package androidx.transition;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.viewpager2.widget.ViewPager2;

import dalvik.system.DelegateLastClassLoader;

public final /* synthetic */ class ViewUtilsApi22$$ExternalSyntheticApiModelOutline0 {
    /**
     * Passes uri and flags unchanged to the constructor and returns a new instance on every call.
     */
    public static /* bridge */ /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Returns a fresh builder with nothing set; callers configure and build it themselves.
     */
    public static /* bridge */ /* synthetic */ TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static /* bridge */ /* synthetic */ WebMessage m(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    /**
     * The returned loader searches dexPath before asking parent, reversing the usual parent-first
     * lookup.
     */
    public static /* bridge */ /* synthetic */ DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static /* bridge */ /* synthetic */ void m_3() {
    }

    /**
     * Hands every remaining argument, in order, to the view's saveAttributeDataForStyleable.
     */
    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static /* bridge */ /* synthetic */ void m$1() {
    }

    public static /* bridge */ /* synthetic */ void m$2() {
    }
}
