/*
 * Mutable description of a saved card, filled through setters and read by
 * SavedCardOptionConverter. The booleans default to false and the strings to null, so a card set
 * up as in PaymentHelpersExample has pgUP and tokenTxn false.
 */
package com.payu.india.Model.QuickPay;

/**
 * A card saved for quick pay: its title ("bank-card"), state, type ("cc", "dc") and token.
 */
public class QuickPaySavedOption {
    /**
     * Two parts joined by a dash, in the form the class comment describes.
     */
    private String pgTitle;
    private boolean pgUP;
    /**
     * "cc" or "dc", the lower-case forms of the payment models' CardType names.
     */
    private String paymentType;
    /**
     * Compared case-insensitively with CardScheme names by PaymentUtils.getCardScheme.
     */
    private String ibiboCode;
    private String pgDetails;
    private boolean tokenTxn;
    private String userCredential;

    public String getPgTitle() {
        return pgTitle;
    }

    public void setPgTitle(String pgTitle) {
        this.pgTitle = pgTitle;
    }

    public boolean isPgUP() {
        return pgUP;
    }

    public void setPgUP(boolean pgUP) {
        this.pgUP = pgUP;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getIbiboCode() {
        return ibiboCode;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }

    public String getPgDetails() {
        return pgDetails;
    }

    public void setPgDetails(String pgDetails) {
        this.pgDetails = pgDetails;
    }

    public boolean isTokenTxn() {
        return tokenTxn;
    }

    public void setTokenTxn(boolean tokenTxn) {
        this.tokenTxn = tokenTxn;
    }

    public String getUserCredential() {
        return userCredential;
    }

    public void setUserCredential(String userCredential) {
        this.userCredential = userCredential;
    }
}
