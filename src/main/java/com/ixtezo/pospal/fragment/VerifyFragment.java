/*
 * Holds one scan button for the host VerifyActivity. The button starts CaptureActivity through the
 * host activity with request code 6001, so VerifyActivity handles the scan result. onAttach
 * reports the section number to the host.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.activity.CaptureActivity;
import com.ixtezo.pospal.activity.VerifyActivity;

/**
 * Section 1 of VerifyActivity: a button that opens the scanner for a tour voucher. The scan is
 * started from the activity, so the result reaches VerifyActivity.onActivityResult with its
 * request code.
 */
public class VerifyFragment extends BaseFragment {
    /**
     * Bundle key written by newInstance and read by onAttach.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    // VerifyActivity.REQUEST_VERIFY_SCAN
    private static final int REQUEST_VERIFY_SCAN = 6001;

    /**
     * The section number travels in the arguments so a recreated fragment still knows it.
     */
    public static VerifyFragment newInstance(int sectionNumber) {
        VerifyFragment fragment = new VerifyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public VerifyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);
        view.findViewById(R.id.verify_scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class); // 扫描券码
                // Calling the activity's startActivityForResult leaves 6001 unchanged; the
                // fragment's own method would alter the code before the activity saw it.
                getActivity().startActivityForResult(intent, REQUEST_VERIFY_SCAN);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a VerifyActivity, or this cast throws.
        super.onAttach(activity);
        ((VerifyActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
