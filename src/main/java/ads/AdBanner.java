/*
 * Holds one ad campaign as public fields filled in by a builder, and resolves its banner and
 * landing images through AppData. The image name fields take priority. When they are null, the raw
 * attachment ids are looked up instead. Setting an attachment id also derives the matching image
 * name from adsNodeId, so adsNodeId must be set first for that name to include it. The
 * ILabelledImage methods map the id to campaignId, the image to bannerImageName and the name to
 * title.
 */
package ads;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AdBanner implements ILabelledImage {

	public String 	campaignId;
	public int 	weight;
	public String 	landing;
	public String  title = "";
	public String	type;
	public String 	landingTitle = "";
	public String 	landingDescription = "";
	public int		layoutType = 0;
	public List<String> tags;
	public List<String> tagKeys;
	public List<AdsAction> adsActions;
	public String speType;
	public String adsNodeId = null;
	public ArrayList <String> targetIds;
	public String	bannerImageName = null;
	public String	landingImageName = null;

	/**
	 * Prefers the derived image name; with a null bannerImageName it passes the raw
	 * bannerAttachmentId instead.
	 */
	public Drawable getBannerImage(){
		if(bannerImageName != null) {
			return AppData.getInstance().getImageByName(bannerImageName);
		}
		return AppData.getInstance().getImageByName(this.bannerAttachmentId);
	}

	public Drawable getLandingImage(){
		if(this.landingImageName != null) {
			return AppData.getInstance().getImageByName(this.landingImageName);
		}
		return AppData.getInstance().getImageByName(this.landingAttachmentId);
	}

	public Drawable getLandingImageFor(ImageView imageview){
		Drawable imageFor = null;
		Objects.toString(imageview);
		if(this.landingImageName != null) {
			imageFor = AppData.getInstance().getImageByName(this.landingImageName,imageview);
		}else {
			imageFor = AppData.getInstance().getImageByName(this.landingAttachmentId, imageview);
		}
		return imageFor;
	}

	public String  	landingAttachmentId;
	public String 		bannerAttachmentId;

	@Override
	public String getId() {
		return this.campaignId;
	}

	@Override
	public String getImg() {
		return bannerImageName;
	}

	@Override
	public String getName() {
		// title starts as the empty string, so the manager lookup runs only after setName(null) or
		// a direct null assignment.
		return this.title==null? AdvertisementManager.getInstance().getAdTitle(this.campaignId) : this.title;
	}

	public void setLandingAttachmentId(String aLandingAttachmentId) {
		this.landingAttachmentId = aLandingAttachmentId;
		// For example, adsNodeId "n7" and id "a1" give "adslanding/1/n7/a1"; a null adsNodeId
		// becomes the text "null" inside the path.
		this.landingImageName = "adslanding/1/"+adsNodeId+"/"+this.landingAttachmentId;
	}

	public void setBannerAttachmentId(String aBannerAttachmentId) {
		this.bannerAttachmentId = aBannerAttachmentId;
		this.bannerImageName = "adsnode/1/"+adsNodeId+"/"+this.bannerAttachmentId;
	}

	@Override
	public void setId(String id) {
		this.campaignId = id;
	}

	@Override
	public void setImg(String img) {
		this.bannerImageName = img;
	}

	@Override
	public void setName(String name) {
		this.title = name;
	}

	public String getType (){
		return this.type;
	}
	
	public String getLandingUrl(){
		return this.landing;
	}
	
	public ArrayList <String> getTargetIds(){
		// Creates and stores the list on first use, so callers can run contains checks without a
		// null test and additions persist.
		if(targetIds==null){
			targetIds = new ArrayList<>();
		}
		return targetIds;
	}
	
	public String getTitle(){
		return title;
	}
	
	public AdBanner(){
		new HashMap<String, Drawable>();
	}
}
