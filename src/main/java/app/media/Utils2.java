package app.media;


import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ImageFile;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.TransferFile;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils2 {

	/**
	 * compare 2 objects
	 *
	 * @param obj1
	 * @param obj2
	 * @return boolean
	 */
	public static boolean equal(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 == null || obj2 == null) {
			return false;
		}
		return obj1.equals(obj2);
	}

	public static String getImageUrl(ImageFile imageFile) {
		TransferFile imageFileRef = null;

		if (imageFile != null && imageFile.getFiles() != null && imageFile.getFiles().size() != 0) {
			if ((imageFileRef = imageFile.getFiles().get(FileTarget.tablet)) != null) {
				return imageFileRef.getUrl();
			} else
				if ((imageFileRef = imageFile.getFiles().get(FileTarget.mobile)) != null) {
					return imageFileRef.getUrl();
				} else
					if ((imageFileRef = imageFile.getFiles().get(FileTarget.full)) != null) {
						return imageFileRef.getUrl();
					} else
						if ((imageFileRef = imageFile.getFiles().get(FileTarget.original)) != null) {
							return imageFileRef.getUrl();
						} else
							if ((imageFileRef = imageFile.getFiles().get(FileTarget.thumb)) != null) {
								return imageFileRef.getUrl();
							}
		}

		return null;
	}

	/**
	 * Join String with "-" delimiter
	 * @param first
	 * @param second
	 * @return
	 */
	public static String joinHyphen(String first, String second) {
		return first + "-" + second;
	}
	
	/**
	 * check whether the object has details
	 * @param box
	 * @return
	 */
	public static boolean hasDetails(ObjBox box) {
		return (box.getJournal() != null || box.getComment() != null || box.getUserVotes() != null || box.getPayload() != null );
	}
	
	/**
	 * wrap the object in a list
	 * @param obj object
	 * @return list with object inside
	 */
	public static <K> ArrayList<K> wrapInList(K obj) {
		if (obj == null) return null;
		return new ArrayList<K>(Arrays.asList(obj));
	}

	public static boolean contentEquals(final CharSequence s1, final CharSequence s2) {
		// Step 1: Compare by identity
		if (s1 == s2) {
			return true;
		}
		
		// Step 2: Compare by length
		if (s1 == null || s2 == null || s1.length() != s2.length()) {
			return false;
		}

		// Yummy, yummy: quick naive dispatch to avoid allocations and calls...
		if (s1 instanceof String && s2 instanceof String) {
			return s1.equals(s2);
		}

		// Step 3: String.regionMatches Optimization
		boolean result;
		if ((s1 instanceof String) && (s2 instanceof String)) {
			result = ((String)s1).regionMatches(false, 0, (String)s2, 0, s1.length());
		} else {
			// Generic CharSequence compare
			final int start = 0;
        	final int length = s1.length();
            int i = start;
            int j = start;
            int n = start + length;
            while (i < n) {
                if (s1.charAt(i++) != s2.charAt(j++)) {
                    result = false;
                    return result;
                }
            }
            result = true;
		}
        return result;
    }
	
}
