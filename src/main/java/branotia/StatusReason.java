/*
 * Reason carried in StatusInfo; its single value marks a failed bank-app checkout.
 */
package branotia;

public enum StatusReason { BANK_APP_CHECKOUT_FAILED }
