/*
 * Drives LoginActivity under Robolectric against a LoginServer on a free loopback port that knows
 * one account. Each test first points the JVM's HTTP proxy at that server and makes AsyncTask work
 * run inline, so a click followed by idling the main looper finishes a whole login. Robolectric
 * gives each test a fresh application, so no token is saved when a test begins.
 */
package io.vite.vite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import io.vite.site.LoginServer;

/**
 * Robolectric tests of logging in, against the site's stand-in, and of logging out.
 */
@RunWith( RobolectricTestRunner.class )
public class LoginActivityTest
{

    private HttpServer mSite;

    @Before
    public void startSite() throws IOException
    {
        // Port 0 takes any free port; the real one is read back from the server's address.
        mSite = LoginServer.start( 0 , Collections.singletonMap( "ann@vite.io" , "secret" ) );
        System.setProperty( "http.proxyHost" , "127.0.0.1" );
        // With these set, HttpURLConnection sends plain-http requests, whatever host they name, to
        // the local server.
        System.setProperty( "http.proxyPort" , String.valueOf( mSite.getAddress().getPort() ) );
        // doInBackground then runs on the calling thread inside execute, leaving only
        // onPostExecute queued on the main looper.
        ShadowPausedAsyncTask.overrideExecutor( new Executor()
        {
            @Override
            public void execute( Runnable task )
            {
                task.run();
            }
        } );
    }

    @After
    public void stopSite()
    {
        mSite.stop( 0 );
    }

    /**
     * Needs no saved token, since otherwise onCreate goes to MainActivity before the form is set
     * up.
     */
    private static LoginActivity logIn( String email , String password )
    {
        LoginActivity activity = Robolectric.buildActivity( LoginActivity.class ).setup().get();
        ( ( EditText ) activity.findViewById( R.id.email ) ).setText( email );
        ( ( EditText ) activity.findViewById( R.id.password ) ).setText( password );
        activity.findViewById( R.id.login_button ).performClick();
        // Runs the queued onPostExecute, which shows the toast or saves the token and starts
        // MainActivity.
        shadowOf( Looper.getMainLooper() ).idle();
        return activity;
    }

    private static SharedPreferences loginInfo()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                MainActivity.PREFERENCE_FILE_KEY , Context.MODE_PRIVATE );
    }

    private static void assertStartedMain( Activity activity )
    {
        assertEquals( MainActivity.class.getName() ,
                shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void rightLoginSavesTokenAndStartsMain()
    {
        LoginActivity activity = logIn( "ann@vite.io" , "secret" );
        assertNotNull( loginInfo().getString( MainActivity.ANDROID_LOGIN_TOKEN , null ) );
        assertStartedMain( activity );
    }

    @Test
    public void wrongOrEmptyOrUnreachableLoginStaysOnTheForm()
    {
        LoginActivity activity = logIn( "" , "secret" );
        assertNotNull( ( ( EditText ) activity.findViewById( R.id.email ) ).getError() );
        activity = logIn( "ann@vite.io" , "" );
        assertNotNull( ( ( EditText ) activity.findViewById( R.id.password ) ).getError() );
        // No toast yet: an empty field stops the attempt before any request is sent.
        assertEquals( 0 , ShadowToast.shownToastCount() );

        activity = logIn( "ann@vite.io" , "wrong" );
        // The server answers a wrong password with 401, which LoginTask turns into a null token
        // and this toast.
        assertEquals( "Log in failed" , ShadowToast.getTextOfLatestToast() );
        // With the server stopped the next connection throws an IOException, which also yields
        // null and the second toast.
        mSite.stop( 0 );
        logIn( "ann@vite.io" , "secret" );
        assertEquals( 2 , ShadowToast.shownToastCount() );
        assertNull( loginInfo().getString( MainActivity.ANDROID_LOGIN_TOKEN , null ) );
        // activity is still the one from the wrong-password attempt.
        assertFalse( activity.isFinishing() );
    }

    @Test
    public void savedTokenSkipsTheForm()
    {
        loginInfo().edit().putString( MainActivity.ANDROID_LOGIN_TOKEN , "t0k" ).apply();
        assertStartedMain( Robolectric.buildActivity( LoginActivity.class ).setup().get() );
    }

    @Test
    public void logoutClearsTokenCookiesAndGoesBackToLogin()
    {
        MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // Saved after setup, so the logout must remove a token that exists.
        loginInfo().edit().putString( MainActivity.ANDROID_LOGIN_TOKEN , "t0k" ).apply();
        CookieManager.getInstance().setCookie( "http://vite.io" , "session=1" );

        shadowOf( main ).clickMenuItem( R.id.action_logout );
        assertNull( loginInfo().getString( MainActivity.ANDROID_LOGIN_TOKEN , null ) );
        assertTrue( main.isFinishing() );
        Intent intent = shadowOf( main ).getNextStartedActivity();
        assertTrue( intent.getBooleanExtra( main.getString( R.string.logout_flag ) , false ) );

        // The flagged intent makes onCreate remove all cookies; with the token gone it then shows
        // the form.
        Robolectric.buildActivity( LoginActivity.class , intent ).setup();
        assertNull( CookieManager.getInstance().getCookie( "http://vite.io" ) );
    }
}
