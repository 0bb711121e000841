/*
 * Stand-in for the PDF SDK's viewer control PDFViewCtrl: a plain ViewGroup that renders nothing. It keeps the
 * document, the current page (1-based), the zoom and its limits, the scroll position and the tool manager, maps
 * screen points to page points with a fixed model (zoom = screen pixels per page point, single page shown), calls
 * the document-loaded listeners after each setDoc and the page-change listeners after each navigation.
 */
package com.soldebex.pdf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.tools.ToolManager;

import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends FrameLayout {

    public enum ZoomLimitMode { RELATIVE, ABSOLUTE }

    public enum PagePresentationMode { SINGLE }

    public enum PageViewMode { FIT_WIDTH }

    public enum PageChangeState { END }

    public interface DocumentLoadListener {
        void onDocumentLoaded();
    }

    public interface PageChangeListener {
        void onPageChange(int oldPage, int newPage, PageChangeState state);
    }

    /** Work run by {@link #docLock} while the document is locked. */
    public interface LockRunnable {
        void run() throws Exception;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DocumentLoadListener> documentLoadListeners = new ArrayList<>();
    private final List<PageChangeListener> pageChangeListeners = new ArrayList<>();
    private PDFDoc doc;
    private ToolManager toolManager;
    private int currentPage;
    private double zoom = 1.0;
    private double minZoom = Double.MIN_VALUE;
    private double maxZoom = Double.MAX_VALUE;
    private int hScrollPos;
    private int vScrollPos;
    private boolean highlightFields;
    private boolean interactionEnabled = true;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoc(PDFDoc doc) throws PDFNetException {
        this.doc = doc;
        currentPage = doc != null && doc.getPageCount() > 0 ? 1 : 0;
        hScrollPos = 0;
        vScrollPos = 0;
        // The real viewer loads asynchronously, so the listeners run after the caller has returned.
        handler.post(() -> {
            for (DocumentLoadListener listener : new ArrayList<>(documentLoadListeners)) {
                listener.onDocumentLoaded();
            }
        });
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void addDocumentLoadListener(DocumentLoadListener listener) {
        documentLoadListeners.add(listener);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public int getPageCount() {
        if (doc == null) {
            return 0;
        }
        try {
            return doc.getPageCount();
        } catch (PDFNetException e) {
            return 0;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean setCurrentPage(int page) {
        if (page < 1 || page > getPageCount()) {
            return false;
        }
        int oldPage = currentPage;
        currentPage = page;
        for (PageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageChange(oldPage, page, PageChangeState.END);
        }
        return true;
    }

    public boolean gotoFirstPage() {
        return setCurrentPage(1);
    }

    public boolean gotoLastPage() {
        return setCurrentPage(getPageCount());
    }

    public boolean gotoNextPage() {
        return setCurrentPage(currentPage + 1);
    }

    public boolean gotoPreviousPage() {
        return setCurrentPage(currentPage - 1);
    }

    public double getZoom() {
        return zoom;
    }

    /** Sets the zoom, held within the limits; returns whether the zoom changed. */
    public boolean setZoom(double zoom) {
        double newZoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        if (newZoom == this.zoom) {
            return false;
        }
        this.zoom = newZoom;
        return true;
    }

    public void setZoomLimits(ZoomLimitMode mode, double min, double max) throws PDFNetException {
        // The mode argument is ignored in this stub: min and max are always taken as zoom values
        // in screen pixels per page point.
        minZoom = min;
        maxZoom = max;
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    public int getHScrollPos() {
        return hScrollPos;
    }

    public int getVScrollPos() {
        return vScrollPos;
    }

    public void setHScrollPos(int pos) {
        hScrollPos = pos;
    }

    public void setVScrollPos(int pos) {
        vScrollPos = pos;
    }

    public void setHighlightFields(boolean highlight) throws PDFNetException {
        highlightFields = highlight;
    }

    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }

    public void setRenderedContentCacheSize(long megabytes) throws PDFNetException {
        // Nothing is rendered, so there is no cache to size.
    }

    public void setPagePresentationMode(PagePresentationMode mode) {
        // One page is shown at a time whatever the mode.
    }

    public void setPageViewMode(PageViewMode mode) {
        // The page is placed at the screen origin at the current zoom whatever the mode.
    }

    public void setPageRefViewMode(PageViewMode mode) {
        // Zoom values are taken as screen pixels per page point whatever the mode.
    }

    public ToolManager getToolManager() {
        return toolManager;
    }

    public void setToolManager(ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    /**
     * Screen (view pixel) point to a point in the user space of the current page. The page's rotated crop box is
     * shown at the screen origin, moved by the scroll position and scaled by the zoom.
     */
    public double[] convScreenPtToPagePt(double x, double y) {
        try {
            Page page = doc == null ? null : doc.getPage(currentPage);
            double rotatedX = (x + hScrollPos) / zoom;
            double rotatedY = (page == null ? 0 : page.getPageHeight()) - (y + vScrollPos) / zoom;
            if (page == null) {
                return new double[]{rotatedX, rotatedY};
            }
            Point point = page.getDefaultMatrix().inverse().multPoint(rotatedX, rotatedY);
            return new double[]{point.x, point.y};
        } catch (PDFNetException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inverse of {@link #convScreenPtToPagePt}, for the given page (the current page when it is out of range). */
    public double[] convPagePtToScreenPt(double x, double y, int page) {
        try {
            Page shown = doc == null ? null : doc.getPage(page >= 1 && page <= getPageCount() ? page : currentPage);
            if (shown == null) {
                return new double[]{x * zoom - hScrollPos, -y * zoom - vScrollPos};
            }
            Point rotated = shown.getDefaultMatrix().multPoint(x, y);
            return new double[]{rotated.x * zoom - hScrollPos, (shown.getPageHeight() - rotated.y) * zoom - vScrollPos};
        } catch (PDFNetException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Canvas point (the scrolled content, page at its origin) to screen point. */
    public double[] convCanvasPtToScreenPt(double x, double y) {
        return new double[]{x - hScrollPos, y - vScrollPos};
    }

    /** Goes to {@code page} and scrolls so that the top left corner of {@code rect} is at the screen origin. */
    public boolean showRect(int page, Rect rect) throws PDFNetException {
        if (!setCurrentPage(page)) {
            return false;
        }
        double[] corner1 = convPagePtToScreenPt(rect.getX1(), rect.getY1(), page);
        double[] corner2 = convPagePtToScreenPt(rect.getX2(), rect.getY2(), page);
        hScrollPos = Math.max(0, (int) (Math.min(corner1[0], corner2[0]) + hScrollPos));
        vScrollPos = Math.max(0, (int) (Math.min(corner1[1], corner2[1]) + vScrollPos));
        return true;
    }

    public void update(Annot annot, int page) {
        // Nothing is rendered, so there is nothing to repaint.
    }

    public void update(Field field) {
        // Nothing is rendered, so there is nothing to repaint.
    }

    public void docLock(boolean cancelThreads, LockRunnable work) throws Exception {
        // cancelThreads is ignored in this stub, which runs no rendering threads. The work only
        // waits for the document lock.
        if (doc == null) {
            work.run();
            return;
        }
        doc.lock();
        try {
            work.run();
        } finally {
            doc.unlock();
        }
    }

    public void pause() {
        // No rendering threads to pause.
    }

    public void resume() {
        // No rendering threads to resume.
    }

    public void purgeMemory() {
        // No rendered content is cached.
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        documentLoadListeners.clear();
        pageChangeListeners.clear();
        toolManager = null;
        doc = null;
        currentPage = 0;
    }
}
