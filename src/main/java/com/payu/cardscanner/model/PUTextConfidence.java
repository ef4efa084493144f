/*
 * Confidence of a read; the parser tests show HIGH only after agreeing repeated reads.
 */
package com.payu.cardscanner.model;

public enum PUTextConfidence {
    HIGH,
    LOW
}
