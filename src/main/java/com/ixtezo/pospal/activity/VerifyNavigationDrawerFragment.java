package com.ixtezo.pospal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtezo.pospal.R;

/**
 * The navigation drawer of VerifyActivity and CodePayActivity: a list of the host's section titles
 * in the DrawerLayout that holds this fragment. A tap reports the position to the host and closes
 * the drawer; the first item is selected when the host starts.
 */
public class VerifyNavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
                // The section's fragment attaches, setting the host's title, before the menu is
                // rebuilt, which calls the host's restoreActionBar.
                getFragmentManager().executePendingTransactions();
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // VerifyActivity has the two voucher sections, CodePayActivity the four pay sections.
        String[] titles;
        if (getActivity() instanceof VerifyActivity) {
            titles = new String[]{getString(R.string.pay_title_section5), getString(R.string.pay_title_section6)};
        } else {
            titles = new String[]{getString(R.string.pay_title_section1), getString(R.string.pay_title_section2),
                    getString(R.string.pay_title_section3), getString(R.string.pay_title_section4)};
        }
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1, titles));
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This fragment's view is a direct child of the host's DrawerLayout.
        mDrawerLayout = (DrawerLayout) getView().getParent();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        selectItem(0);
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(getView());
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(getView());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
