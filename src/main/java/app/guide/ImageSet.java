/*
 * Holds mobile, thumb and tablet URLs for one image. Given a single URL, it derives the other two
 * by swapping a -mobile., -thumb. or -tablet. marker, or by inserting markers before the extension
 * when none is present. Given two URLs, the tablet URL reuses the mobile one.
 */
package app.guide;

/** 
 * Maintains three URLs for an image in different resolutions:
 * <ul>
 * <li> Mobile resolution.
 * <li> Thumb size resolution.
 * <li> Tablet resolution.
 * </ul>
 * Can be constructed from a single URL, from two or three URLs or from an array of URLs.

 */
public class ImageSet {

    public String mobileUrl;
    public String tabletUrl;
    public String thumbUrl;

    public ImageSet(String url) {
        setFromUrl(url);
    }

    public ImageSet(String mobileUrl, String thumbUrl) {
        this.mobileUrl = mobileUrl;
        this.thumbUrl = thumbUrl;
        this.tabletUrl = mobileUrl;
    }

    public ImageSet(String mobileUrl, String thumbUrl, String tabletUrl) {
        this.mobileUrl = mobileUrl;
        this.thumbUrl = thumbUrl;
        this.tabletUrl = tabletUrl;
    }

    public ImageSet(String[] imageUrls) {
        // A null or empty array leaves all three URLs null.
        if ((imageUrls != null) && (imageUrls.length > 0)) {
            if (imageUrls.length > 2) {
                this.mobileUrl = imageUrls[0];
                this.thumbUrl = imageUrls[1];
                this.tabletUrl = imageUrls[2];
            } else if (imageUrls.length > 1) {
                this.mobileUrl = imageUrls[0];
                this.thumbUrl = imageUrls[1];
                this.tabletUrl = imageUrls[0];
            } else {
                setFromUrl(imageUrls[0]);
            }
        }
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getTabletUrl() {
        return tabletUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Final because constructors call it. Markers are checked in the order mobile, thumb, tablet,
     * and the first found wins; for example img/a-thumb.png gives img/a-mobile.png and
     * img/a-tablet.png.
     */
    public final void setFromUrl(String url) {
        if (url.contains("-mobile.")) {
            mobileUrl = url;
            tabletUrl = url.replace("-mobile.", "-tablet.");
            thumbUrl = url.replace("-mobile.", "-thumb.");
        } else if (url.contains("-thumb.")) {
            thumbUrl = url;
            mobileUrl = url.replace("-thumb.", "-mobile.");
            tabletUrl = url.replace("-thumb.", "-tablet.");
        } else if (url.contains("-tablet.")) {
            tabletUrl = url;
            thumbUrl = url.replace("-tablet.", "-thumb.");
            mobileUrl = url.replace("-tablet.", "-mobile.");
        } else {
            // No marker: the URL is split at its last dot, so img/a.png gives img/a-mobile.png,
            // img/a-thumb.png and img/a-tablet.png. A URL with no dot makes pos -1, and substring
            // throws.
            int pos = url.lastIndexOf(".");
            String fileName = url.substring(0, pos);
            String extension = url.substring(pos);
            mobileUrl = fileName + "-mobile" + extension;
            thumbUrl = fileName + "-thumb" + extension;
            tabletUrl = fileName + "-tablet" + extension;
        }
    }

}
