/*
 * Base for checkout fragments. onAttach keeps the host as actionListener when it implements
 * ActivityActionListener. onCreate derives the access token and merchant customer id, builds an
 * ApiClient on the configured service_url and gets a LoaderManager. Subclasses use these fields
 * and the progress and image helpers, and override onAlertAction to react to alerts from
 * DialogUtils.showAlert.
 */
package branotia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.Map;

/**
 * Reads the config and session id that newInstance put in the arguments, and gives the checkout
 * screens their host, service client, loaders, images, progress and alerts.
 */
public class BaseFragment extends Fragment {

  protected Config config;
  protected String sessionId;
  /** The merchant's details for this session; null without a session id. */
  protected Map<String, String> sessionData;
  protected String merchantCustomerId;
  protected String accessToken;
  protected ApiClient apiClient;
  protected ActivityActionListener actionListener;
  protected LoaderManager loaderManager;
  /**
   * The fragment itself, typed as BaseFragment, which is the listener type DialogUtils.showAlert
   * takes.
   */
  protected final BaseFragment alertListener = this;
  /**
   * At most one dialog is held here; showProgress replaces it and hideProgress clears it.
   */
  private ProgressDialog progressDialog;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the interface leaves actionListener null, so callers must
    // check it before use.
    if (context instanceof ActivityActionListener)
      actionListener = (ActivityActionListener) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requireArguments throws IllegalStateException when the fragment was created without
    // arguments, so the "CONFIG" entry must be set before onCreate runs.
    config = (Config) requireArguments().getSerializable("CONFIG");
    sessionId = requireArguments().getString("session_id");
    // With a null or empty session id, sessionData and accessToken both stay null; with an id, the
    // token comes from merchantInfo.
    sessionData = Utils.isEmpty(sessionId) ? null : config.getMerchantInfo();
    if (sessionData != null)
      accessToken = sessionData.get("access_token");
    // customerInfo must be non-null, or this line throws NullPointerException.
    merchantCustomerId = config.getCustomerInfo().get("merchant_customer_id");
    // The service URL is read whether or not a session id is present.
    apiClient = new ApiClient(config.getMerchantInfo().get("service_url"));
    loaderManager = LoaderManager.getInstance(this);
  }

  /**
   * Shows the drawable with this name; kind says what the image is for (1: a title).
   */
  public void loadImage(ImageView imageView, String name, int kind) {
    Context context = imageView.getContext();
    // getIdentifier returns 0 for an unknown name, and in that case the view keeps its current
    // image.
    int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    if (id != 0)
      imageView.setImageResource(id);
  }

  public void showProgress(String message) {
    // Any earlier dialog is dismissed first, so repeated calls never leave a dialog on screen
    // without a reference to it.
    hideProgress();
    progressDialog = ProgressDialog.show(getActivity(), null, message);
  }

  public void hideProgress() {
    if (progressDialog != null)
      progressDialog.dismiss();
    // The field is cleared even when it was already null, so hideProgress can safely be called any
    // number of times.
    progressDialog = null;
  }

  /**
   * Called when an alert shown by DialogUtils.showAlert is acted on. Other codes need no action.
   */
  public void onAlertAction(int action, Object object) {
  }
}
