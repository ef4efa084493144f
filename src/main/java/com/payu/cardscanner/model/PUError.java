/*
 * Immutable failure passed to PayUCardListener.onFailure: a Kind and a message.
 */
package com.payu.cardscanner.model;

public class PUError {
    private final Kind kind;
    private final String message;

    public PUError(Kind kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    public Kind getKind() {
        return kind;
    }

    public String getMessage() {
        return message;
    }
}
