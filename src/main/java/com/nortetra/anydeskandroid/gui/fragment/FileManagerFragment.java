/*
 * Runs the file-manager screen. When the view is created it wires the toolbar, registers with the
 * native layer and the application's session listeners, and then decides from the "addr" argument
 * and the current session type whether to start a new connection, reconnect an existing desktop or
 * VPN session, or return to the main fragment. The shared transfer view model drives the screen:
 * currentPath sets the toolbar title, and transferProgressLive switches between the progress
 * indicator and the history button and also feeds the progress notification service. Navigation to
 * main happens at most once per view, through the navigatedAway flag. Listeners added in
 * onViewCreated are removed in onDestroyView, and the single fragment listener slot is held only
 * between onStart and onStop.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.FileManagerProgressService;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.ServiceManager;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.input.FileErrorMessages;
import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.SettingKey;
import app.session.FileManagerViewModel;

public class FileManagerFragment extends BaseControlFragment implements JniAdExt.ErrorListener, JniAdExt.FragmentLifecycleListener, MainApplication.SessionListener
{
    private final Logging log = new Logging("FileManagerFragment");

    /**
     * Shared transfer state taken from the application in onCreate and set to null in onDestroy,
     * so every use checks for null.
     */
    private FileManagerViewModel fileBrowser;

    /**
     * main control (activity)
     */
    private MainView mainControl2 = null;

    /* navigating to main is done only once */
    private boolean navigatedAway;

    private final UserTriggeredToast toast = new UserTriggeredToast(this);
    /**
     * Refers to the filemanager_layout_2 view, not to the toolbar FrameLayout of the same local
     * name in onViewCreated. Its visibility is set by onResume and the session callbacks, and it
     * is cleared in onDestroyView.
     */
    private LinearLayout progressContainer;


    /**
     * Only the first call per view does anything, because markNavigated returns the previous flag.
     * For example, pressing close and then receiving a remote close calls this twice, but the
     * service stop and the navigation run once.
     */
    private synchronized void navigateToMain()
    {
        if (!markNavigated())
        {
            // Leaving the file manager also ends its transfer notification.
            MainApplication.getInstance().getServiceManager().requestStop(FileManagerProgressService.class);
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    /**
     * Test-and-set under the fragment's lock. It reports whether navigation had already happened
     * and marks it done in either case, so two threads can't both pass the check in
     * navigateToMain.
     */
    private synchronized boolean markNavigated()
    {
        boolean old = navigatedAway;
        navigatedAway = true;
        return old;
    }


    /**
     * Checks the feature setting first and then the license. If either check fails, it shows the
     * translated text as a toast and leaves for main without connecting. When fmConnected is true
     * it reuses the running session through reconnectFileManager; otherwise it opens a new
     * connection to addr.
     */
    private void connect(String addr, boolean fmConnected)
    {
        // make sure file manager is available before connecting to remote
        if (!JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_FILEMANAGER))
        {
            String text = JniAdExt.translate("ad.dlg.availability.title");
            AndroidUtils.showShortToast(getActivity(), text);
            navigateToMain();
            return;
        }
        if (!JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
            String text = JniAdExt.getLicenseFeatureText(LicenseFeatureMessage.LICENSE_FEATURE_FILE_MANAGER);
            AndroidUtils.showShortToast(getActivity(), text);
            navigateToMain();
            return;
        }

        if (fmConnected) {
            JniAdExt.reconnectFileManager();
        } else {
            log.info("connecting via file manager to '" + addr + "'...");
            JniAdExt.connectTo(addr);
        }

        // The busy flag is what the no-address branch in onViewCreated reads, so a recreated view
        // with a connection still pending stays on screen instead of leaving.
        if (fileBrowser != null) {
            fileBrowser.setBusy(true);
        }
    }


    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The host activity must be a MainView; any other host fails at attach time rather than
        // later, when setToolbar is called.
        if (!(context instanceof MainView))
        {
            throw new RuntimeException(context + " must implement IMainControl");
        }
        mainControl2 = (MainView) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainApplication app = MainApplication.getInstance();
        fileBrowser = app.getTransferState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // initialize for each new view
        navigatedAway = false;
        return inflater.inflate(R.layout.fragment_filemanager, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fileBrowser = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Once the view is gone, later callbacks such as onSessionClosed can no longer trigger
        // navigation.
        markNavigated();

        if (fileBrowser != null) {
            fileBrowser.currentPath.removeObservers(this);
            fileBrowser.transferProgressLive.removeObservers(this);
        }
        MainApplication.getInstance().removeSessionListener(this);
        JniAdExt.removeFragmentListener(this);
        progressContainer = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mainControl2 = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows the container again only while the model reports a pending transfer; otherwise it
        // hides it but keeps its layout space.
        if (fileBrowser != null) {
            // restore the visibility of the transfer progress
            ViewHelper.setViewVisibility(
                    progressContainer,
                    fileBrowser.isPendingFlag() ? View.VISIBLE : View.INVISIBLE
            );
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Holds the single fragment-listener slot only while the fragment is started. This is
        // separate from the addFragmentListener registration in onViewCreated.
        JniAdExt.setFragmentListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        JniAdExt.setFragmentListener(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.filemanager_toolbar);
        TextView toolbarTitle = view.findViewById(R.id.filemanager_toolbar_title);
        // Local FrameLayout around the toolbar progress, which shadows the progressContainer
        // field.
        FrameLayout progressContainer = view.findViewById(R.id.filemanager_toolbar_progress_container);
        ImageView progressIcon = view.findViewById(R.id.filemanager_toolbar_progress);
        CircularProgressIndicator progressIndicator = view.findViewById(R.id.filemanager_toolbar_progress_indicator);
        ImageView historyToolbarButton = view.findViewById(R.id.filemanager_toolbar_history);
        ImageView closeSessionToolbarButton = view.findViewById(R.id.filemanager_toolbar_close_session);
        this.progressContainer = view.findViewById(R.id.filemanager_layout_2);

        if (mainControl2 != null)
        {
            /* Connect toolbar to main activity */
            mainControl2.setToolbar(toolbar);
        }

        // The icon spins for as long as the view exists; the transfer observer only changes
        // whether its container is visible.
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation);
        progressIcon.startAnimation(rotation);

        String text = JniAdExt.translate("ad.file_browser.history");
        // The history button is optional in the layout. Without it, the toolbar progress container
        // is disabled, and it gets no tooltip and no click handler.
        if (historyToolbarButton != null)
        {
            TooltipCompat.setTooltipText(historyToolbarButton, text);
            historyToolbarButton.setContentDescription(text);
            TooltipCompat.setTooltipText(progressContainer, text);
        }
        else
        {
            progressContainer.setEnabled(false);
        }
        progressContainer.setContentDescription(text);

        text = JniAdExt.translate("ad.menu.pie.tooltip.close");
        TooltipCompat.setTooltipText(closeSessionToolbarButton, text);
        closeSessionToolbarButton.setContentDescription(text);

        if (historyToolbarButton != null)
        {
            historyToolbarButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NavHelper.navigateToDestination(getActivity(), R.id.fileManagerProgressListFragmentWrapper);
                }
            });
            // Tapping the progress area opens the same transfer history as the history button.
            progressContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NavHelper.navigateToDestination(getActivity(), R.id.fileManagerProgressListFragmentWrapper);
                }
            });
        }
        // Closes the dialog and the native file manager before leaving; navigateToMain also stops
        // the progress service.
        closeSessionToolbarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JniAdExt.hideDialog();
                JniAdExt.closeFileManager();
                navigateToMain();
            }
        });

        // Both registrations are undone in onDestroyView.
        JniAdExt.addFragmentListener(this);
        MainApplication.getInstance().addSessionListener(this);


        // The address comes from the fragment arguments on first creation and from the saved state
        // when the fragment is recreated.
        String addr = null;

        // connect as requested
        if (savedInstanceState == null)
        {
            Bundle bundle = getArguments();
            if (bundle != null)
            {
                addr = bundle.getString("addr");
            }
        }
        else
        {
            // restore saved instance
            addr = savedInstanceState.getString("addr");
        }

        ExtendedSessionType session = MainApplication.getInstance().getConnectionType();

        // connect only if there is no connection yet
        if (session == ExtendedSessionType.none)
        {
            if (addr != null)
            {
                // start a new connection
                connect(addr, false);
            }
            else if (fileBrowser != null)
            {
                if (!fileBrowser.isBusy())
                {
                    // there is no address and no running connection
                    navigateToMain();
                }
            }
        }
        else if (session == ExtendedSessionType.deskrt || session == ExtendedSessionType.vpn)
        {
            if (addr != null)
            {
                // if connection exists reconnect
                connect(addr, true);
            }
        }

        // Without shared state no observers are attached, so the title and progress views keep
        // their layout defaults.
        if (fileBrowser == null)
        {
            return;
        }

        fileBrowser.currentPath.observe(
                getViewLifecycleOwner(),
                new Observer<String>()
                {
                    @Override
                    public void onChanged(String s)
                    {
                        ViewHelper.setTextSafe(toolbarTitle, s);
                    }
                }
        );


        // A complete transfer hides the progress container, shows the history button and sets the
        // indicator to 0. A transfer at progress 0.42 shows the container, hides the button and
        // sets the indicator to 42.
        fileBrowser.transferProgressLive.observe(
                getViewLifecycleOwner(),
                new Observer<FileManagerViewModel.TransferProgress>()
                {
                    @Override
                    public void onChanged(FileManagerViewModel.TransferProgress tp)
                    {
                        // If no running/pending transfers then remove visibility of the
                        // file manager progress field.
                        boolean isRunning = tp.isComplete();
                        int visibility;

                        visibility = isRunning ? View.GONE : View.VISIBLE;
                        ViewHelper.setViewVisibility(progressContainer, visibility);

                        visibility = isRunning ? View.VISIBLE : View.GONE;
                        ViewHelper.setViewVisibility(historyToolbarButton, visibility);

                        if (progressIndicator != null)
                            progressIndicator.setProgress((int)((isRunning ? 0.0f : tp.progress) * 100.0f));

                        // The transfer notification shows the same progress once there are
                        // transfers.
                        if (tp.status != FileManagerViewModel.ProgressStatus.EMPTY)
                            showProgressNotification(tp);
                    }
                }
        );
    }

    /**
     * Sends progress as a whole percentage against a maximum of 100. The cast truncates, so 0.425
     * becomes 42.
     */
    private void showProgressNotification(FileManagerViewModel.TransferProgress tp)
    {
        ServiceManager serviceManager = MainApplication.getInstance().getServiceManager();
        Intent intent = serviceManager.createIntent(FileManagerProgressService.class);
        intent.putExtra("maxprogress", 100);
        intent.putExtra("progress", (int)(tp.progress * 100.0f));
        intent.putExtra("iscomplete", tp.isComplete());
        serviceManager.startServiceWithIntent(FileManagerProgressService.class, intent);
    }

    @Override
    public void onError(int err)
    {
        // Maps a native error code to its message and shows it through the fragment-bound toast
        // helper.
        String text = FileErrorMessages.getErrorMessage(err);
        toast.showToast(getContext(), text);
    }

    @Override
    public void onSessionStarted()
    {
        // Posted to the main thread because Android allows view changes only there, and session
        // callbacks may arrive from other threads.
        AndroidUtils.runOnMainThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // session connected: show the transfer progress container
                        ViewHelper.setViewVisibility(progressContainer, View.VISIBLE);
                    }
                }
        );
    }

    @Override
    public void onSessionReset()
    {
        // session ended: hide the transfer progress container
        AndroidUtils.runOnMainThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ViewHelper.setViewVisibility(progressContainer, View.INVISIBLE);
                    }
                }
        );
    }

    @Override
    public void onSessionClosed(final boolean remote)
    {
        // Only a close from the remote side navigates here; a local close already navigates
        // through the close button.
        if (remote)
        {
            navigateToMain();
        }
    }


    @Override
    protected boolean isDrawerEnabled()
    {
        return false;
    }

    @Override
    protected boolean isMainControlEnabled()
    {
        // The main control is shown unless the license includes the feature that hides the session
        // banner.
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }
}
