/*
 * A slimmer filter entry with a key, label, checked flag, node id, position, tags, POI ids and
 * children. FilterFullScreenPopup.uncheck walks a list of these and reads each key. Equality and
 * icon loading work as in FilterItem: loadImage takes the node's first image, tries the cache by
 * image name, then loads from the city media root, and returns null on any exception. children()
 * creates the child list on its first call.
 */
package app.filter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterItem2 {
    public List<FilterItem2> children;
    public List<String> tags;
    public String key;
    public String label;
    public boolean checked;
    public String nodeId;
    public int position;
    public List<String> poiIds;

    // items are equal when their keys are equal
    @Override
    public boolean equals(Object o) {
        return this.key.equals(((FilterItem2)o).key);
    }

    /**
     * Leaves children, tags and poiIds null; children() is the way to get a child list that is
     * never null.
     */
    public FilterItem2(String key, String label, boolean checked, String nodeId){
        this.key = key;
        this.label = label;
        this.checked = checked;
        this.nodeId=nodeId;
    }

    public Drawable loadImage(ImageView imageView, Map<String, Drawable> iconCache) {
        Drawable drawable = null;
        try {
            Node node = AppData.getInstance().getNodeById(nodeId);
            String img = node.getImages().get(0)[1];

            if(iconCache != null) {
                drawable = iconCache.get(img);
                if(drawable != null)
                    return drawable;
            }
            String cityId = node.getImages().get(0)[2];
            String mediaRoot = AppData.getInstance().getContainer().cityMediaUrls.get(cityId);
            drawable = AppData.getInstance().getImageByName(mediaRoot + img, imageView, iconCache);
        } catch (Exception e) {
            // leave it undrawn
        }
        return drawable;
    }

    public List<FilterItem2> children() {
        if(children == null)
            children = new ArrayList<>();
        return children;
    }

    public List<FilterItem2> getChildren() {
        return children();
    }

}
