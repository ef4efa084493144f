/*
 * Held by Config and called by Utils.sendStatus when a listener is present.
 */
package branotia;

/**
 * Implemented by the merchant app to learn how the checkout ended.
 */
public interface StatusListener {
  void onStatus(StatusInfo statusInfo);
}
