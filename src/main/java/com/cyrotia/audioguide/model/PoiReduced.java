package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a reduced version of a POI (Point of Interest), for use in lists.
 */
public class PoiReduced  {

    /**
     *
     * should not be null!
     */
   private String id;
   private  Long date;
   private String title;
   private List<IArea> areas;
   private LatLng location;
   private List<String[]> photos;
   private String[] mainPhotos;
   private String deviceId;
   /**
    * New instances default to picture, and the Poi constructor leaves it that way.
    */
   private PoiViewType viewType = PoiViewType.picture;



   public PoiReduced() {
   }
   /**
    * Copies only id, location, photos, main photos, device id and title from poi. Date and areas
    * stay null. A null poi throws NullPointerException.
    */
   public PoiReduced(Poi poi) {
      super();
      this.id = poi.getId();
      this.location = poi.getLocation();
      this.photos = poi.getPhotos();
      this.mainPhotos = poi.getMainPhotos();
      this.deviceId = poi.getDeviceId();

      this.title = poi.getTitle();
   }

   /**
    * Identity is the id alone. Objects with equal ids are equal even if title, location or photos
    * differ, and two null ids count as equal.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      PoiReduced other = (PoiReduced) obj;
      if (id == null) {
         if (other.id != null)
            return false;
      } else if (!id.equals(other.id))
         return false;
      return true;
   }

   /**
    * Gets the list of areas of this POI.
    *
    * @return the areas
    */
   public List<IArea> getAreas() {
      return areas;
   }

   /**
    * Gets the date.
    *
    * @return the date
    */
   public Long getDate() {
      return date;
   }

   /**
    * Gets the id of the device linked to this POI.
    *
    * @return the device id
    */
   public String getDeviceId() {
      return deviceId;
   }

   /**
    * Gets the Id of the POI
    *
    * @return the id
    */
   public String getId() {
      return id;
   }

   /**
    * Gets the position of the POI in coordinate space
    *
    * @return the location
    */
   public LatLng getLocation() {
      return location;
   }

   /**
    * Gets the main images of this POI.
    *
    * @return the main images in array form
    */
   public String[] getMainPhotos() {
      return mainPhotos;
   }
   /**
    * Gets the list of photos of this POI. An empty list is created
    * if none are set.
    *
    * @return the photos
    */
   public List<String[]> getPhotos() {
      // Never returns null. The empty list is stored, so callers adding to it change this object.
      if (photos == null) {
         photos = new ArrayList<>();
      }
      return photos;
   }
   public String getTitle() {
      return title;
   }

   public PoiViewType getViewType() {
      return viewType;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // This matches equals: 31 + id.hashCode(), or 31 when id is null.
      result = prime * result + ((id == null) ? 0 : id.hashCode());
      return result;
   }

   public void setAreas(List<IArea> areas) {
      this.areas = areas;
   }

   public void setDate(Long date) {
      this.date = date;
   }

   public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
   }

   public void setId(String id) {
      this.id = id;
   }

   public void setLocation(LatLng location) {
      this.location = location;
   }

   public void setMainPhotos(String[] mainPhotos) {
      this.mainPhotos = mainPhotos;
   }

   public void setPhotos(List<String[]> photos) {
      this.photos = photos;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setViewType(PoiViewType viewType) {
      this.viewType = viewType;
   }
}
