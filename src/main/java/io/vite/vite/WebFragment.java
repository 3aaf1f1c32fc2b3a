package io.vite.vite;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Fragment that shows a web page in a WebView.
 */
public class WebFragment extends Fragment
{

    /**
     * Argument keys for the section number and the web url.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_WEB_URL = "web_url";
    /**
     * Null until onCreateView runs. Package access.
     */
    WebView mWebView;
    private int mSectionNumber;
    private String mWebUrl;
    private MainCommunicator comm;

    /**
     * Used to return a new instance of our fragment,
     * on creation of this instance, it will have
     * the correct arguments set up
     *
     * @param webUrl        The web url that this fragment will show
     * @param sectionNumber The section number
     * @return A new fragment instance containing the parameters
     */
    public static WebFragment newInstance( String webUrl , int sectionNumber )
    {
        // Values travel in the arguments bundle, which the framework keeps when it recreates the
        // fragment.
        WebFragment fragment = new WebFragment();

        // Set up the arguments to this fragment
        Bundle args = new Bundle();
        args.putString( ARG_WEB_URL , webUrl );
        args.putInt( ARG_SECTION_NUMBER , sectionNumber );
        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public void onAttach( Activity activity )
    {
        Log.e( "WebFragment" , "onAttach()" );
        super.onAttach( activity );

        try
        {
            // Fails at attach time if the host does not implement MainCommunicator.
            comm = ( MainCommunicator ) activity;
        }
        catch ( ClassCastException err )
        {
            throw new ClassCastException( "Activity must implement MainCommunicator." );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.e( "WebFragment" , "onCreate()" );
        super.onCreate( savedInstanceState );

        if ( getArguments() != null )
        {
            mSectionNumber = getArguments().getInt( ARG_SECTION_NUMBER );
            mWebUrl        = getArguments().getString( ARG_WEB_URL );
        }

        // Saved state is read after the arguments, so it wins when both are present.
        if ( savedInstanceState != null )
        {
            mSectionNumber = savedInstanceState.getInt( "mSectionNumber" );
            mWebUrl        = savedInstanceState.getString( "mWebUrl" );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container ,
                              Bundle savedInstanceState )
    {

        Log.e( "WebFragment" , "onCreateView()" );

        // Passing false means the container, not the inflater, attaches the view.
        View rootView = inflater.inflate( R.layout.fragment_web , container , false );

        mWebView      = ( WebView ) rootView.findViewById( R.id.webView );

        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        Log.e( "WebFragment" , "onActivityCreated()" );

        super.onActivityCreated( savedInstanceState );

        if ( mWebView != null )
        {

            // Enables javascript in the webpage
            mWebView.getSettings().setJavaScriptEnabled( true );

            // Keep links to our own site in the WebView, open other links elsewhere
            mWebView.setWebViewClient( new MyWebViewClient() );
            // Adds its own "?" query, so the URL is expected to have none. For example,
            // ".../rsvps" becomes ".../rsvps?view=android".
            mWebView.loadUrl( mWebUrl + "?view=android" );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        Log.e( "WebFragment" , "onSaveInstanceState()" );
        super.onSaveInstanceState( outState );
        outState.putInt    ( "mSectionNumber" , mSectionNumber );
        outState.putString ( "mWebUrl" , mWebUrl               );
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Releases the activity reference once detached.
        comm = null;
    }

    /**
     * Private inner class that will handle the webview's
     * overriding url loading.
     */
    private class MyWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading( WebView view , String url )
        {
            // Exact host match against raw_url. Subdomains and URLs with no host, such as mailto,
            // go to another app.
            if ( getString( R.string.raw_url ).equals( Uri.parse( url ).getHost() ) )
            {
                // This is my web site, so do not override; let my WebView load the page
                return false;
            }

            // Otherwise, the link is not for a page on my site, so launch another Activity
            // that handles URLs; a link that no installed app handles is dropped
            Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse( url ) );
            try
            {
                startActivity( intent );
            }
            catch ( ActivityNotFoundException e )
            {
                // No app opens this link, so the user stays on the page.
            }

            // Returning true stops this WebView from loading the URL itself.
            return true;
        }

        private String removeHttp( String url )
        {
            return url.replace( "http://" , "" );
        }
    }
}
