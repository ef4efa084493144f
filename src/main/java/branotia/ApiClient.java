/*
 * Sends one checkout event as a JSON POST to serviceUrl plus "/events", with the access token as a
 * bearer header, and turns the reply into a LoaderResult.
 */
package branotia;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the checkout service at serviceUrl. A reply is {"status": 0, "data": {...}} or
 * {"status": 1, "error": {"code": ...}}; a reply that can't be had or read is status 1 with no
 * error.
 */
public class ApiClient {

  private final String serviceUrl;

  public ApiClient(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  public LoaderResult postEvent(String accessToken, JSONObject event) {
    try {
      HttpURLConnection connection =
          (HttpURLConnection) new URL(serviceUrl + "/events").openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Authorization", "Bearer " + accessToken);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(event.toString().getBytes(StandardCharsets.UTF_8));
      }
      // Replies with codes of 400 and above are read from the error stream, so their JSON body is
      // still parsed into a status and an error.
      InputStream in = connection.getResponseCode() < 400
          ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Reads until read returns -1. The bytes are decoded as UTF-8 only after all of them are in,
      // so a character split across two buffers still decodes.
      for (int n; (n = in.read(buffer)) > 0; )
        body.write(buffer, 0, n);
      in.close();
      JSONObject reply = new JSONObject(body.toString("UTF-8"));
      // A reply without "status" throws JSONException here, and the catch turns it into status 1.
      int status = reply.getInt("status");
      // data stays null when the reply has no "data" object; otherwise every value in it is stored
      // as a string.
      JSONObject data = reply.optJSONObject("data");
      Map<String, String> map = null;
      if (data != null) {
        map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
          String key = keys.next();
          map.put(key, data.getString(key));
        }
      }
      JSONObject error = reply.optJSONObject("error");
      // An "error" object without an integer "code" throws and becomes the plain status-1 result.
      return new LoaderResult(status, map, error == null ? null : new ErrorInfo(error.getInt("code")));
    } catch (IOException | JSONException e) {
      Log.e(CheckoutFragment.logTag, "postEvent failed", e);
      return new LoaderResult(1, null, null);
    }
  }
}
