/*
 * Encodes a stroke signature into one binary blob. The blob has fixed header blocks, a four-byte
 * sample count, then one record per point holding X, Y, relative time and optionally pressure,
 * each as two big-endian bytes. When a point's index equals the current entry of strokeRanges[1],
 * zero bytes follow its record. The public entry point always includes pressure.
 */
package com.renrolia.mobbsign.repackage;

import java.io.ByteArrayOutputStream;
import java.util.List;

public abstract class SignatureSerializer {

  /**
   * Encodes signature to binary data
   */
  public static byte[] encodeSignature(SignatureStrokes signature) {
    return buildSignatureData(signature, true);
  }

  private static byte[] buildSignatureData(SignatureStrokes signature,
      boolean includePressure) {
    List<SignaturePoint> points = signature.getPoints();
    int[][] strokeRanges = signature.getStrokeRanges();
    int pointsSize = points.size();

    // The count adds one per stroke beyond the first to the number of points: 10 points in 3
    // strokes gives 12.
    final int totalSamples = pointsSize + strokeRanges[0].length - 1;

    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(2043);

    //Write header
    byte[] sqc_header = new byte[]{0x01, 0x01, 0x00, 0x0E};
    byte[] idl_header = new byte[]{(byte) 0x53, (byte) 0x44, (byte) 0x49, 0x00,
        0x20, 0x30, 0x31, 0x00};
    byte[] xyq_header;
    // Pressure changes one byte of this block and adds the three-byte xyz block, so the fixed
    // blocks total 27 bytes without pressure and 30 with it, before the count.
    if (includePressure) {
      xyq_header = new byte[]{(byte) 0xC1, 0x60};
    } else {
      xyq_header = new byte[]{(byte) 0xC1, (byte) 0x20};
    }
    byte[] xyr_header = new byte[]{(byte) 0x80, (byte) 0x80, 0x00};
    byte[] txr_header = new byte[]{(byte) 0x80, (byte) 0x80, 0x00};
    byte[] str_header = new byte[]{(byte) 0x80, (byte) 0x80, 0x00};
    byte[] xyz_header = new byte[]{(byte) 0x80, (byte) 0xCF, (byte) 0xA0};
    byte[] trt_header = new byte[]{(byte) 0x80, (byte) 0x80, 0x00};
    byte[] res_header = new byte[1];

    byte[] samp_header = toThreeBytes(totalSamples);

    byteStream.write(sqc_header, 0, 4);
    byteStream.write(idl_header, 0, 8);
    byteStream.write(xyq_header, 0, xyq_header.length);
    byteStream.write(xyr_header, 0, 3);
    byteStream.write(txr_header, 0, 3);
    byteStream.write(str_header, 0, 3);

    if (includePressure) {
      byteStream.write(xyz_header, 0, 3);
    }
    byteStream.write(trt_header, 0, 3);
    byteStream.write(res_header, 0, 1);

    byteStream.write(samp_header, 0, samp_header.length);

    //Write samples
    long startTimestamp = points.get(0).getTimestamp();
    // Times are stored relative to the first point, so at least one point is required;
    // currentStroke indexes strokeRanges[1].
    int currentStroke = 0;

    // Each record is 8 bytes, or 10 with pressure. A point matching strokeRanges[1][currentStroke]
    // gets 8 extra zero bytes, or 10 with pressure.
    for (int sample = 0; sample < pointsSize; sample++) {
      //Write X
      int x = (int) (points.get(sample).getX() + 32768.0f);
      // The coordinate is shifted by 32768 and truncated. write(int) keeps only the low eight
      // bits, so the high byte goes out first; an X of 100.5 becomes 32868, written as 0x80 0x64.
      byteStream.write(x >> 8);
      byteStream.write(x);

      //Write Y
      int y = (int) (points.get(sample).getY() + 32768.0f);
      byteStream.write(y >> 8);
      byteStream.write(y);

      //Write StartTime
      int elapsedTime = (int) (points.get(sample).getTimestamp() - startTimestamp);
      // Only the low 16 bits of the elapsed time are kept; a gap of 1500 is written as 0x05 0xDC.
      byteStream.write(elapsedTime >> 8);
      byteStream.write(elapsedTime);

      //Write Pressure
      if (includePressure) {
        // Pressure is scaled by 1000, so 0.5 becomes 500, written as 0x01 0xF4.
        int pressure = (int) (points.get(sample).getPressure() * 1000.0f);
        byteStream.write(pressure >> 8);
        byteStream.write(pressure);
      }

      //Write STR
      byteStream.write(0);

      //Write RES
      byteStream.write(1);

      //If sample belongs to a new stroke
      if (strokeRanges[1][currentStroke] == sample) {
        //Write Terminals and TXR
        byteStream.write(0);
        byteStream.write(0);
        byteStream.write(0);
        byteStream.write(0);
        byteStream.write(0);
        byteStream.write(0);

        //Write TXR
        if (includePressure) {
          byteStream.write(0);
          byteStream.write(0);
        }

        //Write STR
        byteStream.write(0);
        byteStream.write(0);
        // Moving to the next stroke's index means each stroke adds its zero block once.
        currentStroke++;
      }
    }

    return byteStream.toByteArray();
  }

  /**
   * Writes the low 24 bits big-endian into bytes 1 to 3 of a four-byte array and leaves byte 0
   * zero; 300 gives 00 00 01 2C.
   */
  private static byte[] toThreeBytes(int number) {
    byte[] result = new byte[4];
    result[1] = (byte) ((number >> 16) & 0xFF);
    result[2] = (byte) ((number >> 8) & 0xFF);
    result[3] = (byte) ((number) & 0xFF);
    return result;
  }

}
