/*
 * Stand-in for the PDF SDK's PDFViewCtrlConfig, the viewer's configuration. It keeps the thumbnail disk-cache flag.
 * Its name is looked up with Class.forName to tell whether the viewer tools are present.
 */
package com.soldebex.pdf.config;

import android.content.Context;

public class PDFViewCtrlConfig {

    private boolean thumbnailUseDiskCache = true;

    public static PDFViewCtrlConfig getDefaultConfig(Context context) {
        return new PDFViewCtrlConfig();
    }

    public PDFViewCtrlConfig setThumbnailUseDiskCache(boolean useDiskCache) {
        thumbnailUseDiskCache = useDiskCache;
        return this;
    }
}
