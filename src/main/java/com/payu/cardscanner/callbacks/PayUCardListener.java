/*
 * Result callback of a scan: onSuccess receives the recognised card, and onFailure receives a
 * PUError whose Kind says what failed.
 */
package com.payu.cardscanner.callbacks;

import com.payu.cardscanner.model.PUCardRecognizer;
import com.payu.cardscanner.model.PUError;

/**
 * Implemented by the library's caller to receive the scan's result.
 */
public interface PayUCardListener {
    void onSuccess(PUCardRecognizer cardRecognizer);

    void onFailure(PUError error);
}
