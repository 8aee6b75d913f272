/*
 * Shows the clinic contact address as a single-choice list under a header, with a toolbar whose Up
 * button pops the fragment back stack. The view, header and adapter are created once and kept in
 * root. Each onActivityCreated starts LoadDataTask, which waits off the main thread, builds one
 * AddressModel and then, on the main thread, swaps the list contents and notifies the adapter.
 * When exactly one address arrives it is pre-checked.
 */
package com.torvarel.fragments.patient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.adapter.patient.SingleListViewAdapter;
import com.torvarel.model.AddressModel;

import java.util.ArrayList;

public class PatientContactUSFragment extends PatientBaseFragment {
    public static String TAG = PatientContactUSFragment.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * The adapter is built over this exact list instance, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<AddressModel> contactAddressModels = new ArrayList<>();
    private ListView contactAddressListView;
    private SingleListViewAdapter contactAddressListAdapter;

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_CONTACT_US_FRAGMENT;
    }

    /**
     * Sets no arguments; the screen needs none.
     */
    public static PatientContactUSFragment newInstance() {
        PatientContactUSFragment fragment = new PatientContactUSFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because root outlives the destroyed view while the fragment is on the back stack,
        // returning skips this block. The header is therefore added only once, and the adapter
        // keeps its data.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_patient_contact_us, container, false);
            contactAddressListView = (ListView) root.findViewById(R.id.listview_contactus_address);
            View headerView = View.inflate(getActivity(), R.layout.transaction_wizard_list_header, null);
            // The header takes list position 0, which moves every address down by one.
            contactAddressListView.addHeaderView(headerView);
            // Starts over the empty contactAddressModels list; rows appear only after LoadDataTask
            // fills it.
            contactAddressListAdapter = new SingleListViewAdapter(getActivity(), R.layout.pharmacy_address_single_choice_items, contactAddressModels);
            contactAddressListView.setAdapter(contactAddressListAdapter);
            initInstances();
        }
        return root;
    }

    private void initInstances() {
        // Assumes the host is PatientHomeActivity. It installs this screen's toolbar as the action
        // bar, turns off the drawer indicator and enables the Up button handled in
        // onOptionsItemSelected.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar);
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("Contact Us");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        // onActivityCreated runs after onCreateView, so the adapter and list view used by
        // onPostExecute already exist when the task finishes.
        new LoadDataTask().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_contact_us, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Returns to the previous screen; returning true marks the click as handled so the
                // activity does not also act on it.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so onPostExecute can reach the fragment's list, adapter and list view
     * directly.
     */
    class LoadDataTask extends AsyncTask<Void, Void, ArrayList<AddressModel>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<AddressModel> doInBackground(Void... voids) {
            // Holds only the background worker for 2000 ms; the main thread stays free while the
            // list is built.
            SystemClock.sleep(2000);
            // A fresh list on each run, holding exactly one address, so the size check in
            // onPostExecute is always met.
            ArrayList<AddressModel> addressModels = new ArrayList<>();
            AddressModel addressModel = new AddressModel();
            addressModel.setName("100 Example Street,");
            addressModel.setAddress("Sample City, ST 00000, United States");
            addressModel.setPhone("Phone : (555) 555-0100");
            addressModel.setEmail("Email : support@clinic.example");
            addressModels.add(addressModel);
            return addressModels;
        }

        @Override
        protected void onPostExecute(ArrayList<AddressModel> addressModels) {
            // The list is refilled here on the main thread, and not appended to, because the task
            // runs again each time the screen comes back from the back stack.
            contactAddressModels.clear();
            contactAddressModels.addAll(addressModels);
            contactAddressListAdapter.notifyDataSetChanged();
            // position 0 is the list header, so the single address sits at 1
            if (addressModels.size() == 1) {
                contactAddressListView.setItemChecked(1, true);
            }
        }
    }
}
