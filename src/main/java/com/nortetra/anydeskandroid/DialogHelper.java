/*
 * Turns engine events and UI requests into Android dialog fragments, and shows or removes them
 * through one FragmentManager. Every show and close ends in showFragment or closeDialog. Both post
 * their work to the main thread, flush pending transactions and find dialogs by string tag, so the
 * tag and the replace flag decide whether a new dialog replaces an old one or sits beside it.
 * Connection-state and error codes are mapped, through enum lookups with fallback values, to
 * localized title and message keys, and close reasons are formatted into message templates. After
 * release the manager is null, and each later show or close only writes a debug line.
 */
package com.nortetra.anydeskandroid;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import app.dialog.AcceptDialogFragment;
import app.dialog.AnyMessageDialogFragment;
import app.dialog.CheckboxDialog;
import app.dialog.ElevateRequestDialogFragment;
import app.dialog.FileConflictDialogFragment;
import app.dialog.FileDeleteConfirmDialogFragment;
import app.dialog.FileDirConflictDialogFragment;
import app.dialog.FilePropertiesDialog;
import dialog.InfoDialogFragment;
import app.dialog.LockdownDialogFragment;
import app.dialog.MessageDialogFragment;
import app.dialog.NewFolderDialogFragment;
import app.dialog.OAuthWaitingDialog;
import app.dialog.OtpDialog;
import dialog.OutgoingStatusDialogFragment;
import app.dialog.ConnectionPasswordDialogFragment;
import app.dialog.PasswordDialog;
import app.dialog.PermissionProfileEditFragment;
import app.dialog.PrivacyPolicyDialogFragment;
import app.dialog.RemoteRestartDialogFragment;
import app.dialog.RenameDialogFragment;
import dialog.RosterItemTagRenameDialogFragment;
import app.dialog.ScamWarningDialogFragment;
import dialog.StringListDialogFragment;
import app.dialog.TagManagementDialogFragment;
import app.dialog.TerminalDialogFragment;
import app.dialog.TwoFactorDialogFragment;
import app.dialog.UnattendedAccessDialogFragment;
import app.modes.AnynetStatus;
import app.modes.ConnectionProtocol;
import app.modes.DialogType;
import app.modes.DisconnectReason;
import app.modes.ErrorDialogType;
import app.modes.ResultCode;
import com.nortetra.anydeskandroid.gui.fragment.AccountSsoOrganizationDialogFragment;
import com.nortetra.anydeskandroid.gui.fragment.AclListFragment;
import com.nortetra.anydeskandroid.gui.fragment.AddressBookManagementFragment;
import com.nortetra.anydeskandroid.gui.fragment.AliasFragment;
import com.nortetra.anydeskandroid.gui.fragment.PermissionProfileDialog;
import com.nortetra.anydeskandroid.gui.fragment.PermissionProfileDialogFragment;
import com.nortetra.anydeskandroid.gui.fragment.RosterCreateFragment;
import com.nortetra.anydeskandroid.gui.fragment.RosterItemCreateFragment;
import com.nortetra.anydeskandroid.gui.fragment.RosterItemEditFragment;
import com.nortetra.anydeskandroid.gui.fragment.RosterItemTagsDialogFragment;
import com.nortetra.anydeskandroid.gui.fragment.RosterRenameDialogFragment;
import com.nortetra.anydeskandroid.gui.fragment.SetupInfoDialogFragment;
import com.nortetra.anydeskandroid.gui.fragment.SortFileListDialogFragment;
import com.nortetra.anydeskandroid.gui.fragment.TextInputDialog;
import com.nortetra.anydeskandroid.gui.fragment.TwoFactorAuthDialog;

import java.util.ArrayList;

public class DialogHelper {

  /**
   * Writes debug lines under the "DialogTool" tag when a dialog type is not handled or when no
   * manager is set.
   */
  private final Logging logger = new Logging("DialogTool");

  /**
   * Not final, so release can null it. Every show and close checks it first and drops the request
   * if it is null.
   */
  private FragmentManager fragmentManager;

  public DialogHelper(FragmentManager fragmentManager) {
    // The manager is stored as given and nothing is shown yet. A helper built with a null manager
    // only logs on each call.
    this.fragmentManager = fragmentManager;
  }

  //////////////////////////////////////////////////////////////////////////////
  //                            private
  //////////////////////////////////////////////////////////////////////////////

  private void showCancelableDialog(int icon, String title, String message, QuickAction actionYes) {
    // Only the second label slot is set, to the cancel text, and actionYes sits in the matching
    // second action slot. The client-offline dialog uses the same positional pairing for its three
    // labels and three actions. The dialog goes under the shared outgoing tag, so it replaces any
    // outgoing dialog already shown.
    showOutgoingDialog(
        MessageDialogFragment.newInstance(
            icon, title, message, null, JniAdExt.getString("ad.dlg.cancel"), null, null, actionYes, null));
  }

