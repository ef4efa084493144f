/*
 * Static helpers. isEmpty treats both null and "" as empty, and BaseFragment uses it to decide
 * whether a session is present. sendStatus passes statusInfo to the listener and does nothing when
 * the listener is null.
 */
package branotia;

import java.util.Map;

public final class Utils {

  private Utils() {
  }

  public static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  public static boolean isNotEmpty(String value) {
    return !isEmpty(value);
  }

  /**
   * Tells the merchant app, through its listener, how the checkout of this merchant and customer
   * ended.
   */
  public static void sendStatus(StatusListener listener, StatusInfo statusInfo,
      Map<String, String> merchantInfo, Map<String, String> customerInfo) {
    if (listener != null)
      listener.onStatus(statusInfo);
  }
}
