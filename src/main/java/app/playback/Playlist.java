/*
 * Playable that ties a PoiItem to an index, seeding names with the item's body and reading audio
 * files from the item on each call. Equality and hashing use source and index, not names.
 */
package app.playback;

import com.cyrotia.model.AudioFile;

import app.guide.PoiItem;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class Playlist implements Playable {
	
	public List<String> names = new ArrayList<>();
	public PoiItem source;
	public int index;
	
	public Playlist(PoiItem source, int index) {
		this.source = source;
		this.index = index;
		names.add(source.getBody());
	}
	
	public List<AudioFile> getFiles() {
		return this.source.getAudioFiles();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (Playlist.class != obj.getClass()) return false;
		Playlist other = (Playlist) obj;
		if (source == null) {
			if (other.source != null) return false;
		} else if (!source.equals(other.source)) return false;
		if (index != other.index) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		// For example, a null source with index 2 gives 31 * 31 + 2 = 963.
		result = prime * result + index;
		return result;
	}
	
}
