package com.fyber.fairbid;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.data.TSNetworkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/** Fragment for all types of network status screen. This fragment is dependent on the model {@link AdStateObservable} which holds the audit information of the network. While the fragment is started, errors reported through {@link EventBus} are shown as toasts. */
public class NetworkStatusFragment extends Fragment {

    public PlacementListAdapter programmaticAdapter;
    public PlacementListAdapter instancesAdapter;
    public ListView statusList;
    public ListAdapter statusSectionAdapter;
    public ListAdapter instancesSectionAdapter;
    public ListAdapter programmaticSectionAdapter;
    public MergeAdapter mergeAdapter;
    public AdStateObservable statusModel;
    public TestModeOptionAdapter testModeAdapter;
    public ViewTypeCountAdapter testModeSectionAdapter;

    // Handler that shows network errors as a toast
    public final Handler.Callback eventCallback = message -> showErrorToast(message);

    // Observers
    public final Observer networkObserver = (o, arg) -> onNetworkChanged(o, arg);
    public final Observer modelObserver = (o, arg) -> onStatusModelChanged(o, arg);

    /**
     Refreshes the adapters when the status model of the network changes.
     @param o An observable instance that has notified the observers of a change in data.
     @param arg An argument with more properties.
     */
    private void onStatusModelChanged(Observable o, Object arg) {
        refreshAdapters(((AdStateObservable) o));
    }

    /**
     Displays an Error Toast with type of error.
     @param msg A handler callback message that sends executable messages to a queue or handler.
     @return always true. It does not matter if showing the Toast was successful or not.
     */
    private boolean showErrorToast(Message msg) {
        // The callback expects msg.obj to be a Pair of two strings; any other payload fails this
        // cast. The toast text is "first: second".
        @SuppressWarnings("unchecked") Pair<String, String> p = (Pair<String, String>) msg.obj;
        final Activity activity = getActivity();

        String messageString = p.first + ": " + p.second;
        Toast toast = Toast.makeText(activity, messageString, Toast.LENGTH_LONG);
        View toastView = LayoutInflater.from(activity).inflate(R.layout.fb_error_toast, null);
        ((TextView) toastView.findViewById(android.R.id.message)).setText(messageString);
        toast.setView(toastView);
        toast.show();
        return true;
    }

