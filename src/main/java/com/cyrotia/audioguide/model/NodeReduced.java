/*
 * Holds a hotel node's fields as a plain mutable bean behind the IHotelNode interface. Each setter
 * stores the value it is given, and each getter hands it back. The one exception is getImages,
 * which fills in an empty list when none was set. The photos list of strings and the images list
 * of string arrays are kept apart and never synced.
 */
package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NodeReduced implements IHotelNode {
   private String id;
   private String name;
   private String type;
   private String activityClassName;
   private int imageId;
   private List<String[]> images;
   private Link link;
   private Map<String, Object> params;
   private List<String> photos;
   @Override
   public List<String[]> getImages() {
      // Creates and keeps an empty list on the first call when no images were set, so callers can
      // loop or add without a null check; items added to the returned list stay in this node.
      if (images==null){
         images = new ArrayList<>();
      }
      return images;
   }
   @Override
   public String getId() {
      return id;
   }
   @Override
   public String getName() {
      return name;
   }
   @Override
   public String getType() {
      return type;
   }
   @Override
   public int getImageId() {
      return imageId;
   }
   public String getActivityClassName() {
      return activityClassName;
   }

   @Override
   public Link getLink() {
      return link;
   }
   @Override
   public Map<String, Object> getHref() {
      return null;
   }

   public void setType(String type) {
      this.type = type;
   }
   public void setImageId(int imageId) {
      this.imageId = imageId;
   }
   public void setParams(Map<String,Object>params) {
      this.params = params;
   }
   public void setActivityClassName(String activityClassName) {
      this.activityClassName = activityClassName;
   }
   public void setId(String id) {
      this.id = id;
   }
   public void setName(String name) {
      this.name = name;
   }
   public void setLink(Link link) {
      this.link = link;
   }
   public void setPhotos(List<String> photos) {
      this.photos = photos;
   }
   /**
    * Replaces the list that getImages returns; passing null makes the next getImages call create a
    * fresh empty list.
    */
   public void setImages(List<String[]> images) {
      this.images = images;
   }
   public Map<String, Object> getParams() {
      return params;
   }
   public List<String> getPhotos() {
      return photos;
   }
}
