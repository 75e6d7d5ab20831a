/*
 * Plain MapItem whose id, name, board text and image set are public fields that the getters return
 * unchanged.
 */
package app.guide;

import java.util.List;

public class BaseItem implements MapItem {

	/**
	 * -1 marks an id never set, as the no-argument constructor leaves it.
	 */
	public int id = -1;
	public String name;
	public String board;
	public ImageSet image;

	public BaseItem(int id, String name, String board, ImageSet image) {
		super();
		this.id = id;
		this.name = name;
		this.board = board;
		this.image = image;
	}

	public BaseItem() {
	}

    /** 
     * Searches the item with given id in the list. 
     * 
     * 
     */
    public static MapItem findById(List<MapItem> items, int id) {
    	// Linear scan: the first match wins when ids repeat, and null means none matched.
    	for (MapItem item : items) {
    		if (item.getId() == id) {
    			return item;
    		}
    	}
    	return null;
    }
	
	@Override
	public String getBoard() {
		return board;
	}

	@Override
	public ImageSet getImageSet() {
		return image;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

}