    /** Creates the section rows and their status for testing the network and displaying the Waterfall Audit Report of the particular network.*/
    public final void buildStatusRows(View infoRowsView) {
        final LayoutInflater layoutInflater = LayoutInflater.from(infoRowsView.getContext());

        // Create a static status section.
        final Set<ListView.FixedViewInfo> headerRows =
                Collections.singleton(createRow(layoutInflater, "Status", R.layout.fb_row_section_header, getString(R.string.fb_ts_network_integration_status_header)));

        final NetworkPlacementState networkPlacementState = AdapterRegistry.getInstance().getNetworkState(getArguments().getString("NETWORK_NAME"));
        assert networkPlacementState != null;

        ((TextView) infoRowsView.findViewById(R.id.network_name)).setText(networkPlacementState.networkName);

        final StatusResult initializationResult;

        if (networkPlacementState.initialized) {
            initializationResult = new StatusResult(R.string.fb_ts_network_configuration_ok_first_line, R.drawable.fb_ic_configured_success, StatusResult.Status.ok,
                    true, getString(R.string.fb_ts_network_configuration_second_line));
        } else {
            initializationResult = new StatusResult(R.string.fb_ts_network_configuration_failed_first_line, R.drawable.fb_ic_configured_failure, StatusResult.Status.failure,
                    true, getString(R.string.fb_ts_network_configuration_second_line));
        }

        StatusResult sdkIntegrationResult;
        if (networkPlacementState.enabled) {
            // The ad unit id is shown as a second line only when it is non-empty.
            sdkIntegrationResult = new StatusResult(R.string.fb_ts_network_sdk_integrated, R.drawable.fb_ic_sdk_integrated_success, StatusResult.Status.ok,
                    !networkPlacementState.adUnitId.isEmpty(), networkPlacementState.adUnitId);
        } else if (networkPlacementState.settings != null) {
            String subtitle = getString(R.string.fb_ts_mediation_network_status_unknown_reason);

            // A non-null settings value that matches neither check keeps the unknown-reason
            // subtitle.
            if (networkPlacementState.settings == InitError.CLEAR_TEXT_PERMITTED_IS_FALSE) {
                subtitle = getString(R.string.fb_ts_mediation_network_status_clear_text_traffic_permitted_false);
            } else if (networkPlacementState.settings == InitError.MINIMUM_OS_REQUIREMENTS_NOT_MET) {
                subtitle = getString(R.string.fb_ts_mediation_network_status_minimum_os_requirements_not_met);
            }

            sdkIntegrationResult = new StatusResult(R.string.fb_ts_network_sdk_not_integrated, R.drawable.fb_ic_sdk_integrated_failure, StatusResult.Status.failure, true, subtitle);
        } else {
            sdkIntegrationResult = new StatusResult(R.string.fb_ts_network_sdk_not_integrated, R.drawable.fb_ic_sdk_integrated_failure, StatusResult.Status.failure, true, null);
        }

        StatusResult configurationResult;

        if (networkPlacementState.loaded) {
            final StringBuilder sb = new StringBuilder();

            // Failed placement ids are joined with ",\n". For example, "12" and "34" become
            // "12,\n34". The second line is shown only when at least one id failed.
            for (String pid : networkPlacementState.failedPlacementIds) {
                if (sb.length() > 0) {
                    sb.append(",\n");
                }

                sb.append(pid);
            }

            configurationResult =
                    new StatusResult(R.string.fb_ts_network_credentials_found, R.drawable.fb_ic_credentials_success, StatusResult.Status.ok, sb.length() > 0, sb.toString());
        } else {
            configurationResult = new StatusResult(R.string.fb_ts_network_credentials_not_found, R.drawable.fb_ic_credentials_failure, StatusResult.Status.failure, false, null);
        }

        StatusResult activitiesResult;
        if (!networkPlacementState.hasPendingPlacements()) {
            activitiesResult =
                    new StatusResult(R.string.fb_ts_network_all_activities_present, R.drawable.fb_ic_activities_success, StatusResult.Status.ok, false, null);
        } else {
            activitiesResult =
                    new StatusResult(R.string.fb_ts_network_missing_activities, R.drawable.fb_ic_activities_failure, StatusResult.Status.failure, false, null);
        }

        StatusResult permissionsResult;

        if (!networkPlacementState.hasMissingPermissions()) {
            permissionsResult =
                    new StatusResult(R.string.fb_ts_network_all_permissions_present, R.drawable.fb_ic_permissions_success, StatusResult.Status.ok, false, null);
        } else {
            // Missing permissions give a warning rather than a failure, so they alone never fail
            // the audit below.
            permissionsResult = new StatusResult(R.string.fb_ts_network_missing_permissions, R.drawable.fb_ic_permissions_failure, StatusResult.Status.warning, false, null);
        }

        final List<StatusResult> results =
                Arrays.asList(initializationResult, configurationResult, sdkIntegrationResult, activitiesResult, permissionsResult);

        StatusResult result;
        Iterator iterator = results.iterator();

        boolean passedAudit;
        // The audit passes only if no result has status failure. A warning, as for missing
        // permissions, still passes, so it does not hide the placement actions.
        while (true) {
            if (!iterator.hasNext()) {
                passedAudit = true;
                break;
            }

            result = (StatusResult) iterator.next();
            if (result.status == StatusResult.Status.failure) {
                passedAudit = false;
                break;
            }
        }

        final InfoRowsAdapter infoRowsAdapter = new InfoRowsAdapter(layoutInflater, results);

        final ArrayList<ListView.FixedViewInfo> footerRows = new ArrayList<>();

        statusSectionAdapter = new ViewTypeCountAdapter(new ArrayList<>(headerRows), footerRows,
                infoRowsAdapter);

        // see whether we need to display the testMode section
        if (networkPlacementState.completed) {
            final TestModeObserver observer = statusModel.requestFactory;
            testModeAdapter = new TestModeOptionAdapter(layoutInflater, observer::applyTestMode,
                    observer.isTestModeAllowed);
            final ArrayList<ListView.FixedViewInfo> testModeRows = createSection(layoutInflater, "Test Mode", getString(R.string.fb_ts_network_test_mode_header));
            final ArrayList<ListView.FixedViewInfo> testModeFooter = new ArrayList<>();
            testModeSectionAdapter = new ViewTypeCountAdapter(testModeRows, testModeFooter, testModeAdapter);
        }

        instancesAdapter = new PlacementListAdapter(layoutInflater);
        // Placement actions are offered only when the audit passed.
        instancesAdapter.showActions = passedAudit;
        instancesAdapter.notifyDataSetChanged();

        final ArrayList<ListView.FixedViewInfo> instancesRows =
                createSection(LayoutInflater.from(getActivity()), "Network Instances",
                        getString(R.string.fb_ts_network_mediation_placements_header,
                                getString(networkPlacementState.timeout)));

        final ArrayList<ListView.FixedViewInfo> instancesFooterRows = new ArrayList<>();
        instancesSectionAdapter = new ViewTypeCountAdapter(instancesRows, instancesFooterRows,
                instancesAdapter);

        programmaticAdapter = new PlacementListAdapter(layoutInflater);
        programmaticAdapter.showActions = passedAudit;
        programmaticAdapter.notifyDataSetChanged();

        final boolean isProgrammaticTestingReady =
                TSNetworkConfig.PMN_TESTING_READY_NETWORKS.contains(networkPlacementState.network);

        ArrayList<ListView.FixedViewInfo> programmaticFooterRows;

        // Networks not listed as ready for programmatic testing get an extra footer row that says
        // so.
        if (isProgrammaticTestingReady) {
            programmaticFooterRows = new ArrayList<>();
        } else {
            Set<ListView.FixedViewInfo> fixedViewInfos = Collections.singleton(createRow(LayoutInflater.from(getActivity()),
                    "PMN Testing disabled", R.layout.fb_row_section_footer, getString(R.string.fb_ts_network_programmatic_testing_disabled)));

            programmaticFooterRows = new ArrayList<>(fixedViewInfos);
        }

        programmaticSectionAdapter = new ViewTypeCountAdapter(
                createSection(
                        LayoutInflater.from(getActivity()),
                        "Programmatic Network Instances",
                        getString(R.string.fb_ts_network_programmatic_placements_header, getString(networkPlacementState.timeout))),
                programmaticFooterRows,
                programmaticAdapter
        );

        mergeAdapter = new MergeAdapter();

        // This first merge adapter holds only the status section; refreshAdapters replaces it with
        // one that also has the non-empty sections.
        mergeAdapter.setAdapters(Collections.singletonList(statusSectionAdapter));
    }

