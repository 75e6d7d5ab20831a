/*
 * Returns the logo array of the current AppData destination.
 */
package app.ui.handlers;

import com.cyrotia.audioguide.data.AppData;

public final class DestinationLogos
{
    public static String[] getLogo2()
    {
        return AppData.getInstance().getDestination().getLogo();
    }
}
