/*
 * Checks a checkout fragment against a local CheckoutService that stands in for the bank's server.
 * show() builds a Config with a token and the service URL, hosts the fragment in a Host activity,
 * and each test then waits for the credential load or taps buttons. Every outcome is read from
 * three places: the events the service received, the actions the Host recorded, and the statuses
 * passed to the Config callback. Load failures appear as alerts first and are reported as a status
 * only after the alert is confirmed.
 */
package branotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MainLooper.idleUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import checkoutservice.CheckoutService;
import com.minkasu.android.twofa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutFragmentTest {

  /** A merchant app's activity that hosts the checkout and records what it is asked to do. */
  public static class Host extends FragmentActivity implements ActivityActionListener {
    /**
     * One entry per activityAction call, in call order, holding the action code and its data;
     * tests read get(0) as the first thing the fragment asked for.
     */
    public final List<Object[]> actions = new ArrayList<>();

    @Override
    public void activityAction(int action, Object data) {
      actions.add(new Object[] {action, data});
    }
  }

  /**
   * The constructor registers only "token-1", with aggregator "agg-7" and key "enc-9", so any
   * other token fails to load.
   */
  private final CheckoutService service = new CheckoutService();
  /**
   * Receives every StatusInfo the fragment reports through the Config callback; tests clear it
   * before reuse.
   */
  private final List<StatusInfo> statuses = new ArrayList<>();
  private Host host;
  private CheckoutFragment fragment;

  public CheckoutFragmentTest() throws Exception {
    service.addMerchant("token-1", "agg-7", "enc-9");
  }

  @After
  public void tearDown() {
    // Stops the local service so the next test starts with a fresh one.
    service.close();
  }

  /**
   * Each call creates a new Host and a new fragment, so a loop can call it again without leftover
   * state.
   */
  private void show(String accessToken) {
    Map<String, String> merchant = new HashMap<>();
    merchant.put("access_token", accessToken);
    merchant.put("service_url", service.url());
    Map<String, String> customer = new HashMap<>();
    customer.put("merchant_customer_id", "cust-3");
    Config config = new Config(Config.Bank.ICICI, merchant, customer, statuses::add);
    host = Robolectric.setupActivity(Host.class);
    fragment = CheckoutFragment.newInstance(config, "session-5");
    // commitNow attaches the fragment synchronously, so requireView() works as soon as this
    // returns.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
  }

  private void tap(int id) {
    fragment.requireView().findViewById(id).performClick();
    // Idling the main looper runs whatever the click posted, such as dialogs and host callbacks,
    // before the caller asserts.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void screenPostsEntryAndShowsTitleAndButtons() throws Exception {
    show("token-1");
    // encKey is set only once the credentials have loaded, so waiting for it means the ENTRY event
    // has reached the service.
    idleUntil(() -> fragment.encKey != null);
    assertEquals("ENTRY", service.events.get(0).getString("event_type"));
    assertEquals("session-5", service.events.get(0).getString("session_id"));
    ImageView title = fragment.requireView().findViewById(R.id.titleImageView);
    assertEquals(View.VISIBLE, title.getVisibility());
    assertEquals(R.drawable.co_title_icici, Shadows.shadowOf(title.getDrawable()).getCreatedFromResId());
    assertNotNull(fragment.requireView().findViewById(R.id.my_toolbar));
    // Showing the screen alone sends nothing to the host.
    assertTrue(host.actions.isEmpty());
  }

  @Test
  public void payWithLoadedCredentialsStartsTheBankApp() throws Exception {
    show("token-1");
    idleUntil(() -> fragment.encKey != null);
    tap(R.id.btnPayIMobile);
    // A pay tap with credentials loaded sends action 1255, carrying the aggregator id and key the
    // service returned for token-1.
    assertEquals(1255, host.actions.get(0)[0]);
    BankAppCheckoutData data = (BankAppCheckoutData) host.actions.get(0)[1];
    assertEquals("agg-7", data.aggregatorId);
    assertEquals("enc-9", data.encKey);
  }

  @Test
  public void payBeforeTheCredentialsWaitsThenPays() throws Exception {
    show("token-1");
    // This uses performClick instead of tap() so the looper is not idled and the waiting dialog is
    // still up when checked.
    fragment.requireView().findViewById(R.id.btnPayIMobile).performClick();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(host.actions.isEmpty());
    // The pay request is held until loading finishes, then goes out on its own and closes the
    // waiting dialog.
    idleUntil(() -> !host.actions.isEmpty());
    assertEquals(1255, host.actions.get(0)[0]);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void payAfterAFailedLoadShowsTheError() throws Exception {
    show("unknown-token");
    // Waits for both the failed flag and the load-failure alert; the reset then clears that alert
    // so the next lookup finds only the one the tap raises.
    idleUntil(() -> fragment.bankAppFailed && ShadowAlertDialog.getLatestAlertDialog() != null);
    ShadowAlertDialog.reset();
    tap(R.id.btnPayIMobile);
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(fragment.errorMessage, Shadows.shadowOf(error).getMessage().toString());
    assertEquals(fragment.getString(R.string.branotia_error_title), Shadows.shadowOf(error).getTitle().toString());
    assertTrue(host.actions.isEmpty());
  }

  @Test
  public void closeAndNetBankingAreHandedToTheHost() {
    show("token-1");
    tap(R.id.btnClose);
    tap(R.id.btnContinueNetBanking);
    // Close and net banking both use action 1256 and differ only in the data string; neither needs
    // loaded credentials, so there is no wait.
    assertEquals(1256, host.actions.get(0)[0]);
    assertEquals("SCREEN_CLOSED_EVENT", host.actions.get(0)[1]);
    assertEquals("NET_BANKING", host.actions.get(1)[1]);
  }

  @Test
  public void serviceErrorsAlertThenReportFailureAndFinish() throws Exception {
    // Besides an unknown token, these tokens are refused with codes 3000 and 5000, and each case
    // must end the same way.
    service.refuse("token-3000", 3000);
    service.refuse("token-5000", 5000);
    for (String token : new String[] {"unknown-token", "token-3000", "token-5000"}) {
      // Reset each round so the alert and statuses checked below come from this token only.
      ShadowAlertDialog.reset();
      statuses.clear();
      show(token);
      idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      assertNull(fragment.encKey);
      // Nothing is reported while the alert is still up; the status comes only after OK is
      // pressed.
      assertTrue(statuses.isEmpty());
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      assertEquals(StatusReason.BANK_APP_CHECKOUT_FAILED, statuses.get(0).reason);
      assertEquals(fragment.errorMessage, statuses.get(0).message);
      assertTrue(host.isFinishing());
    }
  }
}
