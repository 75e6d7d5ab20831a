/*
 * AsyncTask base that runs saveDoInBackground. Any Throwable is stored instead of escaping, and
 * null is returned. Callers check hasError and getError once the task completes.
 */
package com.cyrotia.audioguide.data.graphhopper;

import android.os.AsyncTask;

public abstract class GHAsyncTask<A, B, C> extends AsyncTask<A, B, C>
{
    private Throwable error;

    public abstract C saveDoInBackground( A... params ) throws Exception;

    @SuppressWarnings( "unchecked" )
    @Override
    public C doInBackground( A... params )
    {
        try
        {
            return saveDoInBackground( params );
        } catch ( Throwable t )
        {
            error = t;
            return null;
        }
    }

    public boolean hasError()
    {
        return error != null;
    }

    public String getErrorMessage()
    {
        if ( hasError() )
            return error.getMessage();

        // Fixed text when nothing failed.
        return "No Error";
    }

    public Throwable getError()
    {
        return error;
    }
}
