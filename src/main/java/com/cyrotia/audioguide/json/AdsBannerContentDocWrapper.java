/*
 * Pairs a banner content document with an id and a language string and exposes the document's
 * action list. getActions and setActions read and write the document's own field, so they need a
 * non-null doc, and a new list is seen by anyone else holding the same document.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;

import java.util.List;

public class AdsBannerContentDocWrapper {
	public AdsBannerContentDoc doc;
	private String id;
	private String docLanguage;

	/**
	 * This constructor leaves id and language null.
	 */
	public AdsBannerContentDocWrapper(AdsBannerContentDoc doc) {
		this.setDoc(doc);
	}

	public AdsBannerContentDocWrapper(AdsBannerContentDoc doc, String id, String language) {
		this.setDoc(doc);
		this.setId(id);
		this.setDocLanguage(language);
	}

	public List<AdsAction> getActions() {
		return doc.adsActions;
	}

	public AdsBannerContentDoc getDoc() {
		return doc;
	}

	public String getDocLanguage() {
		return docLanguage;
	}

	public String getId() {
		return id;
	}

	public void setActions(List<AdsAction> actions) {
		doc.adsActions = actions;
	}

	public void setDoc(AdsBannerContentDoc doc) {
		this.doc = doc;
	}

	public void setDocLanguage(String language) {
		this.docLanguage = language;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Id="+id+" Language="+docLanguage+" doc="+getDoc();
	}

}
