/*
 * Stand-in for the site's login endpoint, which can't be had here. It runs on the JDK's
 * com.sun.net.httpserver on a loopback port; the app reaches it through the JVM's
 * http.proxyHost and http.proxyPort.
 */
package io.vite.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers a POST to /login with a right email and password with 200 and a new random token,
 * and anything else with 401.
 */
public class LoginServer
{

    /**
     * Starts the server.
     *
     * @param port     The loopback port, 0 for any free one
     * @param accounts The passwords of the accounts, by email
     * @return The running server
     */
    public static HttpServer start( int port , final Map<String , String> accounts )
            throws IOException
    {
        HttpServer server = HttpServer.create(
                new InetSocketAddress( InetAddress.getLoopbackAddress() , port ) , 0 );
        server.createContext( "/login" , new HttpHandler()
        {
            @Override
            public void handle( HttpExchange exchange ) throws IOException
            {
                Map<String , String> form = new HashMap<String , String>();
                InputStream in = exchange.getRequestBody();
                for ( String pair : new String( in.readAllBytes() , "UTF-8" ).split( "&" ) )
                {
                    String[] keyValue = pair.split( "=" , 2 );
                    if ( keyValue.length == 2 )
                    {
                        form.put( keyValue[ 0 ] , URLDecoder.decode( keyValue[ 1 ] , "UTF-8" ) );
                    }
                }

                String password = accounts.get( form.get( "email" ) );
                boolean right   = exchange.getRequestMethod().equals( "POST" )
                        && ( password != null ) && password.equals( form.get( "password" ) );
                byte[] body     = ( right ? UUID.randomUUID().toString() : "" ).getBytes( "UTF-8" );

                exchange.sendResponseHeaders( right ? 200 : 401 , body.length > 0 ? body.length : -1 );
                OutputStream out = exchange.getResponseBody();
                out.write( body );
                out.close();
            }
        } );
        server.start();
        return server;
    }

    /**
     * Runs the server on its own.
     *
     * @param args The port, then an email and its password for each account
     */
    public static void main( String[] args ) throws IOException
    {
        Map<String , String> accounts = new HashMap<String , String>();
        for ( int i = 1; i + 1 < args.length; i += 2 )
        {
            accounts.put( args[ i ] , args[ i + 1 ] );
        }
        HttpServer server = start( Integer.parseInt( args[ 0 ] ) , accounts );
        System.out.println( "Login stand-in on 127.0.0.1:" + server.getAddress().getPort() );
    }
}
