package com.renrolia.mobbsign.repackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.renrolia.mobbsign.signature.SignatureConfiguration;
import com.renrolia.mobbsign.view.PositionRect;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Point;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class
 */
public abstract class NetworkUtils {

  /**
   * Obtain the distance between 2 fingers from a motion event
   */
  public static float spacing(MotionEvent event) {
    // Needs two pointers. When there is only one, getX(1) throws and the spacing is reported as 0.
    try {
      final float x = event.getX(0) - event.getX(1);
      final float y = event.getY(0) - event.getY(1);
      return (float) Math.sqrt(x * x + y * y);
    } catch (IllegalArgumentException e) {
      return 0;
    }
  }

  /**
   * Moves a rect to a target rect by aligning centers
   *
   * @param source Source rect to be moved
   * @param target Target rect
   */
  public static Rect fitRect(Rect source, Rect target) {
    Rect result = new Rect();
    // Half-extents come from the source and are centered on the target. For example, source 0..100
    // and target centerX 300 give left 250 and right 350. centerX rounds down, so an odd width
    // loses one pixel.
    result.left = (target.centerX() - (source.centerX() - source.left));
    result.right = (target.centerX() + (source.centerX() - source.left));
    result.bottom = (target.centerY() - (source.centerY() - source.bottom));
    result.top = (target.centerY() + (source.centerY() - source.bottom));
    return result;
  }

  /**
   * Needs two pointers. Unlike spacing, this does not catch the exception thrown for a
   * missing second pointer.
   */
  public static void midPoint(PointF point, MotionEvent event) {
    final float x = event.getX(0) + event.getX(1);
    final float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  /**
   * Copy an input stream to a target output stream
   *
   * @throws IOException
   */
  public static void copyStream(InputStream in,
      OutputStream out) throws IOException {
    // Copies in 128-byte chunks until read reports end of stream. The caller still owns in and
    // must close it.
    byte[] buffer = new byte[128];
    int len;
    // out is closed whether the copy completes or a read or write throws.
    try {
      while ((len = in.read(buffer)) >= 1) {
        out.write(buffer, 0, len);
      }
    } finally {
      out.close();
    }
  }

  /**
   * Compute the max fitting scale to scale a source dimention into a target
   * area
   */
  public static double computeFitScale(Rect source, Rect target) {
    // Takes the smaller ratio so both sides fit. For example, 200x100 into 400x400 gives min(2, 4)
    // = 2. A zero-sized source side gives Infinity or NaN.
    return Math.min((double) target.width() / (double) source.width(),
        (double) target.height() / (double) source.height());
  }

  /**
   * Calculate if a signature bitmap exceeds the bounds of a rect
   *
   * @return true if signature bitmap is bigger than rect
   */
  public static boolean exceedsSignatureBounds(Bitmap bitmap, SignatureConfiguration.SignaturePositionRect positionRect, PDFViewCtrl pdfViewCtrl) {

    // Both sizes are compared in PDF points. The bitmap is converted through the view at its
    // current zoom, and the rect only when it is given in centimeters.
    int pageNumber = positionRect.getNumPage();

    //Transform bitmap from screen to PDF
    double bitmapWidthPDF = screenLengthToPage(bitmap.getWidth(), pdfViewCtrl);
    double bitmapHeightPDF = screenLengthToPage(bitmap.getHeight(), pdfViewCtrl);

    //Transform rect to points
    double rectWidthPDF = positionRect.getWidth();
    double rectHeightPDF = positionRect.getHeight();

    //Need conversion from CMs to PDF
    if (positionRect.getUnit() == PositionRect.PDF_POINTS_UNIT.CENTIMETERS) {
      double pageUnitSize = getPageUnitSize(pdfViewCtrl, pageNumber);

      rectWidthPDF = scaleCmToPoints(rectWidthPDF, pageUnitSize);
      rectHeightPDF = scaleCmToPoints(rectHeightPDF, pageUnitSize);
    }

    //Calculate bounds
    return (bitmapWidthPDF > rectWidthPDF || bitmapHeightPDF > rectHeightPDF);
  }

  /**
   * Maps the screen segment (0,0)-(length,0) to page space. If page y is unchanged, the x
   * difference is returned, otherwise the y difference. The result is truncated to int and can be
   * negative.
   */
  public static int screenLengthToPage(int length, PDFViewCtrl pdfViewCtrl) {

    //Transform bitmap from screen to PDF
    double[] originInPageCoordinates = pdfViewCtrl.convScreenPtToPagePt(0, 0);
    double[] heightInPageCoordinates = pdfViewCtrl.convScreenPtToPagePt(length, 0);

    return originInPageCoordinates[1] == heightInPageCoordinates[1] ? (int) (heightInPageCoordinates[0] - originInPageCoordinates[0]) : (int) (heightInPageCoordinates[1] - originInPageCoordinates[1]);
  }

  /**
   * Falls back to 1 when PDFNet throws, so conversions then treat the page as plain points.
   */
  public static double getPageUnitSize(PDFViewCtrl pdfViewCtrl, int pageNumber) {

    double pageUnitSize = 1;

    try {
      pageUnitSize = pdfViewCtrl.getDoc().getPage(pageNumber).getUserUnitSize();
    } catch (PDFNetException e) {
    }

    return pageUnitSize;
  }

  /**
   * True only when there is an active network that reports connected.
   */
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE);

    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
  }

  /**
   * Convert a PositionRect to a page Rect
   */
  public static Rect toViewRect(PositionRect positionRect, PDFViewCtrl pdfViewCtrl) {
    // Page space has y growing upward. top is y + height and bottom is y, so top > bottom. For
    // example, origin (50,100) with size 200x80 gives left 50, top 180, right 250, bottom 100.
    Rect result = new Rect();

    int numPage = positionRect.getNumPage();

    result.set((int) positionRect.getOrigin().x,
        (int) (positionRect.getOrigin().y + positionRect.getHeight()),
        (int) (positionRect.getOrigin().x + positionRect.getWidth()),
        (int) positionRect.getOrigin().y);

      //In case we have specified CMs
      if (positionRect.getUnit() == PositionRect.PDF_POINTS_UNIT.CENTIMETERS) {
          // Centimeter values replace the rect set above. If PDFNet throws, the unconverted values
          // remain the result.
          try {
              double pageUnitSize = getPageUnitSize(pdfViewCtrl, numPage);

              double x = scaleCmToPoints( positionRect.getOrigin().x, pageUnitSize);
              double y = scaleCmToPoints( positionRect.getOrigin().y, pageUnitSize);
              double width = scaleCmToPoints(positionRect.getWidth(), pageUnitSize);
              double height = scaleCmToPoints(positionRect.getHeight(), pageUnitSize);

              //Map the origin through the inverse of the page's default matrix
              Point point = pdfViewCtrl.getDoc().getPage(numPage).getDefaultMatrix().inverse().multPoint(x, y);
              x = point.x;
              y = point.y;

              result.set((int) x,
                      (int) (height + y),
                      (int) (x + width),
                      (int) y);
          } catch (PDFNetException e) {
              e.getMessage();
          }
      }



    return result;
  }

  /**
   * Given a value expressed in centimeters, it returns its conversion to points
   *
   * @param centimeters value in centimeters
   * @param unitSize    unit size factor from SoldeBex
   * @return The value in point units
   */
  public static double scaleCmToPoints(final double centimeters,
      final double unitSize) {
    //1 inch = 2.54cm => 1cm = 0.39 inches
    return centimeters * 0.3937007784843445 * 72.0 * unitSize;
  }

}
