package io.vite.vite;

import android.support.v7.app.ActionBar;

/**
 * Interface to handle communication between the
 * MainActivity and its fragment(s).
 */
public interface MainCommunicator
{
    /**
     * Called by the drawer with a zero-based position. MainActivity adds one to get the section
     * number.
     */
    public void onNavigationDrawerItemSelected( int position );
    public void onDrawerClosed();
    public void onDrawerOpened();
    public void onDrawerOpenedFirstTime();
    public ActionBar getActivityActionBar();
}
