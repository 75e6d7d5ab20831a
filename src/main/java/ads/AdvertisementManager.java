/*
 * Central store for loaded ad banners and their viewing statistics, kept in static fields shared
 * by every caller. getInstance loads the banners from the container's ads DAO on first use. The
 * pick methods choose a campaign id at random, weighted by each banner's weight. createOffersNode
 * builds a generated node tree that groups child nodes by the speType of the ads they reference.
 * Statistics are created per ad id on demand, updated as ads are shown, and dropped from memory
 * once the finish methods persist them.
 */
package ads;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.AdControlDb;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;

import app.guide.PoiItem;
import app.prefs.AppPreferences;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdvertisementManager {
	public static AdvertisementManager instance;
	public static Node offersNode;
	/**
	 * Replaced wholesale by getInstance; read by AdsActionProvider and by the filtering methods
	 * below.
	 */
	public static List<AdBanner> ads 		= new ArrayList<AdBanner>();
	
	public static List<AdvertisementStatistic> statistics = new ArrayList<>();
	/**
	 * viewTime is compared against elapsed Date milliseconds in finishAdDetailsView;
	 * loadAdSettings restores both defaults when the settings are non-positive.
	 */
	public static long viewTime = 5000;
	public static long frequency = 30000;
	public static List<AdBanner> marketingAds = new ArrayList<>();

	public static synchronized AdvertisementManager getInstance() {
		if (instance == null) {
			instance = new AdvertisementManager();
			// If the container or its DAO is missing, ads keeps its previous list while the
			// instance is still created, so no later call retries the load until reset.
			if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().adsDAO != null) {
				ads = AppData.getInstance().getContainer().adsDAO.getAllAdvertisements();
			}
		}
		return instance;
	}

	public void updateMarketingAds(List<PoiItem> pois){
		List<AdBanner> ads = AdvertisementManager.ads;
		List<AdBanner> marketingAds = new ArrayList<>();
		for(PoiItem poi : pois){
			for(AdBanner ad : ads){
				// An ad is added once per matching POI, so an ad targeting two of the given POIs
				// appears twice and counts double in pickMarketingAd.
				if(ad.type != null && ad.type.equals("MRK") && poi.getId() != null && ad.getTargetIds().contains(poi.getId())){
					marketingAds.add(ad);
				}
			}
		}
		// Replaces the shared static list rather than changing it, so lists returned earlier keep
		// their contents.
		this.marketingAds = marketingAds;
	}

	public static List<AdBanner> getMarketingAds(){
		return marketingAds;
	}

	public static synchronized void reset(){
		instance = null;
		offersNode = null;
	}

	public void loadAdSettings(){
		long frequency = AppData.getInstance().getAdsFrequency();
		long moratory  = AppData.getInstance().getAdsMoratorium();
		long viewtime  = AppData.getInstance().getAdsViewTime();
		// Non-positive values fall back to the defaults; for example, a viewtime of 0 becomes
		// 5000.
		if(viewtime <= 0){
			this.viewTime = 5000;
		}
		else {
			this.viewTime = viewtime;
		}

		if(frequency <= 0){
			this.frequency = 30000;
		}
		else{
			this.frequency = frequency;
		}
	}

	public List<AdBanner> getSpeAds(){
		List<AdBanner> list = new ArrayList<>();
		for(AdBanner ad : ads){
			if(ad.type != null && ad.type.equals("SPE")){
				list.add(ad);
			}
		}
		return list;
	}

	public String pickBannerAd(){
		List<AdBanner> list 	= new ArrayList<>();
		for(AdBanner ad : ads){
			if(ad.type != null && ad.type.equals("BNR")){
				list.add(ad);
			}
		}
		return pickWeightedAd(list);
	}

	public String pickMarketingAd(){
		return pickWeightedAd(marketingAds);
	}

	public String pickWeightedAd(List<AdBanner> ads){
		// A null or empty list yields the empty string, while a non-positive weight total yields
		// null, so callers must handle both results.
		if(ads == null || ads.isEmpty())
			return "";

		Random random = new Random();
		int weightSum = 0;
		for(AdBanner ad : ads){
			weightSum += ad.weight;
		}

		if(weightSum <= 0)
			return null;

		// Each campaign id fills as many slots as its weight. For example, weights 2 and 1 for A
		// and B give [A, A, B], and nextInt(3) then picks A two times in three. The table's size
		// grows with the total weight.
		String[] lookupTable = new String[weightSum];

		int offset = 0;
		for(AdBanner ad : ads){
			Arrays.fill(lookupTable, offset, offset + ad.weight, ad.campaignId);
			offset += ad.weight;
		}

		String chosen = lookupTable[random.nextInt(weightSum)];
		return chosen;
	}
	
	public final List<String> findNodesBySpeType(List<String> inNodeIds, String speType){
		List<String> nodeIds = new ArrayList<String>();
		
		// Collects each node, in input order and without duplicates, that references at least one
		// known ad whose speType equals the requested one. Ids with no matching ad are skipped.
		for(String nodeId : inNodeIds){			
			Node node = AppData.getInstance().getNodeById(nodeId);
			if(node.getSpeIds() != null){
				for(String InspeId : node.getSpeIds()){
					AdBanner ad = getAdById(InspeId);
					if(ad != null){
						if(ad.speType == null)
							continue;
						
						if(!speType.equals(ad.speType))
							continue;
						
						if(!nodeIds.contains(nodeId))
							nodeIds.add(nodeId);
					}
				}
			}
		}
		
		
		return nodeIds;
	}
	
	public AdBanner getAdById(String id){
		AdBanner returnAd = null;
		
		for(AdBanner ad : ads){
			// Returns the first ad whose campaignId equals id, or null when none does; a null id
			// matches nothing.
			if(ad.campaignId.equals(id)){
				returnAd = ad;
				break;
			}
		}
		
		return returnAd;
	}
	
	public String getAdTitle(String id) {
		AdBanner ad = getAdById(id);

		String title = null;
		// For landings other than "node", the landing title is used, and only a null title falls
		// back to the title of the landing target's POI.
		if(ad.landing != null && !ad.landing.equals("node")){
			title = ad.landingTitle;
			if(title == null){
				PoiItem poi = AppData.getInstance().getDestinationPoiById(ad.landing);
				if(poi != null){
					title = poi.getTitle();
				}
			}
		}
		// Otherwise the titles of the target POIs are joined with "::", so "Museum" and "Castle"
		// give "Museum::Castle". If none are found, the earlier value, null or empty, is returned.
		if(title == null || title.isEmpty()){
			List<String> tids = ad.getTargetIds();
			StringBuffer sb = new StringBuffer();
			int i = 0;
			for(String tid : tids){
				PoiItem poi = AppData.getInstance().getDestinationPoiById(tid);
				if(poi != null && poi.getTitle() != null){
					String ttl = poi.getTitle();
					if(i > 0){
						sb.append("::");
					}
					sb.append(ttl);
					i++;
				}
			}
			if(!sb.toString().isEmpty()){
				title = sb.toString();
			}
		}

		return title;
	}
		
	public Node createOffersNode(Node mainNode) {
		// The node is built once and cached until reset; a null mainNode returns null without
		// caching anything.
		if(offersNode != null){
			return offersNode;
		}

		if(mainNode == null){
			return null;
		}
		
		try {
			
			//create the offers node
			offersNode = createNode("offers_generated_node", 
					mainNode.getType(), 
					"Special offers", 
					R.drawable.city_journal_512, 
					mainNode.getActivityClassName(), 
					mainNode.getParams(), 
					"OFFERS_CATEGORY", 
					null);

			List<String> childNodeIds = new ArrayList<String>();
			HashMap<String,Object> params = new HashMap<String,Object>();
			Node categoryNode;
			
			//find the nodes for the different categories DISCOUNT, 2 for 1 etc
			List<String> discountNodeIds = findNodesBySpeType(mainNode.getChildNodeIds(),"DISCOUNT");
			List<String> actions2for1NodeIds = findNodesBySpeType(mainNode.getChildNodeIds(),"ACTION2FOR1");
			List<String> giftNodeIds = findNodesBySpeType(mainNode.getChildNodeIds(),"GIFT");			
			List<String> actions3for2NodeIds = findNodesBySpeType(mainNode.getChildNodeIds(),"ACTION3FOR2");
			List<String> happyHourNodeIds = findNodesBySpeType(mainNode.getChildNodeIds(),"HAPPYHOUR");
			List<String> newOfferNodeIds = findNodesBySpeType(mainNode.getChildNodeIds(),"NEW_OFFER");
			
			//add the categories to the offers node if they are needed
			if(!discountNodeIds.isEmpty()){
				// params is reused: each later block clears it, copies mainNode's params and sets
				// its own speType. Because createNode copies the map, the reuse does not leak into
				// earlier nodes.
				params.putAll(mainNode.getParams());
				params.put("speType", "DISCOUNT");
				categoryNode = createNode("offers_discount", mainNode.getType(), ResourceProvider.getStringForCurrentLocale(R.string.offers_category_discount), R.drawable.offers_category_discount, mainNode.getActivityClassName(), params, mainNode.getLview(), discountNodeIds);
				childNodeIds.add(categoryNode.getId());
			}
			
			if(!actions2for1NodeIds.isEmpty()){
				params.clear();
				params.putAll(mainNode.getParams());
				params.put("speType", "ACTION2FOR1");
				categoryNode = createNode("offers_action2=1", mainNode.getType(), ResourceProvider.getStringForCurrentLocale(R.string.offers_category_two_for_one), R.drawable.offers_category_two_for_one, mainNode.getActivityClassName(), params, mainNode.getLview(), actions2for1NodeIds);
				childNodeIds.add(categoryNode.getId());
			}
			
			if(!giftNodeIds.isEmpty()){
				params.clear();
				params.putAll(mainNode.getParams());
				params.put("speType", "GIFT");
				categoryNode = createNode("offers_present", mainNode.getType(), ResourceProvider.getStringForCurrentLocale(R.string.offers_category_gifts), R.drawable.offers_category_gifts, mainNode.getActivityClassName(), params, mainNode.getLview(), giftNodeIds);
				childNodeIds.add(categoryNode.getId());
			}
			
			if(!actions3for2NodeIds.isEmpty()){
				params.clear();
				params.putAll(mainNode.getParams());
				params.put("speType", "ACTION3FOR2");
				categoryNode = createNode("offers_action3=2", mainNode.getType(), ResourceProvider.getStringForCurrentLocale(R.string.offers_category_three_for_two), R.drawable.offers_category_three_for_two, mainNode.getActivityClassName(), params, mainNode.getLview(), actions3for2NodeIds);
				childNodeIds.add(categoryNode.getId());
			}

			if(!happyHourNodeIds.isEmpty()){
				params.clear();
				params.putAll(mainNode.getParams());
				params.put("speType", "HAPPYHOUR");
				categoryNode = createNode("offers_happy_hour", mainNode.getType(), ResourceProvider.getStringForCurrentLocale(R.string.offers_category_happy_hour), R.drawable.offers_category_happy_hour, mainNode.getActivityClassName(), params, mainNode.getLview(), happyHourNodeIds);
				childNodeIds.add(categoryNode.getId());
			}

			if(!newOfferNodeIds.isEmpty()){
				params.clear();
				params.putAll(mainNode.getParams());
				params.put("speType", "NEW_OFFER");
				categoryNode = createNode("offers_new_offer", mainNode.getType(), ResourceProvider.getStringForCurrentLocale(R.string.offers_category_new), R.drawable.offers_category_new, mainNode.getActivityClassName(), params, mainNode.getLview(), newOfferNodeIds);
				childNodeIds.add(categoryNode.getId());
			}

			params.clear();
			params.putAll(mainNode.getParams());
			params.put("speType", "ALL");
			categoryNode = createNode("offers_all", mainNode.getType(), ResourceProvider.getStringForCurrentLocale(R.string.offers_category_all), R.drawable.offers_category_all, mainNode.getActivityClassName(), params, mainNode.getLview(), mainNode.getChildNodeIds());
			childNodeIds.add(categoryNode.getId());

			//set the offers node childnodeIds and return the new offersNode
			offersNode.setChildNodeIds(childNodeIds);
			
			return offersNode;
			
		} catch(Exception e){
			// Any failure discards the partly built offers node so the next call starts over;
			// category nodes already registered stay in the destination's parent map.
			Logger2.error("AGAdvertisementManager", "Exception!!!", e);
			offersNode = null;
		}
		
		return null;
	}
	
	public Node createNode(String id, String type, String name, int imageDrawableId, String activityClassName, Map<String, Object> params, String lView, List<String> childNodeIds){
		Node node = new Node();
		node.setId(id);
		node.setType(type);
		node.setName(name);
		node.setImageId(imageDrawableId);
		node.setActivityClassName(activityClassName);
		// Copies params so that later changes to the caller's map do not reach this node.
		node.setParams(new HashMap<String, Object>(params));
		node.setLview(lView);
		node.setChildNodeIds(childNodeIds);

		DestinationDAO dest = AppData.getInstance().getDestination();
		// Registers the node in the destination's parent map under its id, replacing any entry
		// with the same id, so generated nodes can be found by id.
		if(dest != null && dest.getParentNodes() != null){
			dest.getParentNodes().put(id, node);
		}
		
		return node;
	}
	
	public void onAdClicked(String adId){
		getStatistic(adId).incrementClickAdNumber();
	}

	public long getFrequency(){
		return frequency;
	}

	public void onPoiAdDetailsShown(String speId, String poiId){
		// Statistics for POI details are keyed by concatenating speId and poiId; for example, "s1"
		// and "p9" give "s1p9".
		AdvertisementStatistic tmp = getStatistic(speId + poiId);
		tmp.incrementShowAdDetailsNumber();
		tmp.setLastTimeAdDetailsShown(new Date().getTime());
		tmp.setPoiId(speId);
		tmp.setPartnerId(poiId);
	}
	
	public void onAdDetailsShown(String adId){
		AdvertisementStatistic tmp = getStatistic(adId);
		tmp.incrementShowAdDetailsNumber();
		tmp.setLastTimeAdDetailsShown(new Date().getTime());
	}
	
	public void finishAdDetailsView(String adId, boolean paid){
		AdvertisementStatistic tmp = getStatistic(adId);
		tmp.setDate(new java.util.Date().getTime());
		// Elapsed time is measured from setLastTimeAdDetailsShown, so onAdDetailsShown must run
		// first for the same id. For example, showing at 1000 and finishing at 7000 adds 6000.
		// Once the accumulated total reaches viewTime, the record is marked paid even if paid was
		// false.
		tmp.addTotalAdDetailsTime(tmp.getDate() - tmp.getLastTimeAdDetailsShown());
		boolean tmpPaid = paid;
		if(tmp.getTotalAdDetailsTime() >= viewTime)
			tmpPaid = true;
		
		AdControlDb.getInstance().getAdControl(tmp.getAdId());
		AdControlDb.getInstance().saveAdControl(tmp);

		tmp.setStayId(AppPreferences.instance.getStayId());
		tmp.setPaid(tmpPaid);
		UserCacheDb.getInstance(AGApplication.appContext).saveAdStatistic(tmp);
		// Removing the record ends its life in memory; the next getStatistic for this id creates a
		// new record.
		statistics.remove(tmp);
	}
	
	public void finishAdView(String adId){
		AdvertisementStatistic tmp = getStatistic(adId);
		tmp.setDate(new java.util.Date().getTime());
		// Adds the time since the last ad show to the total, then persists and drops the record
		// like finishAdDetailsView.
		tmp.addTotalAdTime(tmp.getDate() - tmp.getLastTimeAdShown());
		UserCacheDb.getInstance(AGApplication.appContext).saveAdStatistic(tmp);
		statistics.remove(tmp);
	}
	
	/**
	 * Searches the list linearly by ad id. A missing record is created, tagged with the current
	 * stay when one exists, and added, so the method never returns null.
	 */
	public final AdvertisementStatistic getStatistic(String adId){
		AdvertisementStatistic tmp = null;
		for(AdvertisementStatistic act : statistics){
			if(act.getAdId().equals(adId)){
				tmp = act;
				break;
			}
		}
		
		if(tmp == null){
			tmp = new AdvertisementStatistic(adId);

			try {
				if (AppPreferences.instance.getStayId() != null) {
					tmp.setStayType(1);
					tmp.setStayId(AppPreferences.instance.getStayId());
				}
			}catch (Exception e){}

			statistics.add(tmp);
		}
		
		return tmp;
	}
}
