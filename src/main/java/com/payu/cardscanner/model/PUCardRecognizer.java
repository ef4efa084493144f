/*
 * Mutable card result whose three fields start null. CardInputParserTest shows matchCardNumber
 * storing the number here and buildExpiryPair producing the month and year recognisers.
 * CardScanExample waits until getNumber is non-null before showing the card again.
 */
package com.payu.cardscanner.model;

/**
 * The card read by a scan: its number and its expiry month ("MM") and year ("/YY").
 */
public class PUCardRecognizer {
    private PUTextRecognizer number;
    private PUTextRecognizer expiryMonth;
    private PUTextRecognizer expiryYear;

    public PUTextRecognizer getNumber() {
        return number;
    }

    public void setNumber(PUTextRecognizer number) {
        this.number = number;
    }

    public PUTextRecognizer getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(PUTextRecognizer expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public PUTextRecognizer getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(PUTextRecognizer expiryYear) {
        this.expiryYear = expiryYear;
    }
}
