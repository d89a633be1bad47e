/*
 * Edits the TCP tunnel rules for one remote connection in two tables, forward and reverse, each
 * with a header row at child 0 followed by TcpTunnelView rows. Static helpers pack the target cid,
 * alias and display address into arguments, and onViewStateRestored reads them back, labels the
 * screen, and fills both tables from saved state or from JniAdExt. Each edit, addition or removal
 * of a row is pushed to JniAdExt by row index. The IdPartition it returns drives the two error
 * labels and the port colouring of each row. Save asks JniAdExt to save its rules, while cancel
 * leaves without that call.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.IdPartition;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.TunnelRule;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.element.TcpTunnelView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

import app.input.LicenseKey;
import app.modes.TcpConfigStatus;

public class TcpTunnelFragment extends BaseControlFragment implements JniAdExt.FragmentLifecycleListener {
  /**
   * The argument keys written here must match the ones read in onViewStateRestored.
   */
  public static void showTunnelFragment(Activity activity, boolean needResolve, long remoteCid, String alias, String displayAddress) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("RESOLVE", needResolve);
    bundle.putLong("REMOTE_CID", remoteCid);
    bundle.putString("ALIAS", alias);
    bundle.putString("DISPLAY_ADDRESS", displayAddress);
    NavHelper.navigateToDestinationWithArgs(activity, R.id.tcpTunnelFragment, bundle);
  }

  /**
   * The arguments come from the session MainApplication currently holds, not from the caller.
   */
  public static void showTunnelFragmentForSession(Activity activity, boolean needResolve) {
    showTunnelFragment(
        activity,
        needResolve,
        MainApplication.getInstance().getRemoteCid(),
        MainApplication.getInstance().getAlias(),
        MainApplication.getInstance().getDisplayAddress());
  }

  public static void open(Activity activity, boolean needResolve) {
    showTunnelFragmentForSession(activity, needResolve);
  }

  public static void openForTunnel(Activity activity, boolean needResolve, long remoteCid, String alias, String displayAddress) {
    showTunnelFragment(activity, needResolve, remoteCid, alias, displayAddress);
  }

  // -----------------------------------------------------
  // ui elements

  private TableLayout forwardTable;
  /**
   * Rule row i sits at child i + 1 because of the header row. These view fields are null from
   * onDestroyView until the next onViewCreated.
   */
  private TableLayout reverseTable;
  private TextView emptyPortsError;
  private TextView duplicatePortsError;

  private final UserTriggeredToast userToast = new UserTriggeredToast(this);

  // -----------------------------------------------------
  // validation logic

  private void updateErrorVisibility(IdPartition idPartition) {
    // firstId is read as a bit set of TcpConfigStatus flags, so if only the empty-port bit is set,
    // the empty-ports label shows and the duplicates label is gone. positiveIds index forward
    // rows, and negativeIds index reverse rows.
    emptyPortsError.setVisibility(getErrorVisibility(TcpConfigStatus.tcp_config_empty_port, idPartition.firstId));
    duplicatePortsError.setVisibility(getErrorVisibility(TcpConfigStatus.tcp_config_duplicate_port, idPartition.firstId));
    updateRowStates(forwardTable, idPartition.positiveIds);
    updateRowStates(reverseTable, idPartition.negativeIds);
  }

  /**
   * Skips the header and maps child i to rule index i - 1. For example, with ids [0, 2] and three
   * rows, children 1 and 3 get validatePorts and child 2 has its colours reset.
   */
  private static void updateRowStates(TableLayout rulesTable, ArrayList<Integer> invalidIds) {
    int end = rulesTable.getChildCount();
    for (int i = 1; i != end; i++) {
      TcpTunnelView tunnelRule = (TcpTunnelView)rulesTable.getChildAt(i);
      if (invalidIds.contains(i - 1)) {
        tunnelRule.validatePorts();
      } else {
        tunnelRule.resetPortColors();
      }
    }
  }

  /**
   * Each flag toggles its own label independently: VISIBLE if its bit is anywhere in statuses,
   * GONE otherwise.
   */
  private static int getErrorVisibility(TcpConfigStatus error, int statuses) {
    return (error.getValue() & statuses) != 0 ? View.VISIBLE : View.GONE;
  }

  // ----------------------------------------------------------------- //
  // fragment implementation

  @Override
  protected boolean isDrawerEnabled() {
    return true;
  }

  @Override
  protected boolean isMainControlEnabled() {
    // The main control is off when the licence has the hide-session-banner feature.
    return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(
        R.layout.fragment_tcp_tunnel,
        container,
        false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops tunnel events and removes the listener, then drops the view references, which must not
    // be used again until onViewCreated.
    JniAdExt.stopTunnelEvents();
    JniAdExt.removeListener(this);
    forwardTable = null;
    reverseTable = null;
    emptyPortsError = null;
    duplicatePortsError = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the rules as JniAdExt holds them, including every edit already pushed through
    // updateTunnelRule, so restoreRules can rebuild the rows after recreation.
    TunnelRule[] forwardRules = JniAdExt.getTunnelRules(false);
    TunnelRule[] reverseRules = JniAdExt.getTunnelRules(true);
    outState.putSerializable("FORWARD", forwardRules);
    outState.putSerializable("REVERSE", reverseRules);
  }

  // ------------------------------------------------------------------- //
  // fragment lifecycle listener

  @Override
  public void onVisibilityChanged(boolean visible) {
    // Only a true visibility report navigates to the main fragment; false is ignored.
    if (visible) {
      NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The listener is added here and removed in onDestroyView, so the two calls must stay paired.
    JniAdExt.addListener(this);
    forwardTable = view.findViewById(R.id.tcp_tunnel_forward_table);
    reverseTable = view.findViewById(R.id.tcp_tunnel_reverse_table);
    emptyPortsError = view.findViewById(R.id.tcp_tunnel_empty_ports_error);
    duplicatePortsError = view.findViewById(R.id.tcp_tunnel_duplicate_ports_error);
    emptyPortsError.setText(JniAdExt.translate("ad.tcp_tunnel.empty_ports"));
    duplicatePortsError.setText(JniAdExt.translate("ad.tcp_tunnel.duplicates"));
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // This runs after onViewCreated, so the fields are already set. savedInstanceState is null on
    // first creation, and restoreRules uses that to pick its data source.
    View view = requireView();
    TextView forwardTitle = view.findViewById(R.id.tcp_tunnel_forward_title);
    TextView forwardLocalPortTitle = view.findViewById(R.id.tcp_tunnel_forward_local_port_title);
    TextView forwardRemoteHostTitle = view.findViewById(R.id.tcp_tunnel_forward_remote_host_title);
    TextView forwardRemotePortTitle = view.findViewById(R.id.tcp_tunnel_forward_remote_port_title);
    Button forwardAddButton = view.findViewById(R.id.tcp_tunnel_forward_add_button);
    TextView reverseTitle = view.findViewById(R.id.tcp_tunnel_reverse_title);
    TextView reverseLocalHostTitle = view.findViewById(R.id.tcp_tunnel_reverse_local_host_title);
    TextView reverseLocalPortTitle = view.findViewById(R.id.tcp_tunnel_reverse_local_port_title);
    TextView reverseRemotePortTitle = view.findViewById(R.id.tcp_tunnel_reverse_remote_port_title);
    TextView reverseAddButton = view.findViewById(R.id.tcp_tunnel_reverse_add_button);
    Button saveButton = view.findViewById(R.id.tcp_tunnel_save_button);
    Button cancelButton = view.findViewById(R.id.tcp_tunnel_cancel_button);

    String localPortLabel = JniAdExt.translate("ad.tcp_tunnel.local_port");
    String remotePortLabel = JniAdExt.translate("ad.tcp_tunnel.remote_port");

    Bundle args = requireArguments();
    final boolean needResolve = args.getBoolean("RESOLVE");
    requireActivity().setTitle(needResolve ? JniAdExt.translate("ad.tcp_tunnel.resolve") : JniAdExt.translate("ad.tcp_tunnel.setup"));
    final long remoteCid = args.getLong("REMOTE_CID");
    final String alias = args.getString("ALIAS");
    final String displayAddress = args.getString("DISPLAY_ADDRESS");
    forwardTitle.setText(String.format(JniAdExt.translate("ad.tcp_tunnel.rules_for_fwd"), displayAddress));
    forwardLocalPortTitle.setText(localPortLabel);
    forwardRemoteHostTitle.setText(JniAdExt.translate("ad.tcp_tunnel.remote_host"));
    forwardRemotePortTitle.setText(remotePortLabel);
    forwardAddButton.setText(JniAdExt.translate("ad.tcp_tunnel.add_fwd"));
    reverseTitle.setText(String.format(JniAdExt.translate("ad.tcp_tunnel.rules_for_bwd"), displayAddress));
    reverseLocalHostTitle.setText(JniAdExt.translate("ad.tcp_tunnel.local_host"));
    reverseLocalPortTitle.setText(localPortLabel);
    reverseRemotePortTitle.setText(remotePortLabel);
    reverseAddButton.setText(JniAdExt.translate("ad.tcp_tunnel.add_bwd"));
    saveButton.setText(JniAdExt.translate("ad.tcp_tunnel.save"));
    // In resolve mode the button reads proceed instead of cancel, but its listener still only pops
    // to the main fragment.
    cancelButton.setText(needResolve
        ? JniAdExt.translate("ad.tcp_tunnel.proceed")
        : JniAdExt.translate("ad.tcp_tunnel.cancel")
    );

    forwardAddButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addNewRule(false);
      }
    });
    reverseAddButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addNewRule(true);
      }
    });
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This saves what JniAdExt holds, not the text fields, so rows reach it only through
        // updateTunnelRule; the cancel listener below skips this call.
        JniAdExt.saveTunnelRules();
        NavHelper.popToMainFragment(getActivity());
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavHelper.popToMainFragment(getActivity());
      }
    });
    JniAdExt.requestTunnelResolve(remoteCid, alias);
    restoreRules(savedInstanceState);
  }

  // -------------------------------------------
  // rule management

  private void restoreRules(Bundle savedInstanceState) {
    TunnelRule[] forwardRules;
    TunnelRule[] reverseRules;
    boolean restoreFromBackup;
    // With saved state, rows come from the Bundle and each one is pushed back to JniAdExt as it is
    // added, since restoreFromBackup doubles as the push flag. Without saved state, the rows
    // already come from JniAdExt, so nothing is pushed and the status is read once at the end.
    if (savedInstanceState != null) {
      forwardRules = AppUtils.getSerializableCompat(savedInstanceState, "FORWARD", TunnelRule[].class);
      reverseRules = AppUtils.getSerializableCompat(savedInstanceState, "REVERSE", TunnelRule[].class);
      restoreFromBackup = true;
    } else {
      forwardRules = JniAdExt.getTunnelRules(false);
      reverseRules = JniAdExt.getTunnelRules(true);
      restoreFromBackup = false;
    }
    for (TunnelRule rule : forwardRules) {
      addRuleRow(false, restoreFromBackup, rule.host, rule.localPort, rule.remotePort);
    }
    for (TunnelRule rule : reverseRules) {
      addRuleRow(true, restoreFromBackup, rule.host, rule.remotePort, rule.localPort);
    }
    // An empty side still gets one blank localhost row, pushed and validated. If that side's
    // licence limit is zero, the toast appears instead and the table stays empty.
    if (forwardRules.length == 0) {
      addNewRule(false);
    }
    if (reverseRules.length == 0) {
      addNewRule(true);
    }
    if (!restoreFromBackup) {
      updateErrorVisibility(JniAdExt.getTunnelStatus());
    }
  }

  /**
   * The new row is pushed even though its ports are empty, so the empty-port error shows at once
   * unless the limit check refuses the row.
   */
  private void addNewRule(boolean reverse) {
    addRuleRow(reverse, true, "localhost", "", "");
  }

  /**
   * reverseValidate decides whether the new row is sent through updateTunnelRule and the error
   * display refreshed; rows loaded straight from JniAdExt pass false.
   */
  private void addRuleRow(final boolean reverse, boolean reverseValidate, final String host, final String localPort, final String remotePort) {
    final TableLayout rulesTable = reverse ? reverseTable : forwardTable;
    // check limit
    boolean applyLimit = !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_TCP_TUNNEL);
    // rowCount leaves out the header. Without the full TCP tunnel feature, the per-side limit
    // applies: with a limit of 2 and two rows present, the toast shows and nothing is added.
    int rowCount = rulesTable.getChildCount() - 1;
    LicenseKey licenseLimitKey = reverse ? LicenseKey.KEY_LICENSE_FEATURE_TCP_TUNNEL_REVERSE_LIMIT : LicenseKey.KEY_LICENSE_FEATURE_TCP_TUNNEL_FORWARD_LIMIT;
    if (applyLimit && rowCount >= JniAdExt.getLicenseLimit(licenseLimitKey)) {
      String message = JniAdExt.translate("ad.tcp_tunnel.reached_limit.needs_review_by_legal.android");
      userToast.showToast(getContext(), message);
      return;
    }
    int ruleLayout = reverse ? R.layout.tcp_tunnel_reverse_entry : R.layout.tcp_tunnel_forward_entry;
    final TcpTunnelView tunnelRule = new TcpTunnelView(requireContext(), ruleLayout);
    // The initial text is set before the watchers are attached, so filling the row does not call
    // onRuleChanged.
    tunnelRule.host.setText(host);
    tunnelRule.localPort.setText(localPort);
    tunnelRule.remotePort.setText(remotePort);
    final ImageButton removeButton = tunnelRule.findViewById(R.id.tcp_tunnel_remove_button);
    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        removeRuleRow(reverse, rulesTable, tunnelRule);
      }
    });
    // The row must be in the table before its index is read below, because indexOfChild returns -1
    // for a view that is not a child.
    rulesTable.addView(tunnelRule);
    TextWatcher ruleWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // A change in any of the three fields resends the whole row.
        onRuleChanged(reverse, rulesTable, tunnelRule);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    tunnelRule.host.addTextChangedListener(ruleWatcher);
    tunnelRule.localPort.addTextChangedListener(ruleWatcher);
    tunnelRule.remotePort.addTextChangedListener(ruleWatcher);
    if (reverseValidate) {
      int index = rulesTable.indexOfChild(tunnelRule) - 1;
      IdPartition idPartition = JniAdExt.updateTunnelRule(reverse, index, host, localPort, remotePort);
      updateErrorVisibility(idPartition);
    }
  }

  private void onRuleChanged(boolean reverse, TableLayout rulesTable, TcpTunnelView tunnelRule) {
    // The index is looked up when the change happens, because removing an earlier row shifts the
    // later rows up by one.
    int index = rulesTable.indexOfChild(tunnelRule) - 1;
    IdPartition idPartition = JniAdExt.updateTunnelRule(reverse, index, tunnelRule.host.getText().toString(), tunnelRule.localPort.getText().toString(), tunnelRule.remotePort.getText().toString());
    updateErrorVisibility(idPartition);
  }

  private void removeRuleRow(boolean reverse, TableLayout rulesTable, TcpTunnelView tunnelRule) {
    // More than two children means at least two rule rows, and JniAdExt drops the rule while its
    // index is still valid, before the view goes. The last row is never removed; its fields are
    // cleared instead, and each setText fires the watcher, which pushes the cleared values through
    // onRuleChanged.
    if (rulesTable.getChildCount() > 2) {
      int index = rulesTable.indexOfChild(tunnelRule) - 1;
      IdPartition idPartition = JniAdExt.removeTunnelRule(reverse, index);
      updateErrorVisibility(idPartition);
      rulesTable.removeView(tunnelRule);
    } else {
      tunnelRule.host.setText("localhost");
      tunnelRule.localPort.setText("");
      tunnelRule.remotePort.setText("");
    }
  }
}
