/*
 * Immutable holder of the bank, the merchant and customer maps and the StatusListener. It travels
 * through a fragment's arguments and is read back in BaseFragment.onCreate. The getters return the
 * maps themselves rather than copies, so later changes to a map are visible to readers.
 * Serializing a Config also writes its maps and listener, and Java serialization throws
 * NotSerializableException when either is not serializable.
 */
package branotia;

import java.io.Serializable;
import java.util.Map;

/**
 * The merchant's checkout set-up. merchantInfo holds the merchant's "access_token" and the checkout
 * service's address ("service_url"); customerInfo holds "merchant_customer_id".
 */
public class Config implements Serializable {

  public enum Bank { ICICI }

  private final Bank bank;
  private final Map<String, String> merchantInfo;
  private final Map<String, String> customerInfo;
  private final StatusListener statusListener;

  public Config(Bank bank, Map<String, String> merchantInfo, Map<String, String> customerInfo,
      StatusListener statusListener) {
    this.bank = bank;
    this.merchantInfo = merchantInfo;
    this.customerInfo = customerInfo;
    this.statusListener = statusListener;
  }

  public Bank getBank() {
    return bank;
  }

  public Map<String, String> getMerchantInfo() {
    return merchantInfo;
  }

  public Map<String, String> getCustomerInfo() {
    return customerInfo;
  }

  public StatusListener getStatusListener() {
    return statusListener;
  }
}
