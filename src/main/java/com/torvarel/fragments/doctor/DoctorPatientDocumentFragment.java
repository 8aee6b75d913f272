/*
 * Shows one patient document image, loaded with Glide from the path passed in the fragment
 * arguments under "path". The layout is inflated once. Its toolbar then becomes
 * DoctorHomeActivity's action bar, with an up arrow in place of the drawer indicator, and pressing
 * home pops the back stack. While Glide loads, a progress bar is shown; a RequestListener then
 * hides it and reveals either the image or the empty-state text.
 */
package com.torvarel.fragments.doctor;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;

public class DoctorPatientDocumentFragment extends DoctorBaseFragment {

    public static String TAG = DoctorPatientDocumentFragment.class.getSimpleName();
    private Toolbar toolbar;
    private ImageView ivDocument;
    private ProgressBar pbIvDoc;
    private String documentPath;
    private TextView tvEmptyIvDoc;

    public DoctorPatientDocumentFragment() {

    }

    public static DoctorPatientDocumentFragment newInstance() {
        DoctorPatientDocumentFragment fragment = new DoctorPatientDocumentFragment();
        return fragment;
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_PATIENT_DOCUMENT_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (root == null) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.fragment_doctor_patient_document, container, false);
            initInstances();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so the framework calls this fragment's onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_doctor_patient_medical_document, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means the item was handled here; any other item is passed on to the superclass and
        // its result is returned.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pops the top back stack entry, which returns to the screen shown before this
                // document.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    private void initInstances() {

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        // Turning off the drawer indicator on the activity's static toggle lets the up arrow show
        // in the toolbar.
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle("Document");

        ivDocument = (ImageView) root.findViewById(R.id.iv_document);
        tvEmptyIvDoc = (TextView) root.findViewById(R.id.tv_empty_iv_doc);
        pbIvDoc = (ProgressBar) root.findViewById(R.id.pb_iv_doc);

        // newInstance sets no arguments, so the caller must supply a bundle before the view is
        // created; a null bundle throws NullPointerException here.
        documentPath = getArguments().getString("path");
        // With no path, no load is started and the progress and empty views keep their layout
        // defaults.
        if (documentPath != null) {
            showDocument();
        }
    }

    private void showDocument() {

        try {
            // Shows loading and hides the empty text before the request starts; the listener below
            // sets the final state.
            pbIvDoc.setVisibility(View.VISIBLE);
            tvEmptyIvDoc.setVisibility(View.GONE);
            Glide.with(getActivity()).load(documentPath).crossFade().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    pbIvDoc.setVisibility(View.GONE);
                    tvEmptyIvDoc.setVisibility(View.VISIBLE);
                    // Returning false lets Glide go on with its default failure handling after the
                    // empty text is shown.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    pbIvDoc.setVisibility(View.GONE);
                    tvEmptyIvDoc.setVisibility(View.GONE);
                    // Returning false lets Glide place the loaded drawable into ivDocument itself.
                    return false;
                }
            }).into(ivDocument);
        } catch (Exception e) {
        }

    }
}
