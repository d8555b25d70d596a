/*
 * Shows a list of mediation networks with a status banner, both filled from messages delivered
 * through EventBus while the fragment is started. onViewCreated builds the adapter, a
 * non-selectable footer row and the banner views. onStart then registers the adapter and the
 * status callback and asks NetworkRegistry to refresh, and onStop removes both registrations. The
 * adapter swaps in a new network list for each message and renders each row's readiness problems.
 * Tapping a row replaces the content frame with a NetworkStatusFragment for that network and keeps
 * this list on the back stack.
 */
package com.fyber.fairbid;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworksListFragment extends Fragment {

    public NetworksAdapter networksAdapter;
    public View statusFrame;
    public ImageView statusIcon;
    public TextView mediationSummary;
    public TextView statusText;

    /**
     * Reads the problem count from arg1 and the placement total from arg2. Any count above zero
     * shows the sad banner, so arg1=2 and arg2=5 format the sad summary with 2 and 5. A count of 0
     * or below shows the happy banner.
     */
    public final Handler.Callback statusCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int problemCount = msg.arg1;
            int totalPlacements = msg.arg2;

            if (problemCount > 0) {
                statusFrame.setBackgroundResource(R.color.fb_ts_sad);
                statusIcon.setImageResource(R.drawable.fb_ic_smiley_sad);
                statusText.setText(R.string.fb_ts_mediation_status_sad);
                mediationSummary.setText(
                        getString(
                                R.string.fb_ts_mediation_summary_sad,
                                problemCount,
                                totalPlacements
                        )
                );
            } else {
                statusFrame.setBackgroundResource(R.color.fb_ts_happy);
                statusIcon.setImageResource(R.drawable.fb_ic_smiley_happy);
                statusText.setText(R.string.fb_ts_mediation_status_happy);
                mediationSummary.setText(R.string.fb_ts_mediation_summary_happy);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fb_fragment_networks_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Needs networksAdapter, which onViewCreated assigns; the fragment lifecycle runs
        // onViewCreated before onStart, so it is set here. Keys 1 and 2 must match the ones passed
        // to unregister in onStop.
        EventBus.register(1, networksAdapter);
        EventBus.register(2, statusCallback);

        NetworkRegistry networkRegistry = NetworkRegistry.getInstance();
        networkRegistry.refresh();

        // Message 6 is posted to the registry's handler only when the registry flags a pending
        // refresh.
        if (networkRegistry.hasPendingRefresh) {
            networkRegistry.handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onStop() {
        // Removes the same key and instance pairs that onStart registered.
        EventBus.unregister(1, networksAdapter);
        EventBus.unregister(2, statusCallback);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = view.findViewById(R.id.networks_list);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        networksAdapter = new NetworksAdapter(inflater);

        // The footer is a fixed, non-selectable row placed after the network rows. With no
        // headers, list positions map straight onto indexes in networks.
        ListView.FixedViewInfo footerView = list.new FixedViewInfo();
        TextView sectionFooter = (TextView) inflater.inflate(R.layout.fb_row_section_footer, list, false);
        sectionFooter.setText(R.string.fb_ts_mediation_network_list_footer);
        footerView.view = sectionFooter;
        footerView.isSelectable = false;

        list.setAdapter(
                new HeaderViewListAdapter(
                        new ArrayList<ListView.FixedViewInfo>(),
                        new ArrayList<>(Collections.singleton(footerView)),
                        networksAdapter
                )
        );

        list.setOnItemClickListener(this::onNetworkSelected);

        statusFrame = view.findViewById(R.id.status_frame);
        statusIcon = view.findViewById(R.id.status_icon);
        mediationSummary = view.findViewById(R.id.status_mediation_summary);
        statusText = view.findViewById(R.id.status_display);

        View closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        getActivity().finish();
    }

    /**
     * Casts the clicked item to NetworkInfo, which holds for network rows; the footer is marked
     * non-selectable, so ListView does not treat it as a clickable item. The new fragment receives
     * the network name under the NETWORK_NAME argument key.
     */
    private void onNetworkSelected(AdapterView<?> adapterView, View view, int position, long id) {
        NetworkInfo selected = (NetworkInfo) adapterView.getItemAtPosition(position);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment networkFragment = new NetworkStatusFragment();
        Bundle arguments = new Bundle();
        arguments.putString("NETWORK_NAME", selected.networkName);
        networkFragment.setArguments(arguments);

        // addToBackStack lets Back return to this list instead of leaving the activity.
        transaction
                .replace(
                        R.id.fragment_frame,
                        networkFragment
                )
                .addToBackStack(null)
                .commit();
    }

    /**
     * handleMessage replaces this adapter's data as a whole. The list starts empty, so getCount
     * returns 0 until the first message arrives.
     */
    public static class NetworksAdapter extends InflatingAdapter implements Handler.Callback {

        public List<NetworkInfo> networks = Collections.emptyList();

        public NetworksAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View createView(LayoutInflater inflater, int viewType, ViewGroup parent) {
            return inflater.inflate(R.layout.fb_row_info_two_lines, parent, false);
        }

        @Override
        public Object getValueAt(int position) {
            return networks.get(position);
        }

        /**
         * Each row falls into one of three cases. If the network is not ready to fetch, the row
         * shows the warning icon and one error line per failed check, joined by newlines. If it is
         * ready and hasReadyPlacements is true, the row shows the missing-permissions text in
         * warning style; otherwise it shows the success text in the normal style. For example,
         * enabled and loaded both false gives two error lines.
         */
        @Override
        public void bindView(View view, Object value) {
            NetworkInfo info = (NetworkInfo) value;
            TextView firstLine = view.findViewById(R.id.text_first_line);
            TextView secondLine = view.findViewById(R.id.text_second_line);
            ImageView primaryIcon = view.findViewById(R.id.primary_icon);
            ImageView secondaryIcon = view.findViewById(R.id.secondary_icon);

            firstLine.setText(info.networkName);
            // The warning drawable is always set, and only its visibility decides whether it
            // shows.
            secondaryIcon.setImageResource(R.drawable.fb_ic_warning);
            primaryIcon.setImageResource(info.sdkVersionIcon);

            if (!info.isReadyToFetch()) {
                secondaryIcon.setVisibility(View.VISIBLE);

                Resources resources = view.getResources();
                List<String> lines = new ArrayList<>();

                if (!info.enabled) {
                    lines.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_sdk));
                }
                if (!info.initialized) {
                    lines.add(resources.getString(R.string.fb_ts_mediation_network_status_no_dashboard_config));
                }
                if (!info.loaded) {
                    lines.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_credentials));
                }
                if (info.hasPendingPlacements()) {
                    lines.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_activities));
                }
                if (info.hasReadyPlacements()) {
                    lines.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_permissions));
                }

                secondLine.setText(TextUtils.join("\n", lines));
                secondLine.setTextAppearance(
                        view.getContext(),
                        R.style.FB_ListView_TextAppearance_Error
                );

            } else if (info.hasReadyPlacements()) {
                secondaryIcon.setVisibility(View.GONE);
                secondLine.setText(R.string.fb_ts_mediation_network_status_missing_permissions);
                secondLine.setTextAppearance(
                        view.getContext(),
                        R.style.FB_ListView_TextAppearance_Warning
                );
            } else {
                secondaryIcon.setVisibility(View.GONE);
                secondLine.setText(R.string.fb_ts_mediation_network_status_success);
                secondLine.setTextAppearance(
                        view.getContext(),
                        R.style.FB_ListView_TextAppearance
                );
            }

        }

        /**
         * Ids are row positions, so they do not stay tied to a network when the list is replaced.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return networks.size();
        }

        /**
         * Expects msg.obj to be a list of NetworkInfo and uses it as given; a null obj would make
         * getCount throw. Returns true after refreshing the list.
         */
        @Override
        public boolean handleMessage(Message msg) {
            networks = (List<NetworkInfo>) msg.obj;

            notifyDataSetChanged();
            return true;
        }
    }
}
