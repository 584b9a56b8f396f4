/*
 * Shows and stores the logged-in user's local settings and opens the other settings screens.
 * onCreateView finds the radio group and check box, sets them from the user's current values, and
 * only then attaches listeners. Each listener writes the new value into the object from getUser
 * and passes it to updateUserSettings. Clicks on the ticket title, reset password and logout rows
 * all go to onClick. onAttach and onHiddenChanged report the section number to CodePayActivity.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.ResetPasswordActivity;
import com.ixtezo.pospal.activity.TicketTitleActivity;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.view.CommonDialogs;

/**
 * Section 4 of CodePayActivity: the pay way and Bluetooth printing of the logged-in user, each
 * change stored in the database at once; the receipt title, the password change and log out.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key that newInstance writes and that onAttach and onHiddenChanged read back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Pay way choice, with one button for scanning and one for showing a code.
     */
    private RadioGroup settings_pay_way;
    /**
     * Bluetooth print switch.
     */
    private CheckBox settings_bluetooth;

    /**
     * The section number is stored in the arguments so it survives when the framework recreates
     * the fragment.
     */
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
    }

    /**
     * The layout is wired and set up afresh each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        settings_pay_way = (RadioGroup) view.findViewById(R.id.settings_pay_way);
        settings_bluetooth = (CheckBox) view.findViewById(R.id.settings_bluetooth);
        view.findViewById(R.id.settings_ticket_title).setOnClickListener(this);
        view.findViewById(R.id.settings_reset_password).setOnClickListener(this);
        view.findViewById(R.id.settings_logout).setOnClickListener(this);

        // Same rule as CodePayFragment's pay button: "1" scans, anything else shows a code.
        if (CommonConstant.SCAN_PAY.equals(getUser().getPayWay())) {
            // Matches only when the stored pay way equals SCAN_PAY; null or any other value
            // selects the code button below.
            settings_pay_way.check(R.id.settings_pay_way_scan);
        } else {
            settings_pay_way.check(R.id.settings_pay_way_code);
        }
        // Checked only for BLUETOOTH_PRINT_OPEN, so null or any other value shows as unchecked.
        settings_bluetooth.setChecked(CommonConstant.BLUETOOTH_PRINT_OPEN.equals(getUser().getBluetooth()));

        // Attached after the initial check calls; attached earlier, restoring the state would fire
        // it and write to the database.
        settings_pay_way.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The object from getUser is changed in place and then written, so the change
                // happens even if no login user is cached elsewhere.
                User user = getUser();
                // Any checked id other than the code button is stored as SCAN_PAY.
                user.setPayWay(checkedId == R.id.settings_pay_way_code
                        ? CommonConstant.CODE_PAY : CommonConstant.SCAN_PAY);
                KApplication.getInstance().getDbHelper().updateUserSettings(user);
            }
        });
        settings_bluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                User user = getUser();
                // Checked gives BLUETOOTH_PRINT_OPEN and unchecked gives BLUETOOTH_PRINT_CLOSE,
                // the value the initial check reads back.
                user.setBluetooth(isChecked
                        ? CommonConstant.BLUETOOTH_PRINT_OPEN : CommonConstant.BLUETOOTH_PRINT_CLOSE);
                KApplication.getInstance().getDbHelper().updateUserSettings(user);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the three rows registered in onCreateView reach here.
        switch (v.getId()) {
            case R.id.settings_ticket_title:
                startActivity(new Intent(getActivity(), TicketTitleActivity.class));
                break;
            case R.id.settings_reset_password:
                startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
                break;
            case R.id.settings_logout:
                // Server logout; when it fails the dialog offers the forced local logout.
                CommonDialogs.onBackPressed(getActivity());
                // CommonDialogs handles the logout flow with the host activity as context.
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CodePayActivity, or this cast throws.
        super.onAttach(activity);
        ((CodePayActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-announces the section only when the fragment is shown again.
        if (!hidden) {
            ((CodePayActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }
}
