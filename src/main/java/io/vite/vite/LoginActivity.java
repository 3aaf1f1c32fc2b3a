package io.vite.vite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Launcher activity: logs the user in to the site and keeps the login token.
 */
public class LoginActivity extends ActionBarActivity
{

    private EditText mEmailView;
    private EditText mPasswordView;

    /**
     * {@inheritDoc}
     *
     * Goes straight to the main activity when a login token is saved, else shows the form
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Opened by a logout: end the web session of the pages that the WebView showed
        if ( getIntent().getBooleanExtra( getString( R.string.logout_flag ) , false ) )
        {
            CookieManager.getInstance().removeAllCookies( null );
        }

        if ( getSharedPreferences( MainActivity.PREFERENCE_FILE_KEY , Context.MODE_PRIVATE )
                .getString( MainActivity.ANDROID_LOGIN_TOKEN , null ) != null )
        {
            goToMainActivity();
            return;
        }

        setContentView( R.layout.activity_login );
        mEmailView    = ( EditText ) findViewById( R.id.email );
        mPasswordView = ( EditText ) findViewById( R.id.password );

        findViewById( R.id.login_button ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                attemptLogin();
            }
        } );
    }

    /**
     * Checks that both fields are filled, then sends them to the site.
     */
    private void attemptLogin()
    {
        Log.d( "LoginActivity" , "attemptLogin()" );
        String email    = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        if ( email.isEmpty() )
        {
            mEmailView.setError( getString( R.string.error_field_required ) );
        }
        else if ( password.isEmpty() )
        {
            mPasswordView.setError( getString( R.string.error_field_required ) );
        }
        else
        {
            new LoginTask().execute( getString( R.string.url_login ) , email , password );
        }
    }

    /**
     * Goes to the main activity and ends this one
     */
    private void goToMainActivity()
    {
        startActivity( new Intent( this , MainActivity.class ) );
        finish();
    }

    /**
     * Posts the email and password to the site off the main thread. The token that the site
     * answers with is saved, or null on any failure.
     */
    private class LoginTask extends AsyncTask<String , Void , String>
    {

        @Override
        protected String doInBackground( String... params )
        {
            try
            {
                HttpURLConnection connection =
                        ( HttpURLConnection ) new URL( params[ 0 ] ).openConnection();
                connection.setRequestMethod( "POST" );
                connection.setDoOutput( true );
                connection.setRequestProperty( "Content-Type" ,
                        "application/x-www-form-urlencoded" );

                OutputStream out = connection.getOutputStream();
                out.write( ( "email=" + URLEncoder.encode( params[ 1 ] , "UTF-8" )
                        + "&password=" + URLEncoder.encode( params[ 2 ] , "UTF-8" ) )
                        .getBytes( "UTF-8" ) );
                out.close();

                if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                {
                    return null;
                }
                BufferedReader in = new BufferedReader(
                        new InputStreamReader( connection.getInputStream() , "UTF-8" ) );
                String token = in.readLine();
                in.close();
                return token;
            }
            catch ( IOException err )
            {
                Log.d( "LoginActivity" , "doInBackground() " + err );
                return null;
            }
        }

        @Override
        protected void onPostExecute( String token )
        {
            if ( token == null )
            {
                Toast.makeText( LoginActivity.this , R.string.error_login , Toast.LENGTH_LONG )
                        .show();
            }
            else
            {
                getSharedPreferences( MainActivity.PREFERENCE_FILE_KEY , Context.MODE_PRIVATE )
                        .edit().putString( MainActivity.ANDROID_LOGIN_TOKEN , token ).apply();
                goToMainActivity();
            }
        }
    }
}
