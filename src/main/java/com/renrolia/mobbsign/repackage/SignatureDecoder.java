/*
 * Decodes a binary signature record into SignatureStrokes: a list of points plus a two-row table
 * of stroke start and end indexes. parseSignature copies the input into a ReadBuffer and then
 * reads, in order, a 2-byte channel mask, a descriptor for each of 16 channels through readEntry,
 * a 3-byte point count, and for each point the bytes of every present channel through
 * readScaledValue or readValue. All of these helpers share one cursor, readBuffer.position, so
 * each read must happen in exactly this order or every later field comes from the wrong offset.
 * The points are then grouped into strokes at separator points.
 */
package com.renrolia.mobbsign.repackage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public abstract class SignatureDecoder {

    /**
     * Input buffer with the current read offset; reading starts at offset 12.
     */
    private static class ReadBuffer {
        /**
         * Every helper below reads from data at position and then advances position past what it
         * consumed.
         */
        public byte[] data;
        public int position;

        /**
         * Rounds the capacity up to a whole number of 1024-byte blocks so the array can hold the
         * whole input: 1500 bytes gives 1 + 1 = 2 blocks, so 2048 bytes; exactly 1024 gives 1
         * block; 0 gives an empty array.
         */
        private ReadBuffer(int dataSize) {
            int bufferSize = (dataSize / 1024) + (((dataSize % 1024) > 0) ? 1 : 0);
            bufferSize = bufferSize * 1024;
            this.data = new byte[bufferSize];
            this.position = 12;
        }
    }


    /**
     * Mode 0 marks an absent channel and yields an empty array; any other mode yields one slot per
     * point. parseSignature tests length == nPoints to decide whether a channel is present, so
     * these two rules must match.
     */
    private static float[] createFloatArray(int type, int numPoints) {
        if (type != 0) {
            return new float[numPoints];
        } else {
            return new float[0];
        }

    }

    /**
     * Parses the signature strokes from the given data.
     *
     * @param data the data
     * @return the signature strokes
     */
    public static SignatureStrokes parseSignature(byte[] data) {
        ReadBuffer readBuffer;
        SignatureStrokes signatureStrokes;

        // The buffer is at least data.length bytes long, and the read below copies into it from
        // index 0 while parsing begins at the preset offset.
        readBuffer = new ReadBuffer(data.length);
        signatureStrokes = new SignatureStrokes();
        BufferedInputStream bufferedInputStream = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            bufferedInputStream = new BufferedInputStream(byteArrayInputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Each pass parses from readBuffer.position onward and ends by calling setPoints and
            // setStrokeRanges, so a later pass replaces what an earlier one stored. If read
            // returns -1 at once, the strokes object is returned as constructed.
            while (bufferedInputStream.read(readBuffer.data) >= 0) {
                // These 2 bytes form the channel mask held in byte2: byte 0, from bit 7 down to
                // bit 0, flags channels 0 to 7, and byte 1 flags channels 8 to 15 in the same way.
                byteArrayOutputStream.write(readBuffer.data, readBuffer.position, 2);
                readBuffer.position += 2;
                byte[] byte2 = byteArrayOutputStream.toByteArray();

                int[] fieldReadModes = new int[16];
                double[] scaleProc = new double[16];
                // Descriptors follow the mask in channel order, and readEntry consumes bytes only
                // for channels whose mask bit is set, so each call must start at the position the
                // previous call left.
                for (int i = 0; i < 16; i++) {
                    readEntry(fieldReadModes, scaleProc, i, byte2, readBuffer);
                }

                byteArrayOutputStream.write(readBuffer.data, readBuffer.position, 1);
                readBuffer.position++;

                ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                byteArrayOutputStream2.write(readBuffer.data, readBuffer.position, 1);
                readBuffer.position++;
                byte byte3 = byteArrayOutputStream2.toByteArray()[0];

                byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(readBuffer.data, readBuffer.position, 3);
                readBuffer.position += 3;
                byte[] byte4 = byteArrayOutputStream.toByteArray();

                // The point count is three big-endian bytes; for example 00 01 2C gives 1·256 + 44
                // = 300 points.
                int nPoints = readUInt24(byte4);

                float[] x = createFloatArray(fieldReadModes[0], nPoints);
                float[] y = createFloatArray(fieldReadModes[1], nPoints);
                float[] axisPressure = createFloatArray(fieldReadModes[2], nPoints);

                float[] axisOrientation = createFloatArray(fieldReadModes[3], nPoints);

                float[] precision = createFloatArray(fieldReadModes[4], nPoints);
                float[] pressurePoint = createFloatArray(fieldReadModes[5], nPoints);
                float[] timePoint = createFloatArray(fieldReadModes[6], nPoints);
                float[] time = createFloatArray(fieldReadModes[7], nPoints);
                float[] strength = createFloatArray(fieldReadModes[8], nPoints);
                float[] reference = createFloatArray(fieldReadModes[9], nPoints);

                float[] azimuth = createFloatArray(fieldReadModes[10], nPoints);
                float[] separationY = createFloatArray(fieldReadModes[11], nPoints);

                float[] separationZ = createFloatArray(fieldReadModes[12], nPoints);
                float[] command = createFloatArray(fieldReadModes[13], nPoints);
                float[] fontIndex = createFloatArray(fieldReadModes[14], nPoints);
                float[] tool = createFloatArray(fieldReadModes[15], nPoints);

                // Values are interleaved by point: all present channels of point 0 come first,
                // then those of point 1, and so on. Channels 0, 1, 3 to 6, 11 and 12 take the
                // signed path, which subtracts 32768; the other channels are read unsigned.
                for (int i = 0; i < nPoints; i++) {
                    if (x.length == nPoints) {
                        x[i] = readScaledValue(fieldReadModes[0], scaleProc[0], readBuffer, true);
                    }
                    if (y.length == nPoints) {
                        y[i] = readScaledValue(fieldReadModes[1], scaleProc[1], readBuffer, true);
                    }
                    if (axisPressure.length == nPoints) {
                        axisPressure[i] = readValue(fieldReadModes[2], scaleProc[2], readBuffer);
                    }
                    if (axisOrientation.length == nPoints) {
                        axisOrientation[i] = readScaledValue(fieldReadModes[3], scaleProc[3], readBuffer, true);
                    }
                    if (precision.length == nPoints) {
                        precision[i] = readScaledValue(fieldReadModes[4], scaleProc[4], readBuffer, true);
                    }
                    if (pressurePoint.length == nPoints) {
                        pressurePoint[i] = readScaledValue(fieldReadModes[5], scaleProc[5], readBuffer, true);
                    }
                    if (timePoint.length == nPoints) {
                        timePoint[i] = readScaledValue(fieldReadModes[6], scaleProc[6], readBuffer, true);
                    }
                    if (time.length == nPoints) {
                        time[i] = readValue(fieldReadModes[7], scaleProc[7], readBuffer);
                    }
                    if (strength.length == nPoints) {
                        strength[i] = readValue(fieldReadModes[8], scaleProc[8], readBuffer);
                    }
                    if (reference.length == nPoints) {
                        reference[i] = readValue(fieldReadModes[9], scaleProc[9], readBuffer);
                    }
                    if (azimuth.length == nPoints) {
                        azimuth[i] = readValue(fieldReadModes[10], scaleProc[10], readBuffer);
                    }
                    if (separationY.length == nPoints) {
                        separationY[i] = readScaledValue(fieldReadModes[11], scaleProc[11], readBuffer, true);
                    }
                    if (separationZ.length == nPoints) {
                        separationZ[i] = readScaledValue(fieldReadModes[12], scaleProc[12], readBuffer, true);
                    }
                    if (command.length == nPoints) {
                        command[i] = readValue(fieldReadModes[13], scaleProc[13], readBuffer);
                    }
                    if (fontIndex.length == nPoints) {
                        fontIndex[i] = readValue(fieldReadModes[14], scaleProc[14], readBuffer);
                    }
                    if (tool.length == nPoints) {
                        tool[i] = readValue(fieldReadModes[15], scaleProc[15], readBuffer);
                    }
                }

                List<SignaturePoint> signaturePoints = new ArrayList<>();
                List<Integer[]> strokes = new ArrayList<>();
                // Three channels steer the grouping below. Channel 7 supplies timestamps and
                // channel 9 supplies pressure. When channel 10 is present it decides which points
                // are separators; without it, a point with x = 0 and y = 0 is a separator.
                boolean hasTimePoint = time.length == nPoints;
                boolean hasPressure = reference.length == nPoints;
                boolean lastPointIsTouch = azimuth.length == nPoints;
                int currentStrokeFirstPoint = 0;
                for (int i = 0; i < nPoints; i++) {
                    // A separator point closes the current stroke instead of adding a point
                    boolean isStartPoint = (lastPointIsTouch && azimuth[i] == 0.0f) || (!lastPointIsTouch && x[i] == 0.0f && y[i] == 0.0f);
                    if (isStartPoint) {
                        // A range runs from the first point after the previous separator to the
                        // last point added so far. For points A, B, a separator, then C, the
                        // ranges are [0,1] and, after the loop, [2,2]. A leading separator, or two
                        // separators in a row, gives a range whose end is one less than its start,
                        // for example [0,-1].
                        int currentStrokeLastPoint = signaturePoints.size() - 1;
                        Integer[] range = new Integer[]{currentStrokeFirstPoint, currentStrokeLastPoint};
                        strokes.add(range);
                        currentStrokeFirstPoint = range[1] + 1;
                    } else {
                        SignaturePoint p = new SignaturePoint();
                        p.setX(x[i]);
                        p.setY(y[i]);

                        if (hasTimePoint) {
                            // The cast truncates toward zero and drops any fraction that the
                            // division by the scale produced.
                            p.setTimestamp((long) time[i]);
                        }
                        if (hasPressure) {
                            p.setPressure(reference[i]);
                        }
                        signaturePoints.add(p);
                    }
                }
                // The final stroke is always closed after the loop, so there is at least one range
                // even when no point was added; zero points give the single range [0,-1].
                int currentStrokeLastPoint = signaturePoints.size() - 1;
                Integer[] iArr = {currentStrokeFirstPoint, currentStrokeLastPoint};
                strokes.add(iArr);
                // Column i of this table is stroke i: row 0 holds its first point index and row 1
                // its last, both indexes into signaturePoints.
                int[][] pointIndexes = new int[2][strokes.size()];
                for(int i = 0; i<pointIndexes[0].length; i++){
                    pointIndexes[0][i] = strokes.get(i)[0];
                    pointIndexes[1][i] = strokes.get(i)[1];
                }
                signatureStrokes.setPoints(signaturePoints);
                signatureStrokes.setStrokeRanges(pointIndexes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return signatureStrokes;
    }

    /**
     * Treats 2 bytes as an unsigned 16-bit pattern: the top 5 bits are an exponent biased by 16
     * and the low 11 bits are a fraction over 2048. The result is (1 + f/2048) · 2^(e − 16), with
     * no sign bit, so it is always positive. Example: 0x88 0x00 is 10001 00000000000, so e = 17, f
     * = 0 and the value is 2.0.
     */
    private static double decodeFloatValue(byte[] dataBuffer) {
        String float16Str = new BigInteger(1, dataBuffer).toString(2);
        // BigInteger.toString(2) drops leading zeros, so the string is padded back to 16 digits;
        // without the padding, the 5-bit split would take fraction bits as exponent bits.
        while (float16Str.length() < 16) {
            float16Str = "0" + float16Str;
        }
        String signBit = float16Str.substring(0, 5);
        float16Str = float16Str.substring(5);
        int exp = Integer.parseInt(signBit, 2);
        signBit = float16Str;
        exp -= 16;
        return (1.0d + (((double) Integer.parseInt(signBit, 2)) / 2048.0d)) * Math.pow(2.0d, (double) exp);
    }

    /**
     * Sets readModes[idx] and scalers[idx] from the mask bit the switch picks, where idx 0 is bit
     * 7 of readFlags[0] and idx 15 is bit 0 of readFlags[1]. An absent channel gets mode 0,
     * consumes nothing and keeps a scaler of 0.0. A present channel consumes a descriptor byte and
     * gets mode 1, which means 2 bytes per point, unless descriptor bit 2 sets mode 2, a constant
     * channel that reads nothing per point.
     */
    private static void readEntry(int[] readModes, double[] scalers, int idx, byte[] readFlags, ReadBuffer readBuffer) {
        boolean exists = false;
        switch (idx) {
            case 0:
                exists = (readFlags[0] & 128) == 128;
                break;
            case 1:
                exists = (readFlags[0] & 64) == 64;
                break;
            case 2:
                exists = (readFlags[0] & 32) == 32;
                break;
            case 3:
                exists = (readFlags[0] & 16) == 16;
                break;
            case 4:
                exists = (readFlags[0] & 8) == 8;
                break;
            case 5:
                exists = (readFlags[0] & 4) == 4;
                break;
            case 6:
                exists = (readFlags[0] & 2) == 2;
                break;
            case 7:
                exists = (readFlags[0] & 1) == 1;
                break;
            case 8:
                exists = (readFlags[1] & 128) == 128;
                break;
            case 9:
                exists = (readFlags[1] & 64) == 64;
                break;
            case 10:
                exists = (readFlags[1] & 32) == 32;
                break;
            case 11:
                exists = (readFlags[1] & 16) == 16;
                break;
            case 12:
                exists = (readFlags[1] & 8) == 8;
                break;
            case 13:
                exists = (readFlags[1] & 4) == 4;
                break;
            case 14:
                exists = (readFlags[1] & 2) == 2;
                break;
            case 15:
                exists = (readFlags[1] & 1) == 1;
                break;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (exists) {
            readModes[idx] = 1;
            byteArrayOutputStream.write(readBuffer.data, readBuffer.position, 1);
            readBuffer.position += 1;


            byte[] byte1 = byteArrayOutputStream.toByteArray();
            // Bit 7 of the descriptor brings a 2-byte scale value; without it the values are taken
            // unscaled (scale 1.0).
            scalers[idx] = 1.0;
            if ((byte1[0] & 128) == 128) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(readBuffer.data, readBuffer.position, 2);
                scalers[idx] = decodeFloatValue(byteArrayOutputStream.toByteArray());
                readBuffer.position += 2;
            }
            // Descriptor bits 6 to 3 each announce a 2-byte field that is stepped over without
            // being read. For descriptor 0xC0 (bits 7 and 6), the entry takes 1 + 2 + 2 = 5 bytes
            // and the channel gets mode 1 with the decoded scale.
            if ((byte1[0] & 64) == 64) {
                readBuffer.position += 2;
            }
            if ((byte1[0] & 32) == 32) {
                readBuffer.position += 2;
            }
            if ((byte1[0] & 16) == 16) {
                readBuffer.position += 2;
            }
            if ((byte1[0] & 8) == 8) {
                readBuffer.position += 2;
            }
            if ((byte1[0] & 4) == 4) {
                readModes[idx] = 2;
            }
        } else {
            readModes[idx] = 0;
        }
    }

    /**
     * Unsigned form of readScaledValue: a mode-1 channel yields a value from 0 to 65535 divided by
     * the scale.
     */
    private static float readValue(int readMode, double scale, ReadBuffer readBuffer) {
        return readScaledValue(readMode, scale, readBuffer, false);
    }

    /**
     * Mode 1 reads a big-endian 16-bit value, optionally shifts it by −32768 into the range −32768
     * to 32767, and divides it by scale. Example: bytes 0x80 0x10 are 32784; signed that is 16,
     * and with scale 2.0 the result is 8.0. Mode 2 returns 1.0 and any other mode returns −1.0;
     * neither of those touches the buffer.
     */
    private static float readScaledValue(int readMode, double scale, ReadBuffer readBuffer, boolean isSigned) {
        float v;
        if (readMode == 1) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(readBuffer.data, readBuffer.position, 2);
            byte[] byte2 = byteArrayOutputStream.toByteArray();
            int val16 = byte2[0] & 255;
            val16 <<= 8;
            val16 |= byte2[1] & 255;
            if (isSigned) val16 -= 32768;
            readBuffer.position += 2;
            v = (float) (val16 / scale);
        } else if (readMode == 2) {
            v = 1.0f;
        } else {
            v = -1.0f;
        }
        return v;
    }

    /**
     * Assembles three bytes, most significant first, into a value from 0 to 16,777,215; masking
     * each byte with 255 keeps a byte of 0x80 or more from sign-extending into the result.
     */
    private static int readUInt24(byte[] readBuffer) {
        int val24 = readBuffer[0] & 255;
        val24 <<= 8;
        val24 |= readBuffer[1] & 255;
        val24 <<= 8;
        val24 |= readBuffer[2] & 255;
        return val24;
    }

}
