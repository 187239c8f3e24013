package com.calvoto.util;

import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * Receives the detector's charset events and stores the result in the {@link CharsetSniffer}.
 */
final class DetectorListener implements nsICharsetDetectionObserver {

    private CharsetSniffer sniffer;

    /**
     * @param sniffer The sniffer that receives the result.
     */
    DetectorListener(final CharsetSniffer sniffer) {
        this.sniffer = sniffer;
    }

    /**
     * Report that we found a charset.
     *
     * @param charset The charset found.
     */
    @Override
    public final void Notify(final String charset) {
        // Sets the flag that CharsetSniffer reads as "a charset was reported".
        this.sniffer.charsetFound = true;
        // Overwritten by each event, so the last charset reported wins.
        this.sniffer.detectedCharset = charset;
    }
}
