package com.gallador.caresnet.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.gallador.caresnet.R;

/**
 * Utility for displaying dialogs on the screen.
 * Thin wrapper around {@link AlertDialog.Builder}
 */
public abstract class DialogHelper {

  /**
   * Default dismissing listener, with no additional actions upon dismiss
   */
  private final static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
    // One shared instance serves every dialog here; it only dismisses and runs nothing else.
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  };

  /**
   * Shared {@link AlertDialog.Builder} creation method, since most
   * of the building is the same
   *
   * @param context
   * @param title
   * @param message
   * @return
   */
  private static AlertDialog.Builder createBuilder(Context context, CharSequence title, CharSequence message) {
    // Title and message are used as given; callers that take resource ids pass an empty string for
    // id 0.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    return builder;
  }

  /**
   * Dialog which requires confirmation to continue (OK or cancel)
   *
   * @param context
   * @param title
   * @param message
   * @param positiveButtonText
   * @param onOkClickListener  The action on clicking on the positive button
   * @return The new OK/Cancel dialog
   */
  public static AlertDialog showConfirmDialog(Context context,
                                                    String title,
                                                    String message,
                                                    String positiveButtonText,
                                                    DialogInterface.OnClickListener onOkClickListener) {
    // The second button always shows app_cancel and only dismisses.
    AlertDialog.Builder builder = createBuilder(context, title, message);
    // Do the positive action on click
    builder.setPositiveButton(positiveButtonText, onOkClickListener);
    // Simply dismiss on click for the second button
    builder.setNegativeButton(R.string.app_cancel, dismissListener);

    // The dialog is returned to the caller; SessionRedirector calls show() on the result.
    AlertDialog dialog = builder.create();
    return dialog;
  }

  /**
   * Dialog which requires two-button confirmation for custom options (i.e. "Accept" or "Decline")
   *
   * @param context
   * @param titleResId
   * @param messageResId
   * @param positiveResId         Zero value defaults to OK
   * @param onPositiveClickListener
   * @param negativeResId         Zero value defaults to cancel
   * @param onNegativeClickListener
   * @return The new alert dialog
   */
  public static AlertDialog showTwoButtonDialog(Context context,
                                                          int titleResId,
                                                          int messageResId,
                                                          int positiveResId,
                                                          DialogInterface.OnClickListener onPositiveClickListener,
                                                          int negativeResId,
                                                          DialogInterface.OnClickListener onNegativeClickListener) {
    // Id 0 maps to an empty string because getString with id 0 throws a
    // Resources.NotFoundException. A zero button id falls back to app_ok or app_cancel.
    String title = titleResId == 0 ? "" : context.getString(titleResId);
    String message = messageResId == 0 ? "" : context.getString(messageResId);
    AlertDialog.Builder builder = createBuilder(context, title, message);
    // Do the positive action on click
    builder.setPositiveButton(positiveResId == 0 ? R.string.app_ok : positiveResId, onPositiveClickListener);
    // Do some action for the second button
    builder.setNegativeButton(negativeResId == 0 ? R.string.app_cancel : negativeResId, onNegativeClickListener);

    AlertDialog dialog = builder.create();
    return dialog;
  }

  /**
   * General message dialog to display information to the user with an OK action
   *
   * @param context
   * @param titleResId
   * @param messageResId
   * @param positiveResId
   * @param onPositiveClickListener
   * @return The new message dialog
   */
  public static AlertDialog showPositiveDialog(Context context,
                                                         int titleResId,
                                                         int messageResId,
                                                         int positiveResId,
                                                         DialogInterface.OnClickListener onPositiveClickListener) {
    // The positive label falls back to app_ok for id 0; the second button is always app_cancel and
    // only dismisses.
    String title = titleResId == 0 ? "" : context.getString(titleResId);
    String message = messageResId == 0 ? "" : context.getString(messageResId);
    AlertDialog.Builder builder = createBuilder(context, title, message);
    builder.setPositiveButton(positiveResId == 0 ? R.string.app_ok : positiveResId, onPositiveClickListener);
    // Cancel by default
    builder.setNegativeButton(R.string.app_cancel, dismissListener);

    AlertDialog dialog = builder.create();
    return dialog;
  }

  /**
   * General message dialog to display information to the user with a custom negative option
   *
   * @param context
   * @param titleResId
   * @param messageResId
   * @param negativeResId
   * @param onNegativeClickListener
   * @return The new message dialog
   */
  public static AlertDialog showNegativeDialog(Context context,
                                                         int titleResId,
                                                         int messageResId,
                                                         int negativeResId,
                                                         DialogInterface.OnClickListener onNegativeClickListener) {
    String title = titleResId == 0 ? "" : context.getString(titleResId);
    String message = messageResId == 0 ? "" : context.getString(messageResId);
    AlertDialog.Builder builder = createBuilder(context, title, message);
    // Unlike the other helpers, a zero negativeResId is passed on unchanged, with no fallback
    // label.
    builder.setPositiveButton(negativeResId, onNegativeClickListener);

    AlertDialog dialog = builder.create();
    return dialog;
  }

  /**
   * General error dialog to display information to the user that something went wrong with a custom negative option
   *
   * @param context
   * @param title
   * @param message
   * @param onNegativeClickListener
   * @return The new error dialog
   */
  public static AlertDialog showErrorDialog(Context context,
                                                      String title,
                                                      String message,
                                                      DialogInterface.OnClickListener onNegativeClickListener) {
    AlertDialog.Builder builder = createBuilder(context, title, message);
    // Uses the same builder call as showNegativeDialog, with a fixed app_ok label and the caller's
    // listener.
    builder.setPositiveButton(R.string.app_ok, onNegativeClickListener);

    AlertDialog dialog = builder.create();
    return dialog;
  }

  /**
   * Message dialog to display information to the user
   *
   * @param context
   * @param title
   * @param message
   * @return The new message dialog made in response to the specified {@code context}, {@code title}, and {@code message}
   */
  @SuppressWarnings("unused")
  public static AlertDialog showMessageDialog(Context context,
                                                      int title,
                                                      int message) {

    // Zero ids become empty strings; the single app_ok button only dismisses.
    AlertDialog.Builder builder = createBuilder(context,
                                                title == 0 ? "" : context.getString(title),
                                                message == 0 ? "" : context.getString(message));
    builder.setPositiveButton(R.string.app_ok, dismissListener);

    AlertDialog dialog = builder.create();
    return dialog;
  }

  /**
   * Creates an info dialog to display information to the user
   *
   * @param context
   * @param title
   * @param message
   * @return An info dialog made in response to the specified {@code context}, {@code title}, and {@code message}
   */
  public static AlertDialog showInfoDialog(Context context,
                                                     CharSequence title,
                                                     CharSequence message) {

    // Title and message are used as given, with no fallback for null; the single app_ok button
    // only dismisses.
    AlertDialog.Builder builder = createBuilder(context, title, message);
    builder.setPositiveButton(R.string.app_ok, dismissListener);
    AlertDialog dialog = builder.create();
    return dialog;
  }
}
