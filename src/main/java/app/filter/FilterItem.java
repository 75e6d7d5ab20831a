/*
 * Holds one entry of a filter tree as public fields set by callers: its key, its display text,
 * checked and selected flags, child items, size and value limits, and lists of related ids and
 * tags. Because equals looks only at the key, list lookups such as contains and remove treat two
 * items with the same key as the same item. loadImage resolves the icon of the node named by
 * nodeId, trying the given cache before it builds a path from the city's media root. children()
 * creates the child list on first use, so neither it nor getChildren returns null.
 */
package app.filter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterItem {
    public List<FilterItem> options;
    public String key;
    public String label;
    public String nodeId;
    public boolean checked;
    public List<FilterItem> children;
    public int backgroundRes;
    public List<Integer> resIds;
    public List<String> tags;
    public int width, height;
    public boolean highlighted;
    public String name;
    public String title;
    public String dictionaryNodeId;
    public boolean selected;
    public List<String> poiIds;
    public List<String> ids = new ArrayList<>();
    public List<Integer> campaignIds;
    public boolean priceCategory;
    public List<FilterItem> priceItems;
    public List<FilterItem> priceCategories;
    public int level, indent, position;
    public int minSize, maxSize, minValue, maxValue;

    // items are equal when their keys are equal
    @Override
    public boolean equals(Object o) {
        return this.key.equals(((FilterItem)o).key);
    }

    /**
     * Uses only the node's first image entry: element 1 is the image name and also the cache key,
     * and element 2 is the city id whose media root is put in front of the name. A cache hit
     * returns at once, without the city lookup, and a null cache skips straight to loading. Any
     * exception on the way, such as from a node with an empty image list, is caught, and the
     * method returns null.
     */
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

    /**
     * Creates the list lazily; every later call returns the same instance, so adding to the
     * returned list changes this item's children.
     */
    public List<FilterItem> children() {
        if(children == null)
            children = new ArrayList<>();
        return children;
    }

    public List<FilterItem> getChildren() {
        return children();
    }

    public List<String> getTags(){
        return this.tags;
    }

    public void setKey(String key){
        this.key = key;
    }
}
