/*
 * Captures a handwritten signature. Accepted touches are stored in parallel point arrays with
 * per-stroke start and end indices, drawn live as a smoothed path and committed to an offscreen
 * bitmap. Each stroke end posts message 1 on the handler after the configured timeout, and the
 * next stroke cancels it, so the signature finishes after a quiet pause or a direct
 * finishSignature call. Finishing stops input, computes padded ink bounds and starts an AsyncTask
 * that builds SignatureStrokes, crops the bitmap, delivers a SignatureResult and recycles the
 * bitmap. exportBitmap replays the stored strokes at another scale.
 */
package com.renrolia.mobbsign.repackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.renrolia.mobbsign.signature.SignatureAcquisitionListener;
import com.renrolia.mobbsign.signature.SignatureAcquisitionType;
import com.renrolia.mobbsign.signature.SignatureConfiguration;
import com.renrolia.mobbsign.view.MobbSignToolTypeUsedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SignatureAcquisitionView extends View {
    //Draw variables
    private Path path;

    private Paint bitmapPaint;
    private Paint dirtyPaint;
    private Paint strokePaint;

    private SignatureStrokes signatureData;
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * These four arrays are parallel buffers of 100000 slots, filled in touch order. pointCount is
     * both the number of valid entries and the next write index. Points beyond capacity are
     * dropped.
     */
    private float[] xs;
    private float[] ys;
    private float[] pressures;
    private long[] timestamps;
    private int pointCount;
    /**
     * history[0][k] and history[1][k] hold the inclusive first and last point index of stroke k,
     * for up to 100 strokes. historyCount counts strokes whose end has been recorded.
     */
    private int[][] history;
    private int historyCount;
    /**
     * finishSignature clears this flag so later touches are ignored; reset sets it again.
     */
    private boolean acceptingInput;
    /**
     * The padded ink bounds stay null until finishSignature. Once set, onDraw paints them as an
     * opaque white rectangle over the bitmap and path.
     */
    private Rect dirtyRect;
    //Finishes the signature once the acquisition timeout passes without new strokes
    final Handler handler;

    //Stroke controllers
    private boolean penOnly;
    /**
     * Last control point of the smoothed path. smoothSegment moves it only after a change of at
     * least 4 pixels on either axis.
     */
    private float lastX;
    private float lastY;
    /**
     * Position of the stroke's down event. An up event at exactly this spot is drawn as a dot.
     */
    private float penDownX;
    private float penDownY;

    //Notified of the tool type at the end of each stroke
    MobbSignToolTypeUsedListener toolTypeListener;
    //Notified when the acquisition starts and finishes
    SignatureAcquisitionListener listener;

    private SignatureAcquisitionType acquisitionType;
    private SignatureConfiguration configuration;

    /**
     * The task holds the view through a weak reference. onPreExecute and onPostExecute run on the
     * main thread; doInBackground prepares the stroke data and crops the bitmap off it.
     */
    private static class SignatureExportTask extends AsyncTask<Void, Void, Bitmap> {

        private WeakReference viewRef;
        private SignatureExportTask(SignatureAcquisitionView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        protected void onPreExecute() {
            ((SignatureAcquisitionView) viewRef.get()).listener.onSignatureAcquisitionStarted();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            SignatureAcquisitionView mView = ((SignatureAcquisitionView) viewRef.get());

            mView.prepareSignatureData(); //Prepare all data needed and store it in mView.signatureData

            Bitmap returnedBitmap = null;
            // With four or fewer stored points the result has a null bitmap, but it still carries
            // encoded strokes and bounds.
            if (mView.pointCount >= 5) { //Only when enough points were captured
                //Create the returning bitmap cropped with the dimensions of the drawn area
                returnedBitmap = BitmapUtils.cropBitmap(mView.dirtyRect, mView.bitmap);
            }
            return returnedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap returnedBitmap) {
            SignatureAcquisitionView mView = ((SignatureAcquisitionView) viewRef.get());

            super.onPostExecute(returnedBitmap);

            //Prepare result
            SignatureResult ar = new SignatureResult();
            ar.setBitmap(returnedBitmap);
            // The clone puts the normalized points into both point lists, so the encoded data
            // holds offset, y-flipped coordinates rather than screen pixels.
            ar.setEncodedSignature(SignatureSerializer.encodeSignature(mView.cloneSignatureData(mView.signatureData)));
            // Origin and bounds come from the unclamped padded rectangle, which can reach past the
            // bitmap's right or bottom edge even though the image was cropped to fit.
            ar.setOrigin(new PointF(mView.dirtyRect.left, mView.dirtyRect.top));
            ar.setBounds(mView.dirtyRect);
            // penOnly stays true only when every accepted touch used a stylus.
            ar.setAcquisitionType(mView.penOnly ? SignatureAcquisitionType.ACTIVE_PEN : SignatureAcquisitionType.FINGER);
            //Return result
            mView.listener.onSignatureAcquisitionFinished(ar);
            // The view's bitmap is recycled after delivery, so onDraw must not run again before
            // onSizeChanged, reset or exportBitmap replaces it.
            BitmapUtils.recycleBitmap(mView.bitmap);
        }
    }

    public SignatureAcquisitionType getAcquisitionType() {
        return acquisitionType;
    }

    /**
     * Order matters here. configuration must be assigned before reset, which builds the stroke
     * paint from it. The bitmap stays null until onSizeChanged runs.
     */
    public SignatureAcquisitionView(Context context, SignatureAcquisitionListener listener, SignatureConfiguration configuration, MobbSignToolTypeUsedListener toolTypeUsed) {
        super(context);

        xs = new float[100000];
        ys = new float[100000];
        pressures = new float[100000];
        timestamps = new long[100000];
        pointCount = 0;
        history = new int[2][100];
        historyCount = 0;
        dirtyRect = null;

        acceptingInput = true;
        // This Handler is bound to the constructing thread's looper. It handles only message 1,
        // which recordPoint posts at each stroke end and which startStroke and reset remove.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    finishSignature();
                }
            }
        };
        strokePaint = null;
        signatureData = null;
        canvas = null;
        path = null;
        bitmapPaint = null;
        dirtyPaint = null;

        this.configuration = configuration;
        this.listener = listener;
        this.toolTypeListener = toolTypeUsed;
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        penOnly = true;

        initDirtyPaint();
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap must already be allocated by onSizeChanged and must not be recycled. The live
        // path is drawn over the bitmap so the stroke in progress shows before drawSegment commits
        // it.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, strokePaint);
        if (dirtyRect != null)
            canvas.drawRect(dirtyRect, dirtyPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap only grows: going from 1080x600 to 720x900 allocates 1080x900, and a pure
        // shrink keeps the old one. A growth starts from a blank bitmap, so earlier ink is not
        // carried over.
        int oldWidth = bitmap != null ? bitmap.getWidth() : 0;
        int oldHeight = bitmap != null ? bitmap.getHeight() : 0;

        if (oldWidth < w || oldHeight < h) {
            bitmap = Bitmap.createBitmap(
                    oldWidth >= w ? oldWidth : w,
                    oldHeight >= h ? oldHeight : h,
                    Bitmap.Config.ARGB_8888
            );

            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In ACTIVE_PEN mode only a stylus on the last pointer is accepted; any other mode takes
        // all tools. The method returns true whether or not the event was used.
        if ((acquisitionType != SignatureAcquisitionType.ACTIVE_PEN || event.getToolType(event.getPointerCount() - 1) == MotionEvent.TOOL_TYPE_STYLUS) && acceptingInput) {
            float x = event.getX();
            float y = event.getY();
            float pressure = event.getPressure();
            long timestamp = event.getEventTime();
            int toolType = event.getToolType(event.getPointerCount() - 1);

            //Any touch that is not made with a stylus marks the signature as made with a finger
            if (penOnly && toolType != MotionEvent.TOOL_TYPE_STYLUS) {
                penOnly = false;
            }

            // getAction is used unmasked, so secondary-pointer events carry pointer-index bits,
            // match no case, and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On down, the stroke's start index and first point are stored and any pending
                    // finish is cancelled. The path is then anchored at the touch.
                    startStroke(timestamp, x, y, pressure, event.getAction());
                    beginPath(timestamp, x, y, pressure);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Batched historical samples are stored before the current one, keeping points
                    // in time order. Only the current sample extends the drawn path.
                    for (int i = 0, max = event.getHistorySize(); i < max; ++i) {
                        timestamp = event.getHistoricalEventTime(i);
                        x = event.getHistoricalX(i);
                        y = event.getHistoricalY(i);
                        pressure = event.getHistoricalPressure(i);
                        storePointIfRoom(timestamp, x, y, pressure, event.getAction());
                    }
                    timestamp = event.getEventTime();
                    x = event.getX();
                    y = event.getY();
                    pressure = event.getPressure();
                    storePointIfRoom(timestamp, x, y, pressure, event.getAction());
                    smoothSegment(timestamp, x, y, pressure);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // On up, the final point (or a dot for a tap) is stored and the stroke's end
                    // index is recorded. drawSegment then commits the path to the bitmap.
                    addStrokePoint(timestamp, x, y, pressure, event.getAction());
                    drawSegment(timestamp, x, y, pressure);
                    invalidate();
                    notifyToolTypeUsed(toolType);
                    break;
            }
        }
        return true;
    }

    public void setAcquisitionType(SignatureAcquisitionType signatureAcquisitionType) {
        this.acquisitionType = signatureAcquisitionType;
    }

    public void setConfiguration(SignatureConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Runs on the export task's background thread after finishSignature has stopped input, so the
     * arrays no longer change while they are read.
     */
    private void prepareSignatureData() {
        //Global points
        signatureData = new SignatureStrokes();

        List<SignaturePoint> globalPoints = new ArrayList<>();
        float maxYPoint = 0;
        float minXPoint = Float.MAX_VALUE;
        float minYPoint = Float.MAX_VALUE;
        for (int i = 0; i < pointCount; i++) {
            SignaturePoint sp = new SignaturePoint();
            sp.setX(xs[i]);
            sp.setY(ys[i]);
            sp.setPressure(pressures[i]);
            sp.setTimestamp(timestamps[i]);
            globalPoints.add(sp);
            if (xs[i] < minXPoint)
                minXPoint = xs[i];
            if (ys[i] < minYPoint)
                minYPoint = ys[i];
            if (ys[i] > maxYPoint)
                maxYPoint = ys[i];
        }

        signatureData.setPoints(globalPoints);

        // Normalization shifts the minimum x and y to 0 and flips y so upward is positive. For y
        // from 200 to 260, height is 60, so y 200 maps to 60 and y 260 maps to 0.
        float height = maxYPoint - minYPoint;

        //Normalize points to 0 offset points
        //Normalized points
        List<SignaturePoint> normalizedPoints = new ArrayList<>();

        for (int i = 0; i < pointCount; i++) {
            SignaturePoint sp = new SignaturePoint();
            sp.setX(xs[i] - minXPoint);
            sp.setY(height - (ys[i] - minYPoint));
            sp.setPressure(pressures[i]);
            sp.setTimestamp(timestamps[i]);
            normalizedPoints.add(sp);
        }
        signatureData.setNormalizedPoints(normalizedPoints);

        // Only the historyCount completed strokes are copied; a start index written for a stroke
        // with no recorded end is left out.
        int[][] strokes = new int[2][historyCount];

        for (int i = 0; i < historyCount; i++) {
            strokes[0][i] = history[0][i];
            strokes[1][i] = history[1][i];
        }

        signatureData.setStrokeRanges(strokes);
    }

    private Rect computeDirtyRect() {
        return computeScaledBounds(1);
    }

    //region INITIALIZERS
    private void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Width and color are read from configuration each time this runs, so setConfiguration
        // takes effect at the next reset or exportBitmap.
        strokePaint.setStrokeWidth(configuration.getStrokeWidth());
        strokePaint.setColor(configuration.getStrokeColor());
    }
    //endregion

    //region PUBLIC METHODS
    public void finishSignature() {
        // Called directly or by the handler after the timeout. It must run on the main thread,
        // because AsyncTask.execute requires it.
        acceptingInput = false;
        dirtyRect = computeDirtyRect();
        invalidate();
        new SignatureExportTask(this).execute((Void) null);
    }

    /**
     * Reallocates all capture buffers; the bitmap and path are kept, so earlier ink stays on
     * screen, unless the finished signature's export recycled the bitmap: it is then replaced by a
     * blank one of the same size.
     */
    public void reset() {
        // A finish still pending from the last stroke would end the new signature.
        handler.removeMessages(1);
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        dirtyRect = null;
        strokePaint = null;
        signatureData = null;

        xs = new float[100000];
        ys = new float[100000];
        pressures = new float[100000];
        timestamps = new long[100000];
        pointCount = 0;
        history = new int[2][100];
        historyCount = 0;

        acceptingInput = true;

        // The stroke paint is rebuilt from the current configuration on every reset.
        initStrokePaint();
    }
    //endregion

    //region COPY STROKES
    private SignatureStrokes cloneSignatureData(SignatureStrokes data) {
        // The clone copies list and array references, not the points themselves, so it shares them
        // with data; the verdict is carried over as well.
        SignatureStrokes result = new SignatureStrokes();

        result.setPoints(data.getNormalizedPoints());
        result.setNormalizedPoints(data.getNormalizedPoints());

        result.setStrokeRanges(data.getStrokeRanges());
        result.setVerdict(data.getVerdict());
        return result;
    }
    //endregion

    //region PATH UPDATE
    private void addStrokePoint(long timestamp, float x, float y, float pressure, int action) {
        // The comparison uses exact float equality, so any movement between down and up, however
        // small, gives a normal stroke end instead of a dot.
        if (penDownX == x && penDownY == y) {
            drawDotAt(x, y, pressure, timestamp, action);
        } else {
            // Pointer up.
            recordPoint(x, y, pressure, timestamp, action);
        }
    }

    private void drawSegment(long timestamp, float x, float y, float pressure) {
        // The path is drawn onto the bitmap and then cleared, so from then on onDraw shows the
        // stroke only through the bitmap.
        path.lineTo(x, y);
        canvas.drawPath(path, strokePaint);
        path.reset();
    }

    /**
     * Scans every stored point for its extremes, scales them, and pads by 5 pixels times the
     * scale, clamping only at 0. For x from 100 to 300 at scale 2, left is 190 and right is 610.
     * Right and bottom may exceed the bitmap; cropBitmap clamps them later.
     */
    private Rect computeScaledBounds(float bitmapScale) {
        float xLeft = Float.MAX_VALUE;
        float xRight = 0;
        float yTop = Float.MAX_VALUE;
        float yBottom = 0;

        for (int i = 0; i < pointCount; i++) {
            float scaledX = xs[i] * bitmapScale;

            if (scaledX < xLeft)
                xLeft = scaledX;
            if (scaledX > xRight)
                xRight = scaledX;

            float scaledY = ys[i] * bitmapScale;

            if (scaledY < yTop)
                yTop = scaledY;
            if (scaledY > yBottom)
                yBottom = scaledY;
        }

        float dirtyPadding = bitmapScale * 5.0F;

        xLeft = Math.max(0, xLeft - dirtyPadding);
        yTop = Math.max(0, yTop - dirtyPadding);
        xRight = Math.max(0, xRight + dirtyPadding);
        yBottom = Math.max(0, yBottom + dirtyPadding);

        return new Rect((int) xLeft, (int) yTop, (int) xRight, (int) yBottom);
    }

    /**
     * Sets the current stroke's end to the slot the up point is about to fill, then stores the
     * point. If storePoint drops it for a repeated timestamp, storePoint moves that end back to
     * the last stored point. Each call posts a finish after the timeout.
     */
    private void recordPoint(float x, float y, float pressure, long timestamp, int action) {
        // Record the end of the previous line stroke.
        if (historyCount < 100) {
            history[1][historyCount] = pointCount;
            ++historyCount;
        }

        if (pointCount < 100000) {
            storePoint(x, y, pressure, timestamp, action);
        }

        handler.sendEmptyMessageDelayed(1, configuration.getSignatureAcquisitionTimeout());
    }

    private void initDirtyPaint() {
        dirtyPaint = new Paint();
        dirtyPaint.setAntiAlias(true);
        dirtyPaint.setDither(true);
        dirtyPaint.setARGB(255, 255, 255, 255);
        dirtyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dirtyPaint.setStrokeJoin(Paint.Join.ROUND);
        dirtyPaint.setStrokeCap(Paint.Cap.ROUND);
        dirtyPaint.setStrokeWidth(2);
    }

    private void storePointIfRoom(long timestamp, float x, float y, float pressure, int action) {
        if (pointCount < 100000) {
            storePoint(x, y, pressure, timestamp, action);
        }
    }

    /**
     * Draws a quadratic curve with the previous sample as control point and the midpoint as end
     * point, rounding corners between samples. For example, lastX 10 and x 16 ends the curve at
     * 13. Moves under 4 pixels on both axes draw nothing, though the point was already stored.
     */
    private void smoothSegment(long timestamp, float x, float y, float pressure) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 4.0F || dy >= 4.0F) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }
    //endregion

    //region POINT UPDATE
    private void storePoint(float x, float y, float pressure, long timestamp, int action) {
        // Filtering out points with the same timestamp.
        if (pointCount == 0) {
            xs[pointCount] = x;
            ys[pointCount] = y;
            pressures[pointCount] = pressure;
            timestamps[pointCount] = timestamp;
            ++pointCount;
        } else if ((int) timestamps[pointCount - 1] != (int) timestamp) {
            xs[pointCount] = x;
            ys[pointCount] = y;
            pressures[pointCount] = pressure;
            timestamps[pointCount] = timestamp;
            ++pointCount;
        } else {
            // Special case for the last event, when the pen is lifted from the screen.
            if (action == MotionEvent.ACTION_UP) {
                // When called from recordPoint, a dropped up point still ends the stroke: the end
                // index moves back to the last point actually stored.
                history[1][historyCount - 1] = pointCount - 1;
            }
        }
    }
    //endregion

    //region PATH START
    private void startStroke(long timestamp, float x, float y, float pressure, int action) {
        // Writes the start index into slot historyCount without advancing it. recordPoint advances
        // it at the stroke end, so a down with no matching up is overwritten by the next down.
        if (historyCount < 100) {
            history[0][historyCount] = pointCount;
        }

        if (pointCount < 100000) {
            storePoint(x, y, pressure, timestamp, action);
        }

        handler.removeMessages(1);
    }

    private void beginPath(long timestamp, float x, float y, float pressure) {
        path.reset();
        path.moveTo(x, y);

        penDownX = x;
        penDownY = y;

        lastX = x;
        lastY = y;
    }
    //endregion

    //region TOOLTYPE
     private void notifyToolTypeUsed(int toolType) {
        if (toolTypeListener != null) {
            // historyCount already includes the stroke that just ended, so it is 1 after the first
            // stroke.
            toolTypeListener.onToolTypeUsed(toolType, historyCount);
        }
    }
    //endregion

    //region DOT DRAWING
    private void drawDotAt(float x, float y, float pressure, long timestamp, int action) {
        // A tap becomes a small cross of four 1-pixel arms around the touch. The arm points get
        // successive timestamps so storePoint's equal-timestamp filter keeps them, and the center
        // at t+4 closes the stroke.
        path.lineTo(x - 1f, y);
        storePoint(x - 1, y, pressure, timestamp, action);
        path.moveTo(x, y);

        path.lineTo(x + 1f, y);
        storePoint(x + 1f, y, pressure, timestamp + 1, action);
        path.moveTo(x, y);

        path.lineTo(x, y - 1f);
        storePoint(x, y - 1f, pressure, timestamp + 2, action);
        path.moveTo(x, y);

        path.lineTo(x, y + 1f);
        storePoint(x, y + 1f, pressure, timestamp + 3, action);
        path.lineTo(x, y);

        recordPoint(x, y, pressure, timestamp + 4, action);
    }
    //endregion

    //region BITMAP EXPORT
    public Bitmap exportBitmap(float bitmapScale) {
        // Replaces the view's bitmap with one sized to the view times bitmapScale and replays each
        // stroke from signatureData's screen points. signatureData must already have been built by
        // a finished export. For example, scale 2 on a 500x300 view draws on 1000x600, then crops
        // to the scaled padded bounds.
        initStrokePaint(); //Recreate the stroke paint before redrawing

        Rect scaledBounds = computeScaledBounds(bitmapScale);

        bitmap = Bitmap.createBitmap(
                (int) (this.getWidth() * bitmapScale),
                (int) (this.getHeight() * bitmapScale),
                Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        for (int h = 0; h < signatureData.getStrokeRanges()[0].length; h++) {
            int start = signatureData.getStrokeRanges()[0][h];
            int end = signatureData.getStrokeRanges()[1][h];
            // The first point anchors the path, inner points are smoothed, and the last point
            // commits the stroke. A stroke with a single point is only anchored and never drawn.
            for (int i = start; i <= end; i++) {
                SignaturePoint p = signatureData.getPoints().get(i);
                if (i == start)
                    beginPath(p.getTimestamp(), p.getX() * bitmapScale, p.getY() * bitmapScale, p.getPressure());
                else if (start < i && i < end)
                    smoothSegment(p.getTimestamp(), p.getX() * bitmapScale, p.getY() * bitmapScale, p.getPressure());
                else if (i == end)
                    drawSegment(p.getTimestamp(), p.getX() * bitmapScale, p.getY() * bitmapScale, p.getPressure());
                invalidate();
            }
        }
        return BitmapUtils.cropBitmap(scaledBounds, bitmap);
    }
    //endregion
}
