/*
 * Checked exception carrying an "Err_code=" message, thrown by response parsers here.
 */
package com.calvoto.net;

public final class ErrCodeException extends Exception {

    public ErrCodeException(String msg) {
        super(msg);
    }
}
