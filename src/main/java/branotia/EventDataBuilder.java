/*
 * Builds the event body that ApiClient.postEvent sends. org.json's put removes the key when the
 * value is null, which is how null arguments drop out; a null context drops app_package. The bank
 * is written by its enum name, so config and its bank must be non-null. A JSONException is
 * rethrown unchecked, so callers need no catch block.
 */
package branotia;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventDataBuilder {

  private EventDataBuilder() {
  }

  /**
   * The JSON of a checkout event. Null arguments are left out.
   */
  public static JSONObject build(Context context, String orderId, Config config, String sessionId,
      String merchantCustomerId, String screen, String eventType, JSONObject details,
      boolean bankAppCheckout) {
    try {
      JSONObject event = new JSONObject();
      event.put("app_package", context == null ? null : context.getPackageName());
      event.put("order_id", orderId);
      event.put("bank", config.getBank().name());
      event.put("session_id", sessionId);
      event.put("merchant_customer_id", merchantCustomerId);
      event.put("screen", screen);
      event.put("event_type", eventType);
      event.put("details", details);
      event.put("bank_app_checkout", bankAppCheckout);
      return event;
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
