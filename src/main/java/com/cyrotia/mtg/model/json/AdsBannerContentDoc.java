/*
 * Holds one ad banner as public fields: its node, partner and campaign ids, a weight, start and
 * end values, targeting lists, hotel exclusions, ad actions, a nested language filter and a
 * landing page. The collections and both nested objects start empty rather than null, so code can
 * add to a fresh instance directly.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdsBannerContentDoc {

	public String adsNodeId;
	public String title;
	public String type;
	public int weight;
	public String partnerId;
	public String campaignId;
	public BannerLanguages languages = new BannerLanguages();
	public String landing;
	public boolean specialOffer;

	public long start;
	public long end;

	public String bannerImageAttachmentId;
	public LandingPage landingPage = new LandingPage();

	public String speType;

	public int maxUserClicks;
	public Set<String> excludeHotels = new HashSet<String>();

	public List<String> targetIds = new java.util.ArrayList<String>();
	public List<String> tags = new java.util.ArrayList<String>();
	public List<String> tagKeys = new java.util.ArrayList<String>();
	public List<AdsAction> adsActions = new java.util.ArrayList<AdsAction>();

	/**
	 * Pairs a set of languages to include with a set to exclude; both sets start empty.
	 */
	public static class BannerLanguages {
		public Set<Language> include = new HashSet<Language>();
		public Set<Language> exclude = new HashSet<Language>();
	}

	public static class LandingPage {
		public String attachmentId;
		public String title;
		public String description;
	}

}
