package io.vite.vite;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Fragment that lists the sections of the app in the navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment
{

    /**
     * Set once the drawer has opened by itself on the first run of the app.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private MainCommunicator comm;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
        comm = ( MainCommunicator ) activity;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Lets the drawer toggle handle the action bar's home button.
        setHasOptionsMenu( true );
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container ,
                              Bundle savedInstanceState )
    {
        ListView drawerListView = ( ListView ) inflater.inflate(
                R.layout.fragment_navigation_drawer , container , false );
        drawerListView.setAdapter( new ArrayAdapter<String>( getActivity() ,
                android.R.layout.simple_list_item_activated_1 ,
                new String[]{ getString( R.string.drawer_dashboard ) ,
                              getString( R.string.drawer_my_rsvps ) } ) );
        drawerListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent , View view , int position , long id )
            {
                mDrawerLayout.closeDrawer( mFragmentContainerView );
                comm.onNavigationDrawerItemSelected( position );
            }
        } );
        return drawerListView;
    }

    /**
     * Sets up the drawer and its toggle in the action bar. Opens the drawer on the first run.
     *
     * @param fragmentId   The id of this fragment in the activity's layout
     * @param drawerLayout The DrawerLayout holding this fragment
     */
    public void setUp( int fragmentId , DrawerLayout drawerLayout )
    {
        Log.d( "NavigationDrawerFragment" , "setUp()" );
        mFragmentContainerView = getActivity().findViewById( fragmentId );
        mDrawerLayout          = drawerLayout;

        ActionBar actionBar = comm.getActivityActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setHomeButtonEnabled( true );

        mDrawerToggle = new ActionBarDrawerToggle( getActivity() , mDrawerLayout ,
                R.string.navigation_drawer_open , R.string.navigation_drawer_close )
        {
            @Override
            public void onDrawerOpened( View drawerView )
            {
                super.onDrawerOpened( drawerView );
                comm.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed( View drawerView )
            {
                super.onDrawerClosed( drawerView );
                comm.onDrawerClosed();
            }
        };
        mDrawerLayout.addDrawerListener( mDrawerToggle );

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getActivity() );
        if ( !sp.getBoolean( PREF_USER_LEARNED_DRAWER , false ) )
        {
            sp.edit().putBoolean( PREF_USER_LEARNED_DRAWER , true ).apply();
            mDrawerLayout.openDrawer( mFragmentContainerView );
            comm.onDrawerOpenedFirstTime();
        }
        mDrawerToggle.syncState();
    }

    /**
     * @param gravity The edge of the drawer, such as Gravity.START
     * @return True if that drawer is open
     */
    public boolean isDrawerOpen( int gravity )
    {
        return mDrawerLayout.isDrawerOpen( gravity );
    }

    /**
     * Closes the open drawer.
     */
    public void closeDrawers()
    {
        mDrawerLayout.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        return mDrawerToggle.onOptionsItemSelected( item ) || super.onOptionsItemSelected( item );
    }
}
