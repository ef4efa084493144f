/*
 * Recognised text fixed at construction, with a confidence that can change afterwards.
 * CardInputParserTest shows a stored card number going from LOW to HIGH after a second equal read.
 */
package com.payu.cardscanner.model;

/**
 * A piece of recognised text and how sure the scan is of it.
 */
public class PUTextRecognizer {
    private final String text;
    private PUTextConfidence confidence;

    public PUTextRecognizer(String text, PUTextConfidence confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public PUTextConfidence getConfidence() {
        return confidence;
    }

    public void setConfidence(PUTextConfidence confidence) {
        this.confidence = confidence;
    }
}
