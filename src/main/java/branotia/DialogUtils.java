/*
 * Builds AlertDialogs for a live activity. showDialog returns null and shows nothing when the
 * activity is null or finishing, and callers must handle that null. showAlert narrows showDialog
 * to a titled alert whose only button reports a code back to a BaseFragment.
 */
package branotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogUtils {

  private DialogUtils() {
  }

  /**
   * Shows a message with an optional title, a positive button (OK when no label is given) and a
   * negative button when it has a label. Both buttons report to clickListener.
   */
  public static AlertDialog showDialog(Activity activity, String title, String message,
      String positiveLabel, String negativeLabel, DialogInterface.OnClickListener clickListener,
      boolean cancelable, boolean showTitle, boolean showPositive,
      DialogInterface.OnDismissListener dismissListener) {
    if (activity == null || activity.isFinishing())
      return null;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setMessage(message)
        .setCancelable(cancelable)
        .setOnDismissListener(dismissListener);
    // The title is set only when showTitle is true, so a title passed with showTitle false is
    // dropped.
    if (showTitle)
      builder.setTitle(title);
    if (showPositive)
      builder.setPositiveButton(
          positiveLabel != null ? positiveLabel : activity.getString(android.R.string.ok),
          clickListener);
    // Both buttons share clickListener, which tells them apart by its which argument,
    // BUTTON_POSITIVE or BUTTON_NEGATIVE.
    if (negativeLabel != null)
      builder.setNegativeButton(negativeLabel, clickListener);
    return builder.show();
  }

  /**
   * Shows an alert whose OK button hands code to the listener's onAlertAction.
   */
  public static AlertDialog showAlert(Activity activity, String title, String message,
      final BaseFragment listener, boolean cancelable, final int code) {
    // No labels are passed, so the button reads the platform's android.R.string.ok and no negative
    // button is added; the title and positive button are forced on.
    return showDialog(activity, title, message, null, null, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // With a null listener, the button only dismisses the dialog.
        if (listener != null)
          listener.onAlertAction(code, null);
      }
    }, cancelable, true, true, null);
  }
}
