/*
 * Immutable report passed to StatusListener.onStatus: a login state, a reason and a message.
 */
package branotia;

public class StatusInfo {
  public final BankLoginState loginState;
  public final StatusReason reason;
  public final String message;

  public StatusInfo(BankLoginState loginState, StatusReason reason, String message) {
    this.loginState = loginState;
    this.reason = reason;
    this.message = message;
  }
}
