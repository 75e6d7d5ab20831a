/*
 * Reads a whole HTTP response body as UTF-8 text into the request item's body field and returns
 * true; any read or decoding error is printed and reported as false.
 */
package app.database;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawBodyReader extends HttpJob
    {

        @Override
        public boolean parseResponse( RequestItem requestItem, InputStream is )
        {
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // readLine drops line terminators, so lines are joined with no separator: a
                    // body of "a\nb" is stored as "ab".
                    sb.append(line);
                }

                requestItem.body = sb.toString();

                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        public RawBodyReader(Handler handler, int jobType) {
            super(handler, jobType);
        }
    }
