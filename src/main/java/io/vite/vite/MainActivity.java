package io.vite.vite;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;

import io.vite.floatingactionbutton.FloatingActionButton;
import io.vite.floatingactionbutton.FloatingActionsMenu;

/**
 * Main activity of the app
 */
public class MainActivity extends ActionBarActivity
        implements MainCommunicator {

    /**
     * Preference file containing login information
     * {@code io.vite.vite.login_info} is the name of the
     * file containing our login information
     */
    static final String PREFERENCE_FILE_KEY =
            "io.vite.vite.login_info";

    /**
     * {@code android_login_token} is the key that corresponds
     * to the value of our login token
     */
    static final String ANDROID_LOGIN_TOKEN =
            "android_login_token";

    /**
     * One-based drawer section (1 is Dashboard, 2 is My RSVPs). It stays 0 until a drawer item is
     * picked and is passed to each WebFragment.
     */
    private int mCurrSectionNumber;
    private String mTitle;
    private String mUrl;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    // Floating action buttons
    private FloatingActionButton addChatButton;
    private FloatingActionButton addEventButton;
    private FloatingActionsMenu mFabMenu;
    private boolean mFabVisible;

    private View mBackgroundView;
    private int mBackgroundViewVisibility;

    // Webfragment
    private WebFragment mWebFragment;

    /**
     * {@inheritDoc}
     *
     * Sets up our action bar with our navigation drawer and floating action menu
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_main );

        // Check if we have some bundle we can restore from
        // This will occur when switching orientation of the phone
        if ( savedInstanceState != null )
        {
            // These keys must match the ones written in onSaveInstanceState. mUrl is not saved, so
            // it stays null until a page is opened again.
            mTitle                     = savedInstanceState.getString( "mTitle" );
            mCurrSectionNumber         = savedInstanceState.getInt( "mCurrSectionNumber" );
            mFabVisible                = savedInstanceState.getBoolean( "mFabVisible" );
            mBackgroundViewVisibility  = savedInstanceState.getInt( "mBackgroundViewVisibility" );
        }
        else
        {
            // First launch: the menu shows and the dimming overlay starts hidden.
            mFabVisible = true;
            mBackgroundViewVisibility = View.GONE;
            // mTitle starts as the activity title until a page sets its own.
            mTitle = ( String ) getTitle();
        }

        // initFabButton must run before the hide below, because hideFloatingActionButton only
        // touches the menu once mFabMenu is set.
        initFabButton();
        initDrawer();

        // Re-applies a hidden menu after rotation. The view itself comes back visible from the
        // layout.
        if ( !mFabVisible )
        {
            hideFloatingActionButton();
        }

    }

    /**
     * Initializes the floating actions button on the main activity.
     */
    private void initFabButton()
    {
        Log.d( "MainActivity" , "initFabButton()" );
        mFabMenu     = ( FloatingActionsMenu ) findViewById( R.id.fab );
        addChatButton  = ( FloatingActionButton ) findViewById( R.id.add_chat );
        addEventButton = ( FloatingActionButton ) findViewById( R.id.add_event );

        // View used to darken everything behind the the fab_button menu when expanded
        mBackgroundView = findViewById( R.id.hide );
        // Restores the dimmed overlay if the menu was expanded before rotation.
        mBackgroundView.setVisibility( mBackgroundViewVisibility );

        // Animate and hide background when Fab menu is expanded
        mFabMenu.getAddButton().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Animate the alpha change
                float fromAlpha   = 1.0f;
                float toAlpha     = 0.0f;
                int   visibility  = View.GONE;
                // This toggles the overlay. From GONE it fades in and becomes VISIBLE; otherwise
                // it fades out and becomes GONE.
                if ( mBackgroundView.getVisibility() == View.GONE )
                {
                    fromAlpha   = 0.0f;
                    toAlpha     = 1.0f;
                    visibility  = View.VISIBLE;
                }
                Animation animation = new AlphaAnimation( fromAlpha , toAlpha );
                // The fade lasts 100 ms. The menu only expands or collapses after that.
                animation.setDuration( 100 );
                mBackgroundView.startAnimation( animation );
                // The visibility is set at once. The alpha animation still plays over it, so the
                // on-screen state matches the end of the fade.
                mBackgroundView.setVisibility( visibility );

                // Toggle the menu once the animation has finished
                animation.setAnimationListener( new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart( Animation animation ) { }
                    @Override
                    public void onAnimationEnd( Animation animation )
                    {
                        mFabMenu.toggle();
                    }
                    @Override
                    public void onAnimationRepeat( Animation animation ) { }

                } );
            }
        } );

        // Close floating action menu when the background is pressed
        mBackgroundView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                closeFloatingActionButtons();
            }
        } );

        // Let the add chat Fab button go to the twitter event chat page
        addChatButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Both fields must be set before openUrl. It reads mUrl for the fragment and
                // mTitle for the action bar.
                mTitle = getString( R.string.fab_twitter_chat );
                mUrl   = getString( R.string.url_add_chat );
                openUrl();
            }
        } );

        addEventButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                mTitle = getString( R.string.fab_event );
                mUrl   = getString( R.string.url_add_event );
                openUrl();
            }
        } );
    }

    /**
     * Initialize the drawer and other action bars/menus.
     */
    private void initDrawer()
    {
        Log.d( "MainActivity" , "initDrawer()" );
        // A transparent drawable keeps the action bar icon slot empty.
        getSupportActionBar().setIcon( new ColorDrawable( Color.TRANSPARENT ) );
        mNavigationDrawerFragment = ( NavigationDrawerFragment )
                getFragmentManager().findFragmentById( R.id.navigation_drawer );

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer ,
                ( DrawerLayout ) findViewById( R.id.drawer_layout )
        );
    }

    /**
     * Save our old instance values
     * @param outState bundle to save values too
     */
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        Log.d( "MainActivity" , "onSaveInstanceState()" );
        super.onSaveInstanceState( outState );
        outState.putString ( "mTitle" , mTitle                                 );
        outState.putInt    ( "mCurrSectionNumber" , mCurrSectionNumber         );
        outState.putBoolean( "mFabVisible" , mFabVisible                       );
        // Saves the view's real visibility rather than the field, which is only read in onCreate.
        outState.putInt    ( "mBackgroundViewVisibility" , mBackgroundView.getVisibility() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_main , menu );
        // The title is reapplied each time the options menu is built.
        restoreActionBar();

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Returning true marks the item as consumed. Unknown ids go to the superclass.
        boolean returnValue = true;

        // Handle item selection
        int id = item.getItemId();
        switch ( id )
        {

            case R.id.action_search:
            {
                openSearch();
                break;
            }

            case R.id.action_user_info:
            {
                mTitle = getString( R.string.action_user_profile );
                mUrl   = getString( R.string.url_profile );
                openUrl();
                break;
            }

            case R.id.action_password:
            {
                mTitle = getString( R.string.action_update_password );
                mUrl   = getString( R.string.url_password );
                openUrl();
                break;
            }

            case R.id.action_logout:
            {
                handleLogout();
                break;
            }

            default:
                returnValue = super.onOptionsItemSelected( item );
        }

        return returnValue;
    }

    /**
     * Override the on key down to handle going back to the previous webpage.
     * On back, prioritizes the drawer, floating action menu, then the webpage.
     *
     * @param keyCode The value in event.getKeyCode()
     * @param event   Description of the key event
     * @return True if the key was handled.
     */
    @Override
    public boolean onKeyDown( int keyCode , KeyEvent event )
    {

        boolean result = true;

        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Back is handled in a fixed order: close the drawer, then collapse the menu, then go
            // back in the web history, then pop a fragment, and only then use the default
            // behaviour.
            if ( mNavigationDrawerFragment.isDrawerOpen( Gravity.START ) )
            {
                mNavigationDrawerFragment.closeDrawers();
            }
            else if ( ( mFabMenu != null ) && ( mFabMenu.isExpanded() ) )
            {
                closeFloatingActionButtons();
            }
            else
            {
                // The WebView lives in WebFragment's layout. It is null when no page has been
                // opened.
                WebView myWebView = ( WebView ) findViewById( R.id.webView );

                if ( ( myWebView != null ) && ( myWebView.canGoBack() ) )
                {
                    myWebView.goBack();
                }
                else if ( getFragmentManager().getBackStackEntryCount() > 1 )
                {
                    getFragmentManager().popBackStackImmediate();
                    // The action bar shows the title of the page now on top.
                    mTitle = getFragmentManager().getBackStackEntryAt(
                            getFragmentManager().getBackStackEntryCount() - 1 ).getName();
                    restoreActionBar();
                }
                else
                {
                    result = super.onKeyDown( keyCode , event );
                }
            }
        }
        else
        {
            result = super.onKeyDown( keyCode , event );
        }

        return result;
    }

    @Override
    public void onNavigationDrawerItemSelected( int position )
    {
        // Sets the section number. The position variable starts at 0,
        // so we need to add one. (First must be 1)
        mCurrSectionNumber = position + 1;

        // Only positions of 0 or more reach the switch.
        if ( mCurrSectionNumber > 0 )
        {
            // Get login token
            String android_login_token = getSharedPreferences( PREFERENCE_FILE_KEY ,
                    Context.MODE_PRIVATE ).getString( ANDROID_LOGIN_TOKEN , null );

            switch ( mCurrSectionNumber )
            {
                case 1: // Dashboard
                {
                    mTitle = getString( R.string.drawer_dashboard );
                    // Only the dashboard URL carries the token, appended directly to the end of
                    // url_dashboard.
                    mUrl   = getString( R.string.url_dashboard ) + android_login_token;
                    openUrl();
                    break;
                }

                case 2: // My RSVPs
                {
                    mTitle = getString( R.string.drawer_my_rsvps );
                    mUrl   = getString( R.string.url_my_rsvps );
                    openUrl();
                    break;
                }

                // Sections above 2 open nothing and keep the current page.
                default:
                    break;
            }
        }
    }

    @Override
    public void onDrawerClosed()
    {
        showFloatingActionButton();
    }

    @Override
    public void onDrawerOpened()
    {
        hideFloatingActionButton();
    }

    @Override
    public ActionBar getActivityActionBar()
    {
        return getSupportActionBar();
    }

    @Override
    public void onDrawerOpenedFirstTime()
    {
        hideFloatingActionButton();
    }

    public void showFloatingActionButton()
    {
        if ( mFabMenu != null )
        {
            mFabMenu.setVisibility( View.VISIBLE );
        }
        // The flag is updated even when the menu is not yet found, so the saved state still
        // follows the request.
        mFabVisible = true;

    }

    public void hideFloatingActionButton()
    {
        if ( mFabMenu != null )
        {
            // The menu is collapsed before hiding so its overlay does not stay up with no menu
            // visible.
            closeFloatingActionButtons();
            mFabMenu.setVisibility( View.GONE );
        }
        mFabVisible = false;
    }

    public void closeFloatingActionButtons()
    {
        // This does nothing when the menu is already collapsed.
        if ( ( mFabMenu != null ) && ( mFabMenu.isExpanded() ) )
        {
            // Animate the alpha going to 0.0.
            // When done, then collapse.
            float fromAlpha = 1.0f;
            float toAlpha = 0.0f;
            int visibility = View.GONE;
            // While expanded, the overlay is normally VISIBLE and this fades it out. The GONE
            // branch mirrors the add-button handler.
            if ( mBackgroundView.getVisibility() == View.GONE )
            {
                fromAlpha = 0.0f;
                toAlpha = 1.0f;
                visibility = View.VISIBLE;
            }
            Animation animation = new AlphaAnimation( fromAlpha , toAlpha );
            animation.setDuration( 100 );
            mBackgroundView.startAnimation( animation );
            mBackgroundView.setVisibility( visibility );

            animation.setAnimationListener( new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart( Animation animation ) { }
                @Override
                public void onAnimationEnd( Animation animation )
                {
                    mFabMenu.toggle();
                }
                @Override
                public void onAnimationRepeat( Animation animation ) { }

            } );
        }

    }

    public void openSearch()
    {
        mTitle = getString( R.string.action_search );
        mUrl   = getString( R.string.url_search );
        openUrl();
    }

    public void openUrl()
    {
        mWebFragment = WebFragment.newInstance( mUrl , mCurrSectionNumber );
        FragmentManager fragmentManager = getFragmentManager();
        // Every page opened adds one back-stack entry named with its title, so back returns to
        // the previous page and its title.
        fragmentManager.beginTransaction()
                .replace( R.id.container , mWebFragment )
                .addToBackStack( mTitle )
                .commit();

        // Close the floating action buttons which may be open before restoring the action bar.
        closeFloatingActionButtons();
        restoreActionBar();
    }

    /**
     * Handles the process of logging out by clearing our login
     * token from the sharedpreferences and going back to the login activity.
     */
    public void handleLogout()
    {
        SharedPreferences settings = getSharedPreferences( PREFERENCE_FILE_KEY ,
                Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();

        // Set login credentials to null
        editor.putString( ANDROID_LOGIN_TOKEN , null );
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        // Go back to the login activity and end this activity
        goToLoginActivity();
        // Finishing this activity keeps back from returning here after logout.
        finish();
    }

    /**
     * Goes to the login activity
     */
    public void goToLoginActivity()
    {
        Intent goToLoginActivity = new Intent( this , LoginActivity.class );
        // The boolean extra tells LoginActivity that it was opened by a logout.
        goToLoginActivity.putExtra( getString( R.string.logout_flag ) , true );
        startActivity( goToLoginActivity );
    }

    public void restoreActionBar()
    {
        Log.d( "MainActivity" , "restoreActionBar()" );
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );
        actionBar.setDisplayShowTitleEnabled( true );
        actionBar.setTitle( mTitle );
    }
}
