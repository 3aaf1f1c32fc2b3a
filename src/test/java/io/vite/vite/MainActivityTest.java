/*
 * Exercises MainActivity under Robolectric: the navigation drawer, the floating action menu with
 * its overlay, the options menu, the back key, recreation and link handling in the WebView. Pages
 * are checked by the WebView shadow's last loaded URL and by the action bar title. Because the
 * drawer opens by itself only on the first start in an application, tests build either a
 * first-start activity or, through laterStart, one whose drawer stays closed; settle runs
 * animations between actions so visibility checks see their end state.
 */
package io.vite.vite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.vite.floatingactionbutton.FloatingActionsMenu;

/**
 * Robolectric tests of MainActivity as the app builds it.
 */
@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{

    /**
     * Runs the drawer's and the overlay's animations to their end, drawing frame by frame.
     */
    static void settle( Activity activity )
    {
        // Ten rounds of 100 ms give one second of looper time; the draw after each round lets
        // views that advance while drawing, such as DrawerLayout settling its drawer in
        // computeScroll, move on, so the bitmap only needs to exist.
        Canvas canvas = new Canvas( Bitmap.createBitmap( 10 , 10 , Bitmap.Config.ARGB_8888 ) );
        for ( int i = 0; i < 10; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
            activity.getWindow().getDecorView().draw( canvas );
        }
    }

    private static MainActivity laterStart()
    {
        // This first build is the first start, which opens the drawer and sets the learned flag in
        // the default preferences in NavigationDrawerFragment.setUp; the second, returned activity
        // therefore starts with the drawer closed.
        Robolectric.buildActivity( MainActivity.class ).setup();
        return Robolectric.buildActivity( MainActivity.class ).setup().get();
    }

    private static WebView webView( Activity activity )
    {
        return ( WebView ) activity.findViewById( R.id.webView );
    }

    private static void assertPage( MainActivity activity , String url , String title )
    {
        assertEquals( url + "?view=android" , shadowOf( webView( activity ) ).getLastLoadedUrl() );
        assertEquals( title , activity.getSupportActionBar().getTitle() );
    }

    private static NavigationDrawerFragment drawer( Activity activity )
    {
        // The fragment is a framework Fragment, so it is found through getFragmentManager rather
        // than the support manager.
        return ( NavigationDrawerFragment )
                activity.getFragmentManager().findFragmentById( R.id.navigation_drawer );
    }

    @Test
    public void drawerOpensOnFirstStartAndOpensItsSections()
    {
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // The token is saved after setup, so the dashboard URL below shows it is read when the
        // section opens, not at start.
        activity.getSharedPreferences( MainActivity.PREFERENCE_FILE_KEY , Context.MODE_PRIVATE )
                .edit().putString( MainActivity.ANDROID_LOGIN_TOKEN , "t0k" ).apply();
        View fab = activity.findViewById( R.id.fab );
        assertTrue( drawer( activity ).isDrawerOpen( Gravity.START ) );
        // On the first start the drawer opens by itself and the action menu is hidden while it is
        // open.
        assertEquals( View.GONE , fab.getVisibility() );

        ListView list = ( ListView ) drawer( activity ).getView();
        // onItemClick closes the drawer and passes position 0 to onNavigationDrawerItemSelected,
        // which opens the dashboard with the saved token in its path.
        list.performItemClick( list.getChildAt( 0 ) , 0 , 0 );
        settle( activity );
        assertFalse( drawer( activity ).isDrawerOpen( Gravity.START ) );
        assertEquals( View.VISIBLE , fab.getVisibility() );
        assertPage( activity , "http://vite.io/dashboard/t0k" , "Dashboard" );

        list.performItemClick( list.getChildAt( 1 ) , 1 , 1 );
        settle( activity );
        assertPage( activity , "http://vite.io/rsvps" , "My RSVPs" );

        activity = laterStart();
        assertFalse( drawer( activity ).isDrawerOpen( Gravity.START ) );
        // The home button reaches the drawer toggle through the fragment's onOptionsItemSelected,
        // which setHasOptionsMenu enables.
        shadowOf( activity ).clickMenuItem( android.R.id.home );
        settle( activity );
        assertTrue( drawer( activity ).isDrawerOpen( Gravity.START ) );
        assertEquals( View.GONE , activity.findViewById( R.id.fab ).getVisibility() );
    }

    @Test
    public void actionMenuExpandsWithOverlayAndOpensChatAndEvent()
    {
        MainActivity activity = laterStart();
        FloatingActionsMenu fab = ( FloatingActionsMenu ) activity.findViewById( R.id.fab );
        View overlay = activity.findViewById( R.id.hide );
        fab.getAddButton().performClick();
        settle( activity );
        assertTrue( fab.isExpanded() );
        assertEquals( View.VISIBLE , overlay.getVisibility() );

        // The overlay takes the click, so tapping outside the menu collapses it.
        overlay.performClick();
        settle( activity );
        assertFalse( fab.isExpanded() );
        assertEquals( View.GONE , overlay.getVisibility() );

        activity.findViewById( R.id.add_chat ).performClick();
        settle( activity );
        assertPage( activity , "http://vite.io/chats/new" , "Chat" );
        activity.findViewById( R.id.add_event ).performClick();
        settle( activity );
        assertPage( activity , "http://vite.io/events/new" , "Event" );
    }

    @Test
    public void optionsMenuOpensSearchProfileAndPassword()
    {
        MainActivity activity = laterStart();
        shadowOf( activity ).clickMenuItem( R.id.action_search );
        settle( activity );
        assertPage( activity , "http://vite.io/search" , "Search" );
        shadowOf( activity ).clickMenuItem( R.id.action_user_info );
        settle( activity );
        assertPage( activity , "http://vite.io/profile" , "Profile" );
        shadowOf( activity ).clickMenuItem( R.id.action_password );
        settle( activity );
        assertPage( activity , "http://vite.io/password" , "Password" );
    }

    @Test
    public void backClosesDrawerThenMenuThenWebHistoryThenPageThenLeaves()
    {
        KeyEvent back = new KeyEvent( KeyEvent.ACTION_DOWN , KeyEvent.KEYCODE_BACK );
        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // A first-start activity has its drawer open, so the first back closes it.
        activity.onKeyDown( KeyEvent.KEYCODE_BACK , back );
        settle( activity );
        assertFalse( drawer( activity ).isDrawerOpen( Gravity.START ) );

        FloatingActionsMenu fab = ( FloatingActionsMenu ) activity.findViewById( R.id.fab );
        fab.getAddButton().performClick();
        settle( activity );
        // With the drawer closed, back collapses an expanded action menu before anything else.
        activity.onKeyDown( KeyEvent.KEYCODE_BACK , back );
        settle( activity );
        assertFalse( fab.isExpanded() );

        // Press and release are dispatched together because the platform's default back handling
        // acts on the release.
        activity.dispatchKeyEvent( back );
        activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP , KeyEvent.KEYCODE_BACK ) );
        assertTrue( activity.isFinishing() );

        activity = laterStart();
        activity.openSearch();
        settle( activity );
        activity.findViewById( R.id.add_chat ).performClick();
        settle( activity );
        // While the WebView reports history, back calls goBack on it instead of changing the page.
        shadowOf( webView( activity ) ).setCanGoBack( true );
        activity.onKeyDown( KeyEvent.KEYCODE_BACK , back );
        assertEquals( 1 , shadowOf( webView( activity ) ).getGoBackInvocations() );
        shadowOf( webView( activity ) ).setCanGoBack( false );

        // Without web history, back returns to the page shown before the chat page.
        activity.onKeyDown( KeyEvent.KEYCODE_BACK , back );
        settle( activity );
        assertEquals( "http://vite.io/search?view=android" ,
                shadowOf( webView( activity ) ).getLastLoadedUrl() );
    }

    @Test
    public void rotationKeepsTitleMenuOverlayAndPage()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
        // recreate runs the full save, destroy and rebuild cycle, as on rotation; the drawer
        // opened by the first start must keep the action menu hidden afterwards.
        controller.recreate();
        assertEquals( View.GONE , controller.get().findViewById( R.id.fab ).getVisibility() );

        controller = Robolectric.buildActivity( MainActivity.class ).setup();
        controller.get().findViewById( R.id.add_chat ).performClick();
        settle( controller.get() );
        ( ( FloatingActionsMenu ) controller.get().findViewById( R.id.fab ) ).getAddButton().performClick();
        settle( controller.get() );
        // This controller is a later start, so its drawer is closed and only the chat page, its
        // title and the overlay of the expanded menu are carried over.
        controller.recreate();
        settle( controller.get() );
        assertPage( controller.get() , "http://vite.io/chats/new" , "Chat" );
        assertEquals( View.VISIBLE , controller.get().findViewById( R.id.hide ).getVisibility() );
    }

    @Test
    public void linksToTheSiteStayAndOthersOpenAnotherApp()
    {
        MainActivity activity = laterStart();
        activity.openSearch();
        settle( activity );
        WebView webView = webView( activity );
        // Links on vite.io return false, so the WebView loads them itself.
        assertFalse( shadowOf( webView ).getWebViewClient()
                .shouldOverrideUrlLoading( webView , "http://vite.io/events/7" ) );
        // Other links return true and are sent out as an ACTION_VIEW intent with the link as its
        // data.
        assertTrue( shadowOf( webView ).getWebViewClient()
                .shouldOverrideUrlLoading( webView , "http://example.com/a" ) );
        Intent intent = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW , intent.getAction() );
        assertEquals( Uri.parse( "http://example.com/a" ) , intent.getData() );

        // A link that no installed app can open is dropped rather than crashing the app.
        shadowOf( activity.getApplication() ).checkActivities( true );
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so this returning true shows the client handles that failure.
        assertTrue( shadowOf( webView ).getWebViewClient()
                .shouldOverrideUrlLoading( webView , "nosuchscheme:x" ) );
    }
}