    /** Defines the view of the fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return                inflater.inflate(R.layout.fb_fragment_network_status, container, false);
    }

    /** Manages the fragment after the view has been removed from the hierarchy of the Activity.*/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are detached on every view destruction, including recreation, so a later model
        // change never reaches this destroyed view.
        statusModel.deleteObserver(modelObserver);
        statusModel.requestFactory.deleteObserver(networkObserver);

        // Full teardown happens only when the fragment is leaving for good. Otherwise the model
        // and its subscriptions stay in the static map for the next view.
        if (isRemoving() || getActivity().isFinishing()) {
            instancesAdapter.destroyBanners();
            programmaticAdapter.destroyBanners();
            AdStateObservable model = statusModel;
            AdStateObservable.instances.remove(model.networkName);
            // These unsubscribe calls match the subscriptions made when the model was created in
            // onViewCreated.
            EventBus.unsubscribe(4, model.networkEventCallback);
            EventBus.unsubscribe(5, model.networkEventCallback);
            EventBus.unsubscribe(8, model.requestFactory.testModeEventCallback);
            NetworkConfigListener configListener = model.configListener;
            // Throws NullPointerException if the model has no config listener.
            Objects.requireNonNull(configListener);
            MediateEndpointRequester mediateEndpointRequester = MediationManager.getInstance()
                    .getMediateEndpointRequester();
            mediateEndpointRequester.configChangedListeners.remove(configListener.configChangedListener);
            // Cleared only on full teardown. After a plain view recreation the field keeps
            // pointing at the cached model.
            statusModel = null;
        }
    }

    /** Adds an {@code eventCallback} object to get informed about network-specific events.*/
    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so error toasts appear only while the
        // fragment is started.
        EventBus.subscribe(9, eventCallback);
    }

    /** Detaches the {@code eventCallback} object to stop getting informed about network-specific events.*/
    @Override
    public void onStop() {
        // Unsubscribed before super.onStop() so no toast is posted once the fragment stops.
        EventBus.unsubscribe(9, eventCallback);
        super.onStop();
    }

    /** Initialize the content view hierarchy to the view of the fragment and add onClickListeners to the back- and close-button. Get the selected {@code AdStateObservable} item, the adapters for the Waterfall Audit and receive an update for the Waterfall Audit result.*/
    @Override
    public void onViewCreated(final View view,final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.back).setOnClickListener(NetworkStatusFragment.this::onBackClicked);
        view.findViewById(R.id.close).setOnClickListener(NetworkStatusFragment.this::onCloseClicked);

        statusList = view.findViewById(R.id.network_status_info_list);
        final String networkKey = getArguments().getString("NETWORK_NAME");
        // Models are cached by network name in a static map, so a recreated view reuses the same
        // model. Subscriptions to events 4 and 5 happen only when a model is first created.
        AdStateObservable currentModel = AdStateObservable.instances.get(networkKey);

        if (currentModel == null) {
            currentModel = new AdStateObservable();
            NetworkConfigListener configListener = currentModel.configListener = NetworkConfigListener.forNetwork(networkKey);
            currentModel.networkName = networkKey;
            // The request factory is built from the same config listener that is stored on the
            // model.
            currentModel.requestFactory = new TestModeObserver(configListener, AdapterRegistry.getInstance().getNetworkState(networkKey));
            EventBus.subscribe(4, currentModel.networkEventCallback);
            EventBus.subscribe(5, currentModel.networkEventCallback);
            AdStateObservable.instances.put(networkKey, currentModel);
        }

        statusModel = currentModel;

        // Creates all necessary rows for the Waterfall Audit
        buildStatusRows(view);

        /* (Re)set the adapters for the content of the detailed fragment.*/
        refreshAdapters(statusModel);// update network instances tab
        updateTestMode(statusModel.requestFactory); // reset selection of test mode options
        // Observers are added after the first refresh, so the initial state is drawn once here and
        // not again through the observers.
        statusModel.addObserver(modelObserver);
        // we'll be observing network if user wants to go eg. to test modes
        statusModel.requestFactory.addObserver(networkObserver);

        // refreshAdapters has already built mergeAdapter; this attaches that same instance.
        statusList.setAdapter(mergeAdapter);
    }

    /** Closes the currently active Activity when the user clicks on the close button.*/
    private void onCloseClicked(final View v) {
        getActivity().finish();
    }

    /** Updates the test mode options.
     * @param o An observable instance that has notified the observers of a change in data.
     * @param arg An argument with more properties.
     */
    private void onNetworkChanged(Observable o, Object arg) {
        updateTestMode((TestModeObserver) o);
    }

    /** Leads back to the previous View.
     @param v a {@link View}.
     */
    private void onBackClicked(final View v) {
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     Resets the adapters for the Waterfall Audit and retrieves the new Waterfall Audit result.
     @param resultObservable An observable instance that has notified the observers of a change in the Waterfall Audit result.
     */
    public final void refreshAdapters(AdStateObservable resultObservable) {
        instancesAdapter.placements = resultObservable.bannerRequests;
        // Fresh maps discard holders that belonged to the previous placement lists.
        instancesAdapter.holders = new HashMap<>(); // reset banner holders
        instancesAdapter.notifyDataSetChanged();

        programmaticAdapter.placements = resultObservable.nonBannerRequests;
        programmaticAdapter.holders = new HashMap<>(); // reset banner holders
        programmaticAdapter.notifyDataSetChanged();

        final List<Adapter> adapters;
        // The status section is always shown; the other sections only when they have content.
        adapters = new ArrayList<>();
        adapters.add(statusSectionAdapter);
        if (testModeAdapter != null)
            adapters.add(testModeSectionAdapter);

        // Placement sections are added only when they have at least one entry, so an empty list
        // hides its header too.
        if (instancesAdapter.placements.size() > 0)
            adapters.add(instancesSectionAdapter);
        if (programmaticAdapter.placements.size() > 0)
            adapters.add(programmaticSectionAdapter);

        // A new MergeAdapter is built on every refresh and set on the list, instead of the old one
        // being changed.
        mergeAdapter = new MergeAdapter();
        mergeAdapter.setAdapters(adapters);
        statusList.setAdapter(mergeAdapter);
    }

    /** Updates the selection of the test mode options. */
    public final void updateTestMode(TestModeObserver observable) {
        if (testModeAdapter != null) {
            // The flag is true when test mode is on or not allowed. If test mode is not allowed,
            // the flag is true whatever testModeEnabled says.
            testModeAdapter.selection = Pair.create(observable.placementId, observable.testModeEnabled || !observable.isTestModeAllowed);
            testModeAdapter.notifyDataSetChanged();
        }
    }

    /** a list of rows in a section of the Waterfall Audit results */
    public final ArrayList<ListView.FixedViewInfo> createSection(LayoutInflater inflater, String id, String title) {
        return new ArrayList<>(
                Collections.singleton(createRow(inflater, id, R.layout.fb_row_section_header,
                        title)));
    }

    /** creates a row for the Waterfall Audit  */
    public final ListView.FixedViewInfo createRow(final LayoutInflater layoutInflater, final String data,
                                                  final int resId, final String name) {
        // FixedViewInfo is an inner class of ListView, so statusList must already be assigned.
        final ListView.FixedViewInfo fixedViewInfo = statusList.new FixedViewInfo();
        fixedViewInfo.data = data;
        fixedViewInfo.isSelectable = false;
        // Inflating against statusList without attaching gives the row list layout params but does
        // not add it to the list.
        fixedViewInfo.view = layoutInflater.inflate(resId, statusList, false);
        ((TextView) fixedViewInfo.view).setText(name);
        return fixedViewInfo;
    }

}
