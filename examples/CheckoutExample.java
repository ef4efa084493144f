/*
 * Runs the bank-app checkout in a fragment under Robolectric, against a local CheckoutService that
 * try-with-resources closes at the end. The service gets one merchant token. The merchant and
 * customer maps carry the keys that BaseFragment.onCreate reads: the access token, the service URL
 * and the merchant customer id. The fragment is committed into MerchantActivity, the pay button is
 * clicked, and the test idles until an action with code 1255 arrives. It then prints the events
 * the service recorded.
 */
import static testing.MainLooper.idleUntil;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import branotia.ActivityActionListener;
import branotia.BankAppCheckoutData;
import branotia.CheckoutFragment;
import branotia.Config;
import checkoutservice.CheckoutService;
import com.minkasu.android.twofa.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A merchant app shows the bank-app checkout against the stand-in service and taps pay. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {

    /**
     * The host must implement ActivityActionListener, because BaseFragment.onAttach keeps the host
     * only when it does; otherwise actionListener stays null.
     */
    public static class MerchantActivity extends FragmentActivity implements ActivityActionListener {
        boolean paying;

        @Override
        public void activityAction(int action, Object data) {
            // Because of the or-assignment, paying stays true once code 1255 has been seen,
            // whatever actions come after it.
            paying |= action == 1255;
            // BankAppCheckoutData defines no toString, so its two fields are printed by hand. Any
            // other data goes through String.valueOf, which prints "null" for null.
            String shown = data instanceof BankAppCheckoutData
                    ? "aggregatorId " + ((BankAppCheckoutData) data).aggregatorId + ", encKey " + ((BankAppCheckoutData) data).encKey
                    : String.valueOf(data);
            System.out.println("activityAction(" + action + ", " + shown + ")");
        }
    }

    @Test
    public void payWithTheBankApp() throws Exception {
        try (CheckoutService service = new CheckoutService()) {
            // This token must equal the "access_token" value below. ApiClient sends that value as
            // the bearer token.
            service.addMerchant("merchant-token", "AGG-42", "ENC-KEY-9F");
            Map<String, String> merchant = new HashMap<>();
            merchant.put("access_token", "merchant-token");
            // ApiClient posts events to this address with "/events" appended.
            merchant.put("service_url", service.url());
            Map<String, String> customer = new HashMap<>();
            customer.put("merchant_customer_id", "customer-1");
            // The lambda is the StatusListener, and it prints the reason and message of each
            // StatusInfo it receives.
            Config config = new Config(Config.Bank.ICICI, merchant, customer,
                    status -> System.out.println("status: " + status.reason + " " + status.message));

            MerchantActivity activity = Robolectric.setupActivity(MerchantActivity.class);
            // The session id is non-empty, so BaseFragment fills sessionData and accessToken. With
            // an empty id, both would stay null.
            CheckoutFragment fragment = CheckoutFragment.newInstance(config, "session-1");
            // commitNow attaches the fragment synchronously, so requireView on the next line
            // already has a view.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commitNow();
            fragment.requireView().findViewById(R.id.btnPayIMobile).performClick();
            idleUntil(() -> activity.paying);
            System.out.println("events the service received: " + service.events);
        }
    }
}
