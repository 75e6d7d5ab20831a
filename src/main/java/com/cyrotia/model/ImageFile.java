/*
 * Image record whose renditions are TransferFile objects keyed by FileTarget. clone produces a
 * copy with no id and its own rendition objects, and equals compares the rendition count plus the
 * url of a single rendition.
 */
package com.cyrotia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFile implements Serializable, HasId, Cloneable{

	private String attributes;
	private Map<FileTarget, TransferFile> files;
	private String id;
	private 		List<Integer> monthRange;
	private String name;
	private String title;

	@Override
	public Object clone() {
		ImageFile imageFile = null;
		try
		{
			// super.clone is shallow; the id is then cleared, and the files map is rebuilt with
			// each TransferFile cloned so the copy shares no rendition objects. monthRange is
			// still shared. If CloneNotSupportedException is raised, the method returns null.
			imageFile = (ImageFile) super.clone();
			imageFile.setId(null);
			if (this.files != null)
			{
				Map<FileTarget, TransferFile> newFilesMap = new HashMap<>();
				for (Map.Entry<FileTarget, TransferFile> entry : this.files.entrySet() )
					newFilesMap.put(entry.getKey(), (TransferFile)((entry.getValue())).clone());
						imageFile.setFiles(newFilesMap);
			}
		} catch (CloneNotSupportedException e)
		{
		}
		return imageFile;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageFile))
			return false;
		ImageFile other = (ImageFile) o;

		// A null files map and an empty one count as equal. For example, null against {} falls
		// through to the both-empty check below and returns true.
		if (  (this.files == null) && (other.files != null ) && (!other.files.isEmpty()) )
			return false;
		if ( (  (this.files != null) && (!this.files.isEmpty()) )
				&&  (other.files == null ) )
			return false;
		if (  (this.files != null) && (other.files != null)
				&& (this.files.size() != other.files.size() ) )
			return false;
		if ( ( (this.files == null) || this.files.isEmpty() ) && ( (other.files == null) || other.files.isEmpty() ) )
			return true;
		if ( (this.files.isEmpty()) && (other.files.isEmpty()) )
			return true;

		// Takes the first entry in the map's iteration order, and only that entry's url is
		// compared. Name, title, attributes and the other renditions do not affect the result.
		Map.Entry<FileTarget, TransferFile> entry = (Map.Entry<FileTarget, TransferFile>) this.files.entrySet().toArray()[0];
		TransferFile tf2 = other.files.get(entry.getKey());
		if ( tf2 == null )
			return false;
		TransferFile tf1 = entry.getValue();
		String url1 = tf1.getUrl();
		String url2 = tf2.getUrl();

		return ( (url1 == null) && (url2 == null) ) 
				|| ( (url1 != null) && (url2 != null) && url1.equals(url2) );
	}

	public String getAttributes() {
		return attributes;
	}

	public Map<FileTarget, TransferFile> getFiles() {
		// Lazily creates and stores an empty map, so callers can put renditions straight into the
		// returned map.
		if (files == null) {
			files = new HashMap<>();
		}
		return files;
	}

	@Override
	public String getId() {
		return id;
	}

	public List<Integer> getMonthRange() {
		return monthRange;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public void setFiles(Map<FileTarget, TransferFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMonthRange(List<Integer> monthRange) {
		this.monthRange = monthRange;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
