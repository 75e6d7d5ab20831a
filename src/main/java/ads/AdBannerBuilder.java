/*
 * Converts a map of wrapped banner content documents into AdBanner objects, taking the map's
 * values in its iteration order. Each document is copied field by field. An exception or Error
 * while copying, or while setting the banner attachment, drops only that document and is logged,
 * so one malformed entry does not abort the batch. Surviving banners get a weight of at least 1 so
 * that weighted picking can count them.
 */
package ads;

import com.cyrotia.audioguide.json.AdsBannerContentDocWrapper;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger2;

public class AdBannerBuilder {

    public static List<AdBanner> buildAdBanners(Map<String, AdsBannerContentDocWrapper> adDocs) {
        List<AdBanner> tempAds = new ArrayList<AdBanner>();

        // Null and empty input both yield an empty, non-null list.
        if (adDocs == null || adDocs.size() == 0)
            return tempAds;

        for (AdsBannerContentDocWrapper wrapper : adDocs.values()) {
            AdsBannerContentDoc doc = wrapper.getDoc();

            //process the current rawBanner and create a AdBanner object for it
            AdBanner ad = new AdBanner();
            try {
                ad.setId(doc.campaignId);
                ad.weight = doc.weight;
                ad.landing = doc.landing;
                ad.type = doc.type;
                // Any type other than "BNR" gets layout 8; a null type throws here, and the outer
                // catch then drops the whole banner.
                if(!ad.type.equals("BNR")){
                    ad.layoutType = 8;
                }
                ad.setName(doc.title);
                ad.tags = doc.tags;
                ad.tagKeys = doc.tagKeys;
                ad.adsNodeId = doc.adsNodeId;
                ad.adsActions = doc.adsActions;
                ad.speType = doc.speType;
                try {
                    // The cast fails only if the runtime list is not an ArrayList; that failure is
                    // logged and leaves targetIds null, which getTargetIds later replaces with an
                    // empty list.
                    ad.targetIds = (ArrayList<String>) doc.targetIds;
                }catch(Exception e){
                    Logger2.error("AdvertismentHelper","Exception. Was hidden!",e);
                }
                // Landing details are copied only for the landing "node"; a failing landing
                // attachment is logged without dropping the banner, unlike the banner attachment
                // below.
                if (ad.landing.equals("node"))
                {
                    if (doc.landingPage != null) {

                        if (doc.landingPage.title != null)
                            ad.landingTitle = doc.landingPage.title;
                        if (doc.landingPage.description != null)
                            ad.landingDescription = doc.landingPage.description;
                        try {
                            ad.setLandingAttachmentId(doc.landingPage.attachmentId);
                        } catch (Exception e) {
                            Logger2.error("AdvertismentHelper", "Exception ---", e);
                        } catch (Error e) {
                            Logger2.error("AdvertismentHelper", "Error ---", e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error("AdvertismentHelper", "Exception !", e);
                ad = null;
            } catch (Error e) {
                Logger2.error("AdvertismentHelper", "Error !", e);
                ad = null;
            }
            // a banner whose image cannot be set is dropped
            if (ad != null) {
                try {
                    // Runs after adsNodeId has been copied above, so the derived bannerImageName
                    // includes the node id.
                    ad.setBannerAttachmentId(doc.bannerImageAttachmentId);
                } catch (Exception e) {
                    Logger2.error("AdvertismentHelper", "Exception !!", e);
                    ad = null;
                } catch (Error e) {
                    Logger2.error("AdvertismentHelper", "Error !!", e);
                    ad = null;
                }
            }
            if (ad != null) {
                // Zero or negative weights are raised to 1; for example, a weight of -3 becomes 1.
                if (ad.weight < 1)
                    ad.weight = 1;
                tempAds.add(ad);
            }
        }
        return tempAds;
    }
}
