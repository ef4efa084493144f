/*
 * Immutable aggregatorId and encKey pair that a checkout hands to its host as action data.
 */
package branotia;

public class BankAppCheckoutData {
  public final String aggregatorId;
  public final String encKey;

  public BankAppCheckoutData(String aggregatorId, String encKey) {
    this.aggregatorId = aggregatorId;
    this.encKey = encKey;
  }
}
