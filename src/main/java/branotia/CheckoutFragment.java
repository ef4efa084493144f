/*
 * Shows a checkout screen where the user can pay through a bank app or fall back to net banking,
 * and fetches the bank app's checkout credentials in the background. Creation starts loader 12,
 * whose task posts an ENTRY event through the API client. The result either fills encKey and
 * aggregatorId or raises an error alert. The pay button and the loader callback both end in
 * startPayment, which hands data to the host only once the user has tapped and both credentials
 * are present, so either order works. Close and net-banking taps go to the host as named events.
 */
package branotia;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.minkasu.android.twofa.R;
import com.minkasu.android.twofa.model.MinkasuButton;
import com.minkasu.android.twofa.model.MinkasuTextView;

import java.util.Map;

import org.json.JSONObject;

public class CheckoutFragment extends BaseFragment {

  public static final String logTag = "a1-Minkasu";
  /**
   * Set when the pay button is tapped while no failure is recorded; startPayment does nothing
   * until it is true.
   */
  public boolean ready = false;
  /**
   * Starts false so that a tap before the load finishes waits for credentials. onLoadFinished sets
   * it true first and clears it only for a status-0 result with a data map, so a null result also
   * counts as failure.
   */
  public boolean bankAppFailed = false;
  public String errorMessage = null;
  public String aggregatorId;
  public String encKey;