  /**
   * Decodes the raw reason with the enum that belongs to the protocol, picks a title, message and
   * icon, and shows the dialog itself. Returns true when it showed one, and false when the reason
   * has no specific texts, leaving the caller to show its generic dialog. A protocol code that
   * matches none of the four branches also yields false.
   */
  private boolean showClosedReasonDialog(int protocol, int disconnectReason) {
    String title = null;
    String message = null;
    // True leads to an OK dialog. False leads to the cancel-only dialog, which the waking and
    // restarting cases below use.
    boolean haveCloseButton = true;
    // The alert icon is the default. Branches below swap it for the message, connecting,
    // connection-rejected or disconnected icon.
    int icon = R.drawable.ic_dialog_alert;
    if (protocol == ConnectionProtocol.anynet.getCode()) {
      // Codes AnynetStatus does not know map to anynet_unknown, which matches no branch here, so
      // title stays null and the method returns false.
      AnynetStatus reason = AnynetStatus.fromValue(disconnectReason, AnynetStatus.anynet_unknown);
      if (reason == AnynetStatus.anynet_invalid_cid || reason == AnynetStatus.anynet_invalid_alias) {
        title =
            JniAdExt.getString("ad.dlg.closed.invalid_addr.title");
        message =
            JniAdExt.getString("ad.dlg.closed.invalid_addr.message");
      } else if (reason == AnynetStatus.anynet_invalid_ver) {
        title =
            JniAdExt.getString("ad.dlg.closed.outdated_ver.title");
        message =
            JniAdExt.getString("ad.dlg.closed.outdated_ver.message");
      } else if (reason == AnynetStatus.anynet_time_limit) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.time_limit.title.needs_review_by_legal.android");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.time_limit.message.needs_review_by_legal.android");
        // The time-limit, connection-limit and admin-close cases use the message icon instead of
        // the alert icon.
        icon = R.drawable.ic_dialog_message;
      } else if (reason == AnynetStatus.anynet_conn_limit) {
        title =
            JniAdExt.getString("ad.dlg.closed.conn_limit.title.needs_review_by_legal.android");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.conn_limit.message.needs_review_by_legal.android");
        icon = R.drawable.ic_dialog_message;
      } else if (reason == AnynetStatus.anynet_closed_api) {
        title =
            JniAdExt.getString("ad.dlg.closed.admin_close.title");
        message =
            JniAdExt.getString("ad.dlg.closed.admin_close.message");
        icon = R.drawable.ic_dialog_message;
      }
    } else if (protocol == ConnectionProtocol.normal.getCode()) {
      // Unknown codes become result_unknown and reach the final else, which only changes the icon,
      // so the method returns false.
      ResultCode reason = ResultCode.fromValue(disconnectReason, ResultCode.result_unknown);

      if (reason == ResultCode.result_invalid_address) {
        title =
            JniAdExt.getString("ad.dlg.closed.invalid_addr.title");
        message =
            JniAdExt.getString("ad.dlg.closed.invalid_addr.message");
      } else if (reason == ResultCode.result_closed) {
        title =
            JniAdExt.getString("ad.dlg.closed.socket_closed.title");
        message =
            JniAdExt.getString("ad.dlg.closed.socket_closed.message");
      } else if (reason == ResultCode.result_timeout) {
        title =
            JniAdExt.getString("ad.dlg.closed.socket_timeout.title");
        message =
            JniAdExt.getString("ad.dlg.closed.socket_timeout.message");
      } else if (reason == ResultCode.result_relay_offline) {
        title =
            JniAdExt.getString("ad.dlg.closed.not_connected.title");
        message =
            JniAdExt.getString("ad.dlg.closed.not_connected.message");
      } else if (reason == ResultCode.result_client_offline_wakeable) {
        // Only the icon changes here and title stays null. A wakeable offline peer therefore makes
        // the method return false, and the caller shows its generic disconnected dialog instead.
        icon = R.drawable.ic_dialog_message;
      } else if (reason == ResultCode.result_client_offline_waking) {
        title =
            JniAdExt.getString("ad.dlg.closed.wol_waking.title");
        message =
            JniAdExt.getString("ad.dlg.closed.wol_waking.message");
        // With no close button, the final test sends this case to the cancel-only dialog with the
        // connecting icon.
        haveCloseButton = false;
        icon = R.drawable.ic_dialog_connecting;
      } else if (reason == ResultCode.result_client_offline) {
        // This case needs three buttons, which neither the OK helper nor the cancelable helper can
        // build. It shows its own dialog and returns at once, skipping the shared formatting at
        // the end. The retry, cancel and wake labels pair by position with the reconnect,
        // close-panel and wake actions, and the close reason is the template's format argument.
        showOutgoingDialog(
            MessageDialogFragment.newInstance(
                R.drawable.ic_dialog_alert,
                JniAdExt.getString(
                    "ad.dlg.closed.client_offline.title"),
                String.format(
                    JniAdExt.getString(
                        "ad.dlg.closed.client_offline.message"),
                    JniAdExt.getCloseReason(protocol, disconnectReason)),
                JniAdExt.getString("ad.dlg.retry"),
                JniAdExt.getString("ad.dlg.cancel"),
                JniAdExt.getString("ad.dlg.wake"),
                QuickAction.ACTION_WOL_RECONNECT,
                QuickAction.ACTION_CLOSE_PANEL,
                QuickAction.ACTION_WOL_WAKE));
        return true;
      } else if (reason == ResultCode.result_wol_no_device) {
        title =
            JniAdExt.getString("ad.dlg.closed.wol_no_device.title");
        message =
            JniAdExt.getString("ad.dlg.closed.wol_no_device.message");
      } else if (reason == ResultCode.result_wol_not_supported) {
        title =
            JniAdExt.getString("ad.dlg.closed.wol_not_supported.title");
        message =
            JniAdExt.getString("ad.dlg.closed.wol_not_supported.message");
      } else if (reason == ResultCode.result_outgoing_limit_reached) {
        title =
            JniAdExt.getString("ad.dlg.closed.outgoing_limit_reached.title");
        message =
            JniAdExt.getString("ad.dlg.closed.outgoing_limit_reached.message");
      } else {
        // Any other result code keeps title null, so only the icon changes and the method returns
        // false.
        icon = R.drawable.ic_dialog_message;
      }
    } else if (protocol == ConnectionProtocol.hposix.getCode()) {
      // This protocol compares the raw reason directly, without an enum. Code 1 gets the
      // invalid-address texts, and every other code changes only the icon, so the method returns
      // false.
      if (disconnectReason == 1) {
        title =
            JniAdExt.getString("ad.dlg.closed.invalid_addr.title");
        message =
            JniAdExt.getString("ad.dlg.closed.invalid_addr.message");
      } else {
        icon = R.drawable.ic_dialog_message;
      }
    } else if (protocol == ConnectionProtocol.desk_rt.getCode()) {
      // Unknown codes become desk_rt_unknown, which reaches the final else and returns false.
      DisconnectReason reason =
          DisconnectReason.fromValue(disconnectReason, DisconnectReason.desk_rt_unknown);

      if (reason == DisconnectReason.desk_rt_auth_failed) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.auth_failed.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.auth_failed.message");
      } else if (reason == DisconnectReason.desk_rt_user_close) {
        title =
            JniAdExt.getString("ad.dlg.closed.user_close.title");
        message =
            JniAdExt.getString("ad.dlg.closed.user_close.message");
        icon = R.drawable.ic_dialog_message;
      } else if (reason == DisconnectReason.desk_rt_invalid_ver) {
        title =
            JniAdExt.getString("ad.dlg.closed.outdated_ver.title");
        message =
            JniAdExt.getString("ad.dlg.closed.outdated_ver.message");
      } else if (reason == DisconnectReason.desk_rt_rejected) {
        title =
            JniAdExt.getString("ad.dlg.closed.rejected.title");
        message =
            JniAdExt.getString("ad.dlg.closed.rejected.message");
        // Rejection-style reasons share the connection-rejected icon: rejected, logon disabled, no
        // logon frontend, ACL denied, two-factor not supported, incoming limit and no license.
        icon = R.drawable.ic_dialog_connection_rejected;
      } else if (reason == DisconnectReason.desk_rt_logon_disabled) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.logon_disabled.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.logon_disabled.message");
        icon = R.drawable.ic_dialog_connection_rejected;
      } else if (reason == DisconnectReason.desk_rt_no_logon_frontend) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.no_logon_frontend.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.no_logon_frontend.message");
        icon = R.drawable.ic_dialog_connection_rejected;
      } else if (reason == DisconnectReason.desk_rt_switched_sides) {
        title =
            JniAdExt.getString("ad.dlg.closed.switched_sides.title");
        message =
            JniAdExt.getString("ad.dlg.closed.switched_sides.message");
        icon = R.drawable.ic_dialog_message;
      } else if (reason == DisconnectReason.desk_rt_retry_limit_reached) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.retry_limit_reached.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.retry_limit_reached.message");
      } else if (reason == DisconnectReason.desk_rt_acl_denied) {
        title =
            JniAdExt.getString("ad.dlg.closed.acl_denied.title");
        message =
            JniAdExt.getString("ad.dlg.closed.acl_denied.message");
        icon = R.drawable.ic_dialog_connection_rejected;
      } else if (reason == DisconnectReason.desk_rt_restarting) {
        title =
            JniAdExt.getString("ad.dlg.closed.restarting.title");
        message =
            JniAdExt.getString("ad.dlg.closed.restarting.message");
        // Like the waking case, a restarting peer gets the cancel-only dialog with the connecting
        // icon instead of an OK button.
        haveCloseButton = false;
        icon = R.drawable.ic_dialog_connecting;
      } else if (reason == DisconnectReason.desk_rt_playback_file_not_found) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.playback_file_not_found.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.playback_file_not_found.message");
      } else if (reason == DisconnectReason.desk_rt_playback_file_damaged) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.playback_file_damaged.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.playback_file_damaged.message");
      } else if (reason == DisconnectReason.desk_rt_playback_file_invalid) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.playback_file_invalid.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.playback_file_invalid.message");
      } else if (reason == DisconnectReason.desk_rt_display_server_not_supported) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.err_display_server_not_supported.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.err_display_server_not_supported.message");
      } else if (reason == DisconnectReason.desk_rt_vpn_not_supported) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.err_vpn_not_supported.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.err_vpn_not_supported.message");
      } else if (reason == DisconnectReason.desk_rt_no_capture_permissions) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.no_capture_permissions.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.no_capture_permissions.message");
      } else if (reason == DisconnectReason.desk_rt_vpn_already_in_use) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.err_vpn_already_in_use.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.err_vpn_already_in_use.message");
      } else if (reason == DisconnectReason.desk_rt_two_factor_auth_failed) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.two_factor_auth_failed.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.two_factor_auth_failed.message");
      } else if (reason == DisconnectReason.desk_rt_two_factor_auth_not_supported) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.two_factor_auth_not_supported.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.two_factor_auth_not_supported.message");
        icon = R.drawable.ic_dialog_connection_rejected;
      } else if (reason == DisconnectReason.desk_rt_incoming_limit_reached) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.incoming_limit_reached.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.incoming_limit_reached.message");
        icon = R.drawable.ic_dialog_connection_rejected;
      } else if (reason == DisconnectReason.desk_rt_auto_disconnect) {
        title =
            JniAdExt.getString("ad.dlg.closed.session_ended");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.message_desk_rt_auto_disconnect");
        // Auto-disconnect uses the session-ended title with the disconnected icon, and its message
        // key follows a different naming pattern from the other cases.
        icon = R.drawable.ic_dialog_disconnected;
      } else if (reason == DisconnectReason.desk_rt_rejected_no_license) {
        title =
            JniAdExt.getString(
                "ad.dlg.closed.rejected_no_license.title");
        message =
            JniAdExt.getString(
                "ad.dlg.closed.rejected_no_license.message");
        icon = R.drawable.ic_dialog_connection_rejected;
      } else {
        icon = R.drawable.ic_dialog_message;
      }
    }
    // Every branch that sets a title also sets a message, so this test tells whether a specific
    // case matched. The message is a format template that receives the engine's close-reason text.
    // A template with no format specifier ignores the extra argument.
    if (title != null && message != null) {
      message = String.format(message, JniAdExt.getCloseReason(protocol, disconnectReason));
      // Both dialog kinds pass ACTION_CLOSE_PANEL as their single button action. Only the button
      // label differs, OK or cancel.
      if (haveCloseButton) {
        showOkDialog(icon, title, message, QuickAction.ACTION_CLOSE_PANEL);
      } else {
        showCancelableDialog(icon, title, message, QuickAction.ACTION_CLOSE_PANEL);
      }
      return true;
    }
    return false;
  }

  /**
   * Shows a dialog fragment under a tag on the main thread. With replaceIfExists true, the
   * fragment the tag currently resolves to is removed in the same transaction that adds the new
   * one. With false, the new dialog is added beside any existing one, and a later
   * findFragmentByTag returns only one of them.
   */
  private void showFragment(
      final DialogFragment fragment, final String fragmentTag, final boolean replaceIfExists) {
    if (fragmentManager != null) {
      // The field is copied into a final local. The runnable keeps the manager it was queued with,
      // even if releaseFragmentManager nulls the field before the runnable runs.
      final FragmentManager fragManager = fragmentManager;
      AndroidUtils.runOnMainThread(
          new Runnable() {
            @Override
            public void run() {
              // Flushing queued transactions first lets findFragmentByTag see dialogs that earlier
              // show and close calls added or removed but had not yet applied. Without it, a quick
              // second show could miss the first dialog and stack two under one tag.
              fragManager.executePendingTransactions();

              FragmentTransaction fragTrans = fragManager.beginTransaction();
              if (replaceIfExists) {
                Fragment replaceFragment = fragManager.findFragmentByTag(fragmentTag);
                if (replaceFragment != null) {
                  fragTrans.remove(replaceFragment);
                }
              }

              // DialogFragment.show with a transaction adds the fragment under the tag and commits
              // that transaction, including any removal queued above.
              fragment.show(fragTrans, fragmentTag);
              // Applies the commit at once, so a close or show that follows finds the dialog
              // already registered.
              fragManager.executePendingTransactions();
            }
          });
    } else {
      // With no manager, for example after release, the request is dropped and only a debug line
      // is written.
      logger.d("cannot show dialog: fragmentManager is null");
    }
  }

  /**
   * Only the first label slot is set, to the OK text, and actionOk sits in the first action slot.
   * Several callers pass null here so that the button carries no QuickAction. The dialog goes to
   * the shared outgoing tag.
   */
  private void showOkDialog(int icon, String title, String message, QuickAction actionOk) {
    MessageDialogFragment messageDialogFragment =
        MessageDialogFragment.newInstance(
            icon, title, message, JniAdExt.getString("ad.dlg.ok"), null, null, actionOk, null, null);
    showOutgoingDialog(messageDialogFragment);
  }

  /**
   * Outgoing dialogs share the "OutgoingDialog" tag with replacement on. Each one replaces
   * whichever outgoing dialog is showing, and closeOutgoingDialog removes the current one.
   */
  private void showOutgoingDialog(DialogFragment fragment) {
    showFragment(fragment, "OutgoingDialog", true);
  }

  /**
   * Removes one dialog by tag on the main thread. A tag with no fragment does nothing, so closing
   * twice, or closing a dialog never shown, has no effect.
   */
  private void closeDialog(final String fragmentTag) {
    if (fragmentManager != null) {
      final FragmentManager fragManager = fragmentManager;
      AndroidUtils.runOnMainThread(
          new Runnable() {
            @Override
            public void run() {
              // Flushes pending transactions so that a show queued just before this close is
              // already registered and can be found and removed.
              fragManager.executePendingTransactions();

              Fragment fragment = fragManager.findFragmentByTag(fragmentTag);
              if (fragment != null) {
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.remove(fragment);
                // Commits the removal and applies it right away, as showFragment does, so a show
                // that follows sees the tag free.
                fragTransaction.commit();
                fragManager.executePendingTransactions();
              }
            }
          });
    } else {
      logger.d("cannot close dialog: fragmentManager is null");
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  //                            public
  //////////////////////////////////////////////////////////////////////////////

  public void showAnyMessage(ScheduleItem item) {
    // Uses a fixed tag without replacement, so each call adds another message dialog even if one
    // is already shown under "AnyMessageDialog".
    AnyMessageDialogFragment anyMessageDialogFragment = AnyMessageDialogFragment.newInstance(item);
    showFragment(anyMessageDialogFragment, "AnyMessageDialog", false);
  }

  /**
   * Same as showAnyMessage, but also hands resultText to the fragment.
   */
  public void showAnyMessageWithText(ScheduleItem item, String resultText) {
    AnyMessageDialogFragment anyMessageDialogFragment =
        AnyMessageDialogFragment.newInstance(item, resultText);
    showFragment(anyMessageDialogFragment, "AnyMessageDialog", false);
  }

  /**
   * Maps an engine dialog type code to a connection-progress dialog. Codes DialogType does not
   * know become invalid_dlg and, like any type not handled below, only log. Each case uses the
   * outgoing tag, so a later state replaces an earlier one: for example, the connecting dialog
   * gives way to the wait-for-accept dialog and then to the disconnected one.
   */
  public void showConnectionStateDialog(int type, int protocol, int cause) {
    DialogType dialogType = DialogType.fromValue(type, DialogType.invalid_dlg);
    switch (dialogType) {
      // The three handshake phases share one title and message, each shown as a cancel-only dialog
      // that closes the panel.
      case connecting_dlg:
      case negotiating_dlg:
      case authenticating_dlg:
        {
          showCancelableDialog(
              R.drawable.ic_dialog_connecting,
              JniAdExt.getString("ad.dlg.connect.title"),
              JniAdExt.getString("ad.dlg.connect.msg"),
              QuickAction.ACTION_CLOSE_PANEL);
        }
        break;
      case wait_accept_dlg:
        {
          showCancelableDialog(
              R.drawable.ic_dialog_connecting,
              JniAdExt.getString("ad.dlg.wait_for_accept.title"),
              JniAdExt.getString("ad.dlg.wait_for_accept.msg"),
              QuickAction.ACTION_CLOSE_PANEL);
        }
        break;
      case disconnected_dlg:
        {
          // Specific texts win. If none match, a generic closed dialog with the disconnected icon
          // shows the close reason formatted into its message. Example: desk_rt with
          // desk_rt_rejected gets the rejected texts and icon, while desk_rt with desk_rt_unknown
          // falls back to this generic dialog.
          if (!showClosedReasonDialog(protocol, cause)) {
            showOkDialog(
                R.drawable.ic_dialog_disconnected,
                JniAdExt.getString("ad.dlg.closed.title"),
                String.format(JniAdExt.getString("ad.dlg.closed.msg"), JniAdExt.getCloseReason(protocol, cause)),
                QuickAction.ACTION_CLOSE_PANEL);
          }
        }
        break;
      case auto_reconnect_dlg:
        {
          String message;
          String title;

          // A restarting desk_rt peer gets the restarting texts without formatting. Any other
          // cause gets the reconnect title, with the close reason formatted into the generic
          // closed message. Both are cancel-only.
          if ((protocol == ConnectionProtocol.desk_rt.getCode())
              && (cause == DisconnectReason.desk_rt_restarting.getValue())) {
            title = JniAdExt.getString("ad.dlg.closed.restarting.title");
            message = JniAdExt.getString("ad.dlg.closed.restarting.message");
          } else {
            title = JniAdExt.getString("ad.dlg.closed.reconnect");
            message =
                String.format(JniAdExt.getString("ad.dlg.closed.msg"), JniAdExt.getCloseReason(protocol, cause));
          }

          showCancelableDialog(R.drawable.ic_dialog_connecting, title, message, QuickAction.ACTION_CLOSE_PANEL);
        }
        break;
      case wait_for_image_dlg:
        {
          showCancelableDialog(
              R.drawable.ic_dialog_connected,
              JniAdExt.getString("ad.dlg.wait_for_image.title"),
              JniAdExt.getString("ad.dlg.wait_for_image.msg"),
              QuickAction.ACTION_CLOSE_PANEL);
        }
        break;
      case bandwidth_limited_dlg:
        {
          // Passes a null action, unlike the other connection states, which all pass
          // ACTION_CLOSE_PANEL.
          showOkDialog(
              R.drawable.ic_dialog_connecting,
              JniAdExt.getString("ad.dlg.bandwidth_limit.title"),
              JniAdExt.getString("ad.dlg.bandwidth_limit.msg"),
              null);
        }
        break;
      default:
        logger.d("dialog not implemented: type=" + type);
        break;
    }
  }

  /**
   * Fixed tag without replacement, so repeated calls add further edit dialogs.
   */
  public void showPermissionProfileEditDialog(String permProfileName) {
    PermissionProfileEditFragment dialogFragment =
        PermissionProfileEditFragment.newInstance(permProfileName);
    showFragment(dialogFragment, "PermissionProfileEditDialog", false);
  }

  /**
   * Shown in the outgoing slot, so it replaces any connection dialog currently shown and is itself
   * replaced by the next one.
   */
  public void showBooleanChoiceDialog(boolean fullAccess, boolean isElevated) {
    ElevateRequestDialogFragment fragment =
        ElevateRequestDialogFragment.newInstance(fullAccess, isElevated);
    showOutgoingDialog(fragment);
  }

  /**
   * Maps an error code to a fixed dialog; codes ErrorDialogType does not know become
   * invalid_errdlg and only log. Desktop access denied shows an OK dialog with ACTION_CLOSE_PANEL.
   * Backend fault and wait-for-auth show the cancel-only dialog with ACTION_CLOSE_PANEL. Every
   * other handled case shows an OK dialog with a null action.
   */
  public void showErrorDialog(int type) {
    ErrorDialogType errorDialogType =
        ErrorDialogType.fromValue(type, ErrorDialogType.invalid_errdlg);
    switch (errorDialogType) {
      case desktop_access_denied:
        {
          showOkDialog(
              R.drawable.ic_dialog_connecting,
              JniAdExt.getString(
                  "ad.dlg.closed.desk_access_denied.title"),
              JniAdExt.getString(
                  "ad.dlg.closed.desk_access_denied.message"),
              QuickAction.ACTION_CLOSE_PANEL);
        }
        break;
      case switch_sides_failed:
        {
          showOkDialog(
              R.drawable.ic_dialog_alert,
              JniAdExt.getString("ad.dlg.switch_sides.failed.title"),
              JniAdExt.getString("ad.dlg.switch_sides.failed.msg"),
              null);
        }
        break;
      case backend_fault:
        {
          showCancelableDialog(
              R.drawable.ic_dialog_connecting,
              JniAdExt.getString("ad.dlg.closed.backend_fault.title"),
              JniAdExt.getString("ad.dlg.closed.backend_fault.message"),
              QuickAction.ACTION_CLOSE_PANEL);
        }
        break;
      case backend_elevation_failed:
        {
          showOkDialog(
              R.drawable.ic_dialog_elevate_red,
              JniAdExt.getString("ad.dlg.elevation.failed.title"),
              JniAdExt.getString("ad.dlg.elevation.failed.msg"),
              null);
        }
        break;
      case backend_elevation_denied:
        {
          showOkDialog(
              R.drawable.ic_dialog_elevate_red,
              JniAdExt.getString("ad.dlg.elevation.denied.title"),
              JniAdExt.getString("ad.dlg.elevation.denied.msg"),
              null);
        }
        break;
      case incorrect_credentials:
        {
          showOkDialog(
              R.drawable.ic_dialog_elevate_red,
              JniAdExt.getString(
                  "ad.dlg.elevation.incorrect_credentials.title"),
              JniAdExt.getString("ad.dlg.elevation.incorrect_credentials.msg"),
              null);
        }
        break;
      case restart_failed:
        {
          showOkDialog(
              R.drawable.ic_dialog_alert,
              JniAdExt.getString("ad.dlg.closed.restart_fault.title"),
              JniAdExt.getString(
                  "ad.dlg.closed.restart_fault.message"),
              null);
        }
        break;
      case restart_not_allowed:
        {
          showOkDialog(
              R.drawable.ic_dialog_alert,
              JniAdExt.getString(
                  "ad.dlg.closed.restart_disallowed.title"),
              JniAdExt.getString("ad.dlg.closed.restart_disallowed.message"),
              null);
        }
        break;
      case wait_for_auth:
        {
          showCancelableDialog(
              R.drawable.ic_dialog_connecting,
              JniAdExt.getString("ad.dlg.elevation.wait_for_auth.title"),
              JniAdExt.getString("ad.dlg.elevation.wait_for_auth.msg"),
              QuickAction.ACTION_CLOSE_PANEL);
        }
        break;
      case display_not_supported:
        {
          showOkDialog(
              R.drawable.ic_dialog_disconnected,
              JniAdExt.getString(
                  "ad.dlg.closed.err_display_server_not_supported.title"),
              JniAdExt.getString(
                  "ad.dlg.closed.desk_access_denied.message"),
              null);
        }
        break;
      case privacy_failed:
        {
          showOkDialog(
              R.drawable.ic_dialog_alert,
              JniAdExt.getString("ad.dlg.privacy_failed.title"),
              JniAdExt.getString("ad.dlg.privacy_failed.msg"),
              null);
        }
        break;
      case privacy_denied:
        {
          showOkDialog(
              R.drawable.ic_dialog_alert,
              JniAdExt.getString("ad.dlg.privacy_denied.title"),
              JniAdExt.getString("ad.dlg.privacy_denied.msg"),
              null);
        }
        break;
      case privacy_not_supported:
        {
          showOkDialog(
              R.drawable.ic_dialog_alert,
              JniAdExt.getString("ad.dlg.privacy_not_supported.title"),
              JniAdExt.getString("ad.dlg.privacy_not_supported.msg"),
              null);
        }
        break;
      default:
        logger.d("dialog not implemented: type=" + type);
        break;
    }
  }

  /**
   * File-manager dialogs passed here share the "FileManagerConflictDialog" tag with replacement.
   * Only the newest is kept, and closeFileManagerConflictDialog removes it whatever kind it is.
   */
  public void showFileManagerDialog(DialogFragment dialogFragment) {
    showFragment(dialogFragment, "FileManagerConflictDialog", true);
  }

  public void showFileConflictDialog(int nrItems, int direction, int mode, String path) {
    // Builds the delete-confirmation fragment from the item count, direction, mode and path, and
    // places it in the shared conflict slot.
    DialogFragment fileConflictDialog =
        FileDeleteConfirmDialogFragment.newInstance(nrItems, direction, mode, path);
    showFileManagerDialog(fileConflictDialog);
  }

  public void showFileManagerEntryDialog(
      int transferId,
      int direction,
      long srcLastModification,
      String srcPath,
      long dstLastModification,
      String dstPath) {
    // Builds the directory-conflict fragment from both paths and modification times. It also uses
    // the shared conflict slot, so it replaces a file conflict or delete confirmation still open.
    DialogFragment dirConflictDialog =
        FileDirConflictDialogFragment.newInstance(
            transferId,
            direction,
            srcLastModification,
            srcPath,
            dstLastModification,
            dstPath);
    showFileManagerDialog(dirConflictDialog);
  }

  public void showFileManagerDirCreateDialog(boolean isRemote) {
    // Has its own tag with replacement. A second request replaces the open folder dialog, and
    // closeFileManagerDirCreateDialog removes it.
    NewFolderDialogFragment newFolderDialogFragment = NewFolderDialogFragment.newInstance(isRemote);
    showFragment(newFolderDialogFragment, "FileManagerDirCreateDialog", true);
  }

  public void showFileManagerTransferDialog(
      int transferId,
      int direction,
      long srcLastModification,
      String srcPath,
      long dstLastModification,
      String dstPath,
      long totalSize,
      long totalNrFiles,
      String currentName) {
    // Adds the transfer totals and the current name to the conflict fragment. A newer conflict
    // replaces one still shown in the shared slot.
    DialogFragment fileConflictDialog =
        FileConflictDialogFragment.newInstance(
            transferId,
            direction,
            srcLastModification,
            srcPath,
            dstLastModification,
            dstPath,
            totalSize,
            totalNrFiles,
            currentName);
    showFileManagerDialog(fileConflictDialog);
  }

  public void showFileManagerFileItemRenameDialog(boolean isRemote, String path) {
    // Rename, properties and sort dialogs each use their own tag with replacement, matched by the
    // close methods below.
    RenameDialogFragment renameDialogFragment = RenameDialogFragment.newInstance(isRemote, path);
    showFragment(renameDialogFragment, "FileManagerFileItemRenameDialog", true);
  }

  public void showFileManagerFilePropertiesDialog(
      boolean isRemote, String path, boolean readOnly) {
    FilePropertiesDialog filePropertiesDialog =
        FilePropertiesDialog.newInstance(isRemote, path, readOnly);
    showFragment(filePropertiesDialog, "FileManagerFilePropertiesDialog", true);
  }

  public void showFileManagerSortFileListDialog(boolean isRemote, int sortType, int sortOrder) {
    SortFileListDialogFragment sortFileListDialogFragment =
        SortFileListDialogFragment.newInstance(isRemote, sortType, sortOrder);
    showFragment(sortFileListDialogFragment, "FileManagerSortFileListDialog", true);
  }

  public void showGenericMsgDialog(
      int id,
      String title,
      String message,
      String linkDescription,
      boolean showNoMoreNotify,
      String positiveButtonText,
      String negativeButtonText) {
    // The tag is "GenericMsg_" plus the id, so dialogs with different ids coexist and a repeated
    // id replaces the earlier one. Example: id 3 gives "GenericMsg_3", which
    // closeGenericMsgDialog(3) rebuilds to remove it.
    CheckboxDialog checkboxDialog =
        CheckboxDialog.newInstance(
            id,
            title,
            message,
            linkDescription,
            showNoMoreNotify,
            positiveButtonText,
            negativeButtonText);
    showFragment(checkboxDialog, "GenericMsg_" + id, true);
  }

  public void showScamLocalDialog(int id) {
    // Uses the "SCAM_LOCAL_" prefix without replacement, which differs from the "SCAM_" prefix of
    // showScamDialog. Closing one kind never removes the other, even for the same id, though both
    // build the same fragment class.
    DialogFragment scamLocalDialog = ScamWarningDialogFragment.newInstance(id);
    showFragment(scamLocalDialog, "SCAM_LOCAL_" + id, false);
  }

  public void showLockdownDialog() {
    DialogFragment lockdownDialogFragment = LockdownDialogFragment.newInstance();
    // Set before showing, so DialogFragment ignores back presses and outside touches.
    // closeLockdownDialog removes it by tag.
    lockdownDialogFragment.setCancelable(false);
    showFragment(lockdownDialogFragment, "LockdownDialog", true);
  }

  public void showOutgoingStatusDialog(boolean hasError, int port) {
    // Shares the outgoing slot, so it replaces any connection dialog currently shown.
    DialogFragment dialogFragment = OutgoingStatusDialogFragment.newInstance(hasError, port);
    showOutgoingDialog(dialogFragment);
  }

  public void showPermissionProfileRenameDialog(String oldName, String newName) {
    PermissionProfileDialogFragment renameDialogFragment =
        PermissionProfileDialogFragment.newInstance(oldName, newName);
    // Fixed tag without replacement, so repeated calls stack rename dialogs.
    showFragment(renameDialogFragment, "PermissionProfileRenameDialog", false);
  }

  public void showPrivacyPolicyDialog() {
    PrivacyPolicyDialogFragment privacyPolicyDialogFragment =
        PrivacyPolicyDialogFragment.newInstance();
    showFragment(privacyPolicyDialogFragment, "PrivacyPolicyDialog", true);
  }

  public void showRemoteRestartDialog(int id, String title) {
    RemoteRestartDialogFragment remoteRestartDialogFragment =
        RemoteRestartDialogFragment.newInstance(id, title);
    // Per-id tag without replacement. Example: id 5 gives "RemoteRestart_5", which
    // closeRemoteRestartDialog(5) removes.
    showFragment(remoteRestartDialogFragment, "RemoteRestart_" + id, false);
  }

  public void showSpeedDialItemRenameDialog(long itemId, String userDefinedName) {
    final RosterRenameDialogFragment nameDialogFragment =
        RosterRenameDialogFragment.newInstance(itemId, userDefinedName);
    // Fixed tag without replacement; the item id and current name go to the fragment.
    showFragment(nameDialogFragment, "SpeedDialItemRenameDialog", false);
  }

  public void closeAccountOAuthWaitingDialog() {
    // Must match the tag used by showAccountOAuthWaitingDialog exactly, or the close finds nothing
    // and does nothing.
    closeDialog("AccountOAuthWaitingDialog");
  }

  public void showAbookRosterItemTagRenameDialog(long itemId, String tagName) {
    RosterItemTagRenameDialogFragment dialogFragment =
        RosterItemTagRenameDialogFragment.newInstance(itemId, tagName);
    // Fixed tag without replacement, so repeated calls add further rename dialogs.
    showFragment(dialogFragment, "AbookRosterItemTagRenameDialog", false);
  }

  public void closeAccountOtpDialog() {
    // Removes the dialog shown by showAccountOtpDialog under the same tag.
    closeDialog("AccountOtpDialog");
  }

  public void showScamDialog(int id) {
    DialogFragment scamDialog = ScamWarningDialogFragment.newInstance(id);
    // Per-id tag with the "SCAM_" prefix, closed by closeScamDialog(id).
    showFragment(scamDialog, "SCAM_" + id, false);
  }

  public void closeFileManagerConflictDialog() {
    // Removes whichever file-manager dialog currently holds the shared conflict tag.
    closeDialog("FileManagerConflictDialog");
  }

  public void showAclListSettingsDialog(String[] users) {
    // Hands the users array to the fragment. The fixed tag is used without replacement.
    AclListFragment dialogFragment = AclListFragment.newInstance(users);
    showFragment(dialogFragment, "AclListSettingsDialog", false);
  }

  public void closeFileManagerDirCreateDialog() {
    closeDialog("FileManagerDirCreateDialog");
  }

  public void showAliasSettingsDialog() {
    AliasFragment dialogFragment = AliasFragment.newInstance();
    // Alias, password, permission-profile and two-factor settings each use a fixed tag without
    // replacement.
    showFragment(dialogFragment, "AliasSettingsDialog", false);
  }

  public void closeFileManagerFileItemRenameDialog() {
    closeDialog("FileManagerFileItemRenameDialog");
  }

  public void showPasswdSettingsDialog() {
    PasswordDialog dialogFragment = PasswordDialog.newInstance();
    showFragment(dialogFragment, "PasswdSettingsDialog", false);
  }

  public void closeFileManagerFilePropertiesDialog() {
    closeDialog("FileManagerFilePropertiesDialog");
  }

  public void showPermissionProfileSettingsDialog() {
    PermissionProfileDialog dialogFragment = PermissionProfileDialog.newInstance();
    showFragment(dialogFragment, "PermissionProfileSettingsDialog", false);
  }

  public void closeFileManagerSortFileListDialog() {
    closeDialog("FileManagerSortFileListDialog");
  }

  public void showTextSettingsDialog(
      String key, String currentValue, String title, int inputTypeFlags, String defaultValue) {
    TextInputDialog dialogFragment =
        TextInputDialog.newInstance(key, currentValue, title, inputTypeFlags, defaultValue);
    // All text settings share one tag without replacement, whatever the key, so the close-by-tag
    // lookup would find only one of several.
    showFragment(dialogFragment, "TextSettingsDialog", false);
  }

  public void showTwoFactorAuthSettingsDialog(boolean enabled) {
    TwoFactorAuthDialog dialogFragment = TwoFactorAuthDialog.newInstance(enabled);
    showFragment(dialogFragment, "TwoFactorAuthSettingsDialog", false);
  }

  public void showSetupInfoDialog(SetupStatus.SetupCheck setupCheck) {
    DialogFragment setupInfoDialogFragment = SetupInfoDialogFragment.newInstance(setupCheck);
    // Own tag with replacement, so a newer setup check replaces the one shown.
    showFragment(setupInfoDialogFragment, "SetupInfoDialog", true);
  }

  public void showStringListDialog(ArrayList<String> stringItems, int id, String title) {
    // Uses the outgoing slot, so the list replaces any connection dialog and is itself replaced by
    // the next outgoing dialog.
    showOutgoingDialog(StringListDialogFragment.newInstance(stringItems, id, title));
  }

  /** The engine asks which session to open at the peer (console or a user); see TerminalListManager. */
  public void showTerminalDialog(ArrayList<String> loggedInUsers, int error, String user) {
    // Shares the outgoing slot, so it replaces the connecting dialog. The error code and user name
    // go to the fragment with the list.
    showOutgoingDialog(TerminalDialogFragment.newInstance(loggedInUsers, error, user));
  }

  /** The peer asks for its password; retry after a wrong one. */
  public void showConnectionPasswordDialog(boolean retry) {
    // A retry call replaces the earlier password dialog, since both use the outgoing tag.
    showOutgoingDialog(ConnectionPasswordDialogFragment.newInstance(retry));
  }

  /** The peer asks for the code of its two-factor authentication. */
  public void showTwoFactorCodeDialog() {
    // Also in the outgoing slot, replacing whatever connection or password dialog is showing.
    showOutgoingDialog(TwoFactorDialogFragment.newInstance());
  }

  public void closeLockdownDialog() {
    // Removes the lockdown dialog, which cannot be dismissed by back press or outside touch.
    closeDialog("LockdownDialog");
  }

  public void showEmptyStringListDialog(int id, String title) {
    // Same as showStringListDialog with a new empty list, so the fragment never receives null from
    // this path.
    showOutgoingDialog(StringListDialogFragment.newInstance(new ArrayList<>(), id, title));
  }

  public void closeOutgoingDialog() {
    // Removes whichever dialog currently holds the shared outgoing tag, be it a connection-state,
    // error, password, terminal or list dialog.
    closeDialog("OutgoingDialog");
  }

  public void showInfoDialog() {
    // Also placed in the outgoing slot, replacing any connection dialog.
    showOutgoingDialog(InfoDialogFragment.newInstance());
  }

  public void showUnattendedAccessDialog() {
    DialogFragment unattendedAccessDialogFragment = UnattendedAccessDialogFragment.newInstance();
    // Address-book, roster, tag and account dialogs below each use their own tag with replacement,
    // so a repeat request replaces the open one.
    showFragment(unattendedAccessDialogFragment, "UnattendedAccessDialog", true);
  }

  public void showAbookManagementDialog() {
    AddressBookManagementFragment managementFragment =
        AddressBookManagementFragment.newInstance();
    showFragment(managementFragment, "AbookManagementDialog", true);
  }

  public void showAbookRosterCreateDialog(String tagNamePrefix) {
    RosterCreateFragment rosterCreateFragment = RosterCreateFragment.newInstance(tagNamePrefix);
    showFragment(rosterCreateFragment, "AbookRosterCreateDialog", true);
  }

  public void showAbookRosterItemCreateDialog() {
    RosterItemCreateFragment itemCreateFragment = RosterItemCreateFragment.newInstance();
    showFragment(itemCreateFragment, "AbookRosterItemCreateDialog", true);
  }

  public void showAbookRosterItemEditDialog(RosterItem rosterItem) {
    // Unpacks the item's id, user-defined name, cid, alias, hostname and nickname into the edit
    // fragment. A null item throws NullPointerException before any fragment work.
    final RosterItemEditFragment editFragment =
        RosterItemEditFragment.newInstance(
            rosterItem.mId,
            rosterItem.mUserDefinedName,
            rosterItem.mCid,
            rosterItem.mAlias,
            rosterItem.mHostname,
            rosterItem.nickname);
    showFragment(editFragment, "AbookRosterItemEditDialog", true);
  }

  public void showAbookRosterItemTagsEditDialog(RosterItem item) {
    // Copies the aliases array into a list presized to the array length. An empty array gives an
    // empty list, and a null array throws.
    ArrayList<String> tagList = new ArrayList<>();
    tagList.ensureCapacity(item.aliases.length);
    for (String s : item.aliases) {
      tagList.add(s);
    }

    RosterItemTagsDialogFragment dialogFragment =
        RosterItemTagsDialogFragment.newInstance(item.mId, item.getDisplayName(), tagList);
    showFragment(dialogFragment, "AbookRosterItemTagsEditDialog", true);
  }

  public void showAbookTagManagementDialog() {
    TagManagementDialogFragment tagManagementDialogFragment =
        TagManagementDialogFragment.newInstance();
    showFragment(tagManagementDialogFragment, "AbookTagManagementDialog", true);
  }

  public void showAcceptDialog(int id, boolean isAcceptDialog) {
    AcceptDialogFragment acceptDialogFragment =
        AcceptDialogFragment.newInstance(id, isAcceptDialog);
    // Per-id tag without replacement. Example: id 7 gives "AcceptDialog_7", which
    // closeAcceptDialog(7) removes; isAcceptDialog is passed through.
    showFragment(acceptDialogFragment, "AcceptDialog_" + id, false);
  }

  public void showAccountOAuthWaitingDialog(String loginUrl) {
    // The login URL goes to the waiting fragment. closeAccountOAuthWaitingDialog removes it by the
    // same tag.
    DialogFragment fragment = OAuthWaitingDialog.newInstance(loginUrl);
    showFragment(fragment, "AccountOAuthWaitingDialog", true);
  }

  public void showAccountOtpDialog() {
    DialogFragment fragment = OtpDialog.newInstance();
    showFragment(fragment, "AccountOtpDialog", true);
  }

  public void showAccountSsoOrganizationDialog() {
    DialogFragment fragment = AccountSsoOrganizationDialogFragment.newInstance();
    showFragment(fragment, "AccountSsoOrganizationDialog", true);
  }

  public void closeAcceptDialog(int id) {
    // The prefixes in these per-id closes must match the show methods exactly. A wrong id or
    // prefix leaves the dialog open.
    closeDialog("AcceptDialog_" + id);
  }

  public void closeGenericMsgDialog(int id) {
    closeDialog("GenericMsg_" + id);
  }

  public void closeScamLocalDialog(int id) {
    closeDialog("SCAM_LOCAL_" + id);
  }

  public void closeRemoteRestartDialog(int id) {
    closeDialog("RemoteRestart_" + id);
  }

  public void closeScamDialog(int id) {
    closeDialog("SCAM_" + id);
  }

  public void releaseFragmentManager() {
    // After this, every show and close only logs. Runnables already queued still use the manager
    // they captured.
    fragmentManager = null;
  }

  public void release() {
    // Clears the manager and holds no other resources, so release and releaseFragmentManager have
    // the same effect.
    releaseFragmentManager();
  }
}
