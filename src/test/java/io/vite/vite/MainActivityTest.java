package io.vite.vite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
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
    private static void settle( Activity activity )
    {
        Canvas canvas = new Canvas( Bitmap.createBitmap( 10 , 10 , Bitmap.Config.ARGB_8888 ) );
        for ( int i = 0; i < 10; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
            activity.getWindow().getDecorView().draw( canvas );
        }
    }

    @Test
    public void firstStartOpensTheDrawerAndPickingDashboardLoadsIt()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
        MainActivity activity = controller.get();
        NavigationDrawerFragment drawer = ( NavigationDrawerFragment )
                activity.getFragmentManager().findFragmentById( R.id.navigation_drawer );
        FloatingActionsMenu fab = ( FloatingActionsMenu ) activity.findViewById( R.id.fab );
        assertTrue( drawer.isDrawerOpen( Gravity.START ) );
        assertEquals( View.GONE , fab.getVisibility() );

        ListView list = ( ListView ) drawer.getView();
        list.performItemClick( list.getChildAt( 0 ) , 0 , 0 );
        settle( activity );
        assertFalse( drawer.isDrawerOpen( Gravity.START ) );
        assertEquals( View.VISIBLE , fab.getVisibility() );
        WebView webView = ( WebView ) activity.findViewById( R.id.webView );
        assertEquals( "http://vite.io/dashboard/null?view=android" , shadowOf( webView ).getLastLoadedUrl() );

        fab.getAddButton().performClick();
        settle( activity );
        assertTrue( fab.isExpanded() );
        assertEquals( View.VISIBLE , activity.findViewById( R.id.hide ).getVisibility() );
    }
}
