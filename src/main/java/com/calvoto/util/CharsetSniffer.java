package com.calvoto.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsPSMDetector;

/**
 *  Guesses the character set/encoding of a specified InputStream
 */
public final class CharsetSniffer {
    private int detectorMode;
    String detectedCharset;
    boolean charsetFound = false;

    /**
     * Detects the character set of the provided stream.
     *
     * @return String of detected encoding name; or "ASCII" if the stream was ASCII only
     */
    public final String detectCharset(final InputStream in) throws IOException {

        // The detector mode is fixed at CHINESE for every call.
        this.detectorMode = nsPSMDetector.CHINESE;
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
        final byte[] buffer = new byte[1024];
        int length = 0;
        // Read buffer by buffer, filling the detector one buffer at a time
        while ((length = bi.read(buffer, 0, buffer.length)) != -1) {
            // Check to see what type of data was received
            if (isPureAscii) {
                // Once a non-ASCII buffer is seen the flag stays false, and that buffer and later
                // ones go to the detector.
                isPureAscii = detector.isAscii(buffer, length);
            }

            if (isPureAscii) {
                // Pure ASCII buffers are never passed to the detector, so an all-ASCII stream
                // gives the detector no data.
                continue;
            }
            if (detector.HandleData(buffer, length)) {
                // No need to read whole file
                break;
            }
        }
        bi.close();
        in.close();
        // Done. Make sure to notify the detector that there is no more data
        detector.DataEnd();

        // The charsetFound flag is set by DetectorListener when it reports a charset.
        if (isPureAscii) {
            this.charsetFound = true;
            result="ASCII";
        } else if(this.charsetFound) {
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
