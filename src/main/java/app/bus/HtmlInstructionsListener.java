/*
 * Converts the HTML instructions of the step carried by a RouteEvent into plain text. It tries the
 * destination's language first, falls back to English on any exception or null result, and logs
 * when the instructions are unparsed or the conversion gives nothing.
 */
package app.bus;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.codec.LanguageCode;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.HtmlInstructions;

import app.event.Event2;
import app.event.EventListener;
import app.event.RouteEvent;
import logging.Logger2;

import java.util.Objects;

public class HtmlInstructionsListener implements EventListener {

    public HtmlInstructionsListener(PlayerController controller) {
    }

    @Override
    public void onEvent(Event2 event) {

        RouteEvent rt = (RouteEvent) event;
        HtmlInstructions html = rt.step.getHtmlInstructions();
        Objects.toString(html);
        if (null != html) {
            String txt = null;
            // Only parsed instructions are converted in the destination language; an unparsed one
            // leaves txt null, so it reaches the English retry below.
            if (html.isParsed()) {
                try {

                    // Language.valueOf throws for a name that is not an enum constant or is null,
                    // and so does a missing destination; any such exception switches to the
                    // English call in the catch.
                    txt = html.makeText(Language.valueOf(AppData.getInstance().getDestination().getLanguage()).getLanguageCode());

                } catch (Exception e) {
                    txt = html.makeText(Language.en.getLanguageCode());
                }
            } else {
                Logger2.warn("PlayerController",
                        "NOT PARSED HtmlInstructions DETECTED: " + html.getBody());
            }

            if (null == txt) {
                Logger2.warn("PlayerController",
                        "HtmlInstructions makeText failed: " + html.toString());
                txt = html.makeText(LanguageCode.EN);
            }
            if (null == txt) {
                html.getBody();
            }

        }

    }
}
