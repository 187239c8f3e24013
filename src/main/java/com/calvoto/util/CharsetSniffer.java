package com.calvoto.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.intl.chardet.nsDetector;

/**
 *  Guesses the character set/encoding of a specified InputStream
 */
public final class CharsetSniffer {
    private int detectorMode;
    String detectedCharset;
    boolean ascii = false;

    /**
     * Detects the character set of the provided stream.
     *
     * @return String of detected encoding name; or "ASCII" if the stream was ASCII only
     */
    public final String detectCharset(final InputStream in) throws IOException {

        // The detector mode is fixed at 2 for every call.
        this.detectorMode = 2;
        String result = null;

        // Create the detector using the specified mode
        final nsDetector detector = new nsDetector(this.detectorMode);

        // Set the listener to receive charset detection events
        detector.Init(new DetectorListener(this));

        // whether only "pure" ascii characters are present in the input
        boolean isPureAscii = true;
        // Both this wrapper and the caller's stream are closed below, so the stream cannot be read
        // again.
        final BufferedInputStream bi = new BufferedInputStream(in);
        final byte[] fBuffer = new byte[1024];
        int length = 0;
        // Read buffer by buffer, filling the detector one buffer at a time
        while ((length = bi.read(fBuffer, 0, fBuffer.length)) != -1) {
            // Check to see what type of data was received
            if (isPureAscii) {
                // Once a non-ASCII buffer is seen the flag stays false, and that buffer and later
                // ones go to the detector.
                isPureAscii = detector.isAscii(fBuffer, length);
            }

            if (isPureAscii) {
                // Pure ASCII buffers are never passed to the detector, so an all-ASCII stream
                // gives the detector no data.
                continue;
            }
            if (detector.HandleData(fBuffer, length)) {
                // No need to read whole file
                break;
            }
        }
        bi.close();
        in.close();
        // Done. Make sure to notify the detector that there is no more data
        detector.DataEnd();

        // Here the ascii field doubles as a "listener reported a charset" flag, set by
        // DetectorListener.
        if (isPureAscii) {
            this.ascii = true;
            result="ASCII";
        } else if(this.ascii) {
            result = this.detectedCharset;
        } else {
            final String[] charsets = detector.getProbableCharsets();
            if (charsets != null && charsets.length != 0 && charsets[0].equalsIgnoreCase("nomatch")) {
                // "nomatch" is no charset name; the books read here are Chinese, so GBK is used.
                charsets[0] = "GBK";
            }
            // A null or empty array throws here.
            result=charsets[0];
        }
        return result;
    }


}
