/*
 * Static helpers for downloads: taking a file name from a URL, checking for a connected active
 * network, and reading text into a list of lines.
 */
package com.cyrotia.audioguide.data.graphhopper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class AndroidHelper
{

    public static String getFileName( String url )
    {
        int index = url.lastIndexOf( "/" );
        if ( index > 0 )
            url = url.substring( index + 1 );
        return url;
    }

    public static boolean isFastDownload( Context ctx )
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
        // True for any connected network, whatever its speed.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED;
    }

    public static List<String> readFile( Reader simpleReader ) throws IOException
    {
        BufferedReader reader = new BufferedReader( simpleReader );
        try
        {
            List<String> res = new ArrayList<>();
            String line;
            while ( (line = reader.readLine()) != null )
            {
                res.add( line );
            }
            return res;
        } finally
        {
            // Closing here also closes the wrapped reader, even when reading throws.
            reader.close();
        }
    }
}
