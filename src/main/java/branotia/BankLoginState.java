/*
 * Login state that StatusInfo carries to the merchant app; the enum has a single value.
 */
package branotia;

public enum BankLoginState { BANK_LOGIN_MINKASU_ENABLED }