  /**
   * Stores the config and session id as fragment arguments under the keys CONFIG and session_id,
   * which Android keeps when it re-creates the fragment.
   */
  public static CheckoutFragment newInstance(Config config, String minkasuJFSessionId) {
    CheckoutFragment fragment = new CheckoutFragment();
    Bundle b = new Bundle();
    b.putSerializable("CONFIG", config);
    b.putString("session_id", minkasuJFSessionId);
    fragment.setArguments(b);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle b = new Bundle();
    b.putString("event_type", "ENTRY");
    // restartLoader drops any earlier loader 12, so the ENTRY event is posted again on each
    // creation; forceLoad starts the work at once.
    loaderManager.restartLoader(12, b, loaderCallbacks).forceLoad();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Without session data no view is built, and the fragment has no UI.
    if (sessionData == null)
      return null;
    View view = inflater
        .inflate(R.layout.mk_fragment_checkout, container, false);
    Toolbar toolbar = view.findViewById(R.id.my_toolbar);
    toolbar.setBackgroundColor(getResources().getColor(R.color.mk_checkout_bg_color));
    // This one message is used by the failure dialog, the load-error alert and the status sent in
    // onAlertAction.
    errorMessage = getString(R.string.branotia_ultra_checkout_error,
        getString(R.string.branotia_icici_imobile));

    MinkasuTextView payTitle = view.findViewById(R.id.txttitlepay);
    payTitle.setVisibility(View.GONE);
    ImageView imageView = view.findViewById(R.id.titleImageView);
    // The image name comes from the bank enum constant: a constant FOO gives co_title_foo.
    loadImage(imageView, "co_title_" + config.getBank().name().toLowerCase(), 1);
    imageView.setVisibility(View.VISIBLE);

    final Button btnClose = view.findViewById(R.id.btnClose);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendEvent("SCREEN_CLOSED_EVENT");
      }
    });

    final MinkasuButton btnLaunchApp =
        view.findViewById(R.id.btnPayIMobile);
    btnLaunchApp.setText(getString(R.string.branotia_lbl_pay_bank_app,
        getString(R.string.branotia_icici_imobile)));
    btnLaunchApp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // After a failed credential load, every tap shows the error dialog instead of trying to
        // pay.
        if (bankAppFailed) {
          DialogUtils.showDialog(getActivity(),
              getString(R.string.branotia_error_title), errorMessage,
              null, null, null, true, true, true, null);
        } else {
          ready = true;
          // credentials not loaded yet: wait for the loader to start the payment
          if (Utils.isEmpty(encKey)) {
            // onLoadFinished hides this progress and then calls startPayment, which now sees ready
            // as true.
            showProgress(getString(R.string.branotia_progress_message_1));
          } else {
            startPayment();
          }
        }
      }
    });

    MinkasuButton btnNB =
        view.findViewById(R.id.btnContinueNetBanking);
    btnNB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendEvent("NET_BANKING");
      }
    });

    return view;
  }

  @Override
  public void onAlertAction(int action, Object object) {
    // Codes 1, 3000 and 4500 are the ones onLoadFinished can pass to showAlert. For these the
    // checkout failure is reported to the status listener and the hosting activity is closed;
    // other codes go to the base class.
    switch (action) {
      case 1:
      case 3000:
      case 4500:
        Utils.sendStatus(config.getStatusListener(), new StatusInfo(BankLoginState.BANK_LOGIN_MINKASU_ENABLED,
            StatusReason.BANK_APP_CHECKOUT_FAILED, errorMessage), config.getMerchantInfo(), config.getCustomerInfo());
        if (getActivity() != null)
          getActivity().finish();
        break;
      default:
        super.onAlertAction(action, object);
        break;
    }
  }

  public final DataLoader.Task<LoaderResult> loaderFactory =
      new DataLoader.Task<LoaderResult>() {

        // Returns null when no event name was given or there is no action listener. Otherwise it
        // builds the payload for the NB_LANDING_SCREEN screen and posts it with the access token.
        private LoaderResult createJFBankAppTransactionLoader(Context context, Bundle args) {
          String event = null;

          if (args != null)
            event = args.getString("event_type", null);
          if (Utils.isNotEmpty(event) && actionListener != null) {
            JSONObject data = EventDataBuilder.build(getActivity(), null, config, sessionId,
                merchantCustomerId, "NB_LANDING_SCREEN",
                event, null, true);
            return apiClient.postEvent(accessToken, data);
          }
          return null;
        }

        @Override
        public LoaderResult load(Context context, int loaderId, Bundle args) {
          LoaderResult result = null;
          // Only loader id 12 is handled; any other id yields null.
          switch (loaderId) {
            case 12:
              result = createJFBankAppTransactionLoader(context, args);
              break;
          }
          return result;
        }
      };

  public final LoaderManager.LoaderCallbacks<LoaderResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult>() {

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle arg1) {
      return new DataLoader<LoaderResult>(getActivity(), id, arg1,
          loaderFactory);
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader,
        LoaderResult result) {
      // Runs before the activity check and whatever the result, because the pay button may have
      // shown progress while waiting for credentials.
      hideProgress();
      if (getActivity() == null)
        return;
      int loaderId = loader.getId();
      switch (loaderId) {
        case 12:
          // Failure is assumed until a usable result arrives; a null result leaves it set and
          // shows no alert.
          bankAppFailed = true;
          if (result != null) {
            int status = result.getStatus();
            Log.i(logTag, "in onLoadFinished() GET BANK_APP_CHECKOUT_CRED STATUS: " + status);
            if (status == 0) {
              @SuppressWarnings("unchecked")
              Map<String, String> map =
                  (Map<String, String>) result.getData();
              if (map != null) {
                bankAppFailed = false;
                encKey =
                    map.get("bank_app_checkout_enc_key");
                aggregatorId =
                    map.get("bank_app_checkout_aggregator_id");
                // Proceeds only if the user already tapped pay; otherwise that later tap calls
                // startPayment.
                startPayment();
              }
            } else {
              // Defaults to 1. Only a status-1 result whose error code is 4500 or 3000 keeps that
              // code: status 1 with error 3000 gives 3000, while status 2 gives 1.
              int errorCode = 1;
              if (status == 1) {
                ErrorInfo error = result.getError();
                if ((error != null)
                    && ((error.getCode() == 4500) || (error.getCode() == 3000))) {
                  errorCode = error.getCode();
                }
              }
              DialogUtils.showAlert(getActivity(),
                  getString(R.string.branotia_alert_title),
                  errorMessage, alertListener, true, errorCode);
            }
          }
          break;
      }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }
  };

  public final void startPayment() {

    // Both credentials and the tap are needed; if any is missing the call does nothing and the
    // other path retries it later.
    if (ready && Utils.isNotEmpty(aggregatorId) && Utils.isNotEmpty(encKey)) {
      ActivityActionListener listener = actionListener;
      if (listener != null) {
        // action code for starting the bank app checkout
        listener.activityAction(1255,
            new BankAppCheckoutData(aggregatorId, encKey));
      }
    }
  }

  public final void sendEvent(final String eventName) {
    // The event name is forwarded under action code 1256; with no listener the tap is dropped.
    ActivityActionListener listener = actionListener;
    if (listener != null) {
      // action code for forwarding a UI event to the host
      listener.activityAction(1256, eventName);
    }
  }
}
