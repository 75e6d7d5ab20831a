/*
 * Adapts an ads action to the labelled-image interface so it can be listed like any other named
 * item with a picture. Id, name and image are read from the wrapped action and its node on every
 * call. The setters do nothing, so these values change only through the action itself.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.model.ImageFile;
import com.cyrotia.model.TransferFile;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import app.prefs.AppPreferences;

public class ActionWrapper implements ILabelledImage {
	private AdsAction action;
	
	public ActionWrapper(AdsAction action){
		this.action=action;
	}

	@Override
	public String getId() {
		return action.getId();
	}

	@Override
	public void setId(String id) {
		
	}

	@Override
	public String getName() {
		String name="";
		if(action!=null && action.getNode()!=null && action.getNode().getName()!=null) {
			try{
				// The destination language from preferences is lowercased to match a Language
				// constant, e.g. "EN" becomes Language.en. If that conversion or the lookup
				// throws, English is used instead.
				name=action.getNode().getName().get(Language.valueOf(AppPreferences.instance.getDestinationLanguage().toLowerCase()));
			} catch(Exception e){
				name=action.getNode().getName().get(Language.en);
			}
			// A language with no entry falls back to English and then to an empty string, so this
			// method does not return null.
			if(name==null) {
				name=action.getNode().getName().get(Language.en);
			}
			if(name==null) {
				name="";
			}
		}
		return name;
	}

	@Override
	public void setName(String name) {
		
	}

	@Override
	public String getImg() {
		if(action!=null && action.getNode()!=null && 
				action.getNode().getImages()!=null && !action.getNode().getImages().isEmpty() && 
				action.getNode().getImages().get(0).getFiles()!=null &&
				!action.getNode().getImages().get(0).getFiles().isEmpty()){
			// Takes the first image and the first file its map yields in iteration order, and
			// reads that file's URL. When any link in the chain is missing or empty, "" is
			// returned.
			return ((TransferFile) (action.getNode().getImages().get(0)).getFiles().values().toArray()[0]).getUrl();
		} else{
			return "";
		}
	}

	@Override
	public void setImg(String img) {
		
	}

	public AdsAction getAction() {
		return action;
	}

	
}
