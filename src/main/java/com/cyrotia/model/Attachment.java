/*
 * Groups the per-language versions of one attachment, keyed by Language, with a kind (URL or FILE)
 * and a multi-language flag. The map is created lazily, so getFiles can be filled in place.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.HashMap;
import java.util.Map;

public class Attachment {
    /**
     * Fixed to Language.en and shared by all instances, since it is static and final.
     */
    public static final Language DEF_LANG = Language.en;
    private Map<Language, AttFile> files;
    private ATYPE type;
    private boolean isMultylang = false;

    public Attachment() {
    }
    public Map<Language, AttFile> getFiles() {
        // Creates the map on first access, so callers can put entries without a null check.
        if(files == null) files = new HashMap<Language, AttFile>();
        return files;
    }
    public ATYPE getType() {
        return type;
    }
    public boolean isMultylang() {
        return isMultylang;
    }
    public void setFiles(Map<Language, AttFile> files) {
        this.files = files;
    }
    public void setMultylang(boolean isMultylang) {
        this.isMultylang = isMultylang;
    }
    public void setType(ATYPE type) {
        this.type = type;
    }

    /**
     * Kinds an attachment can be declared as; the choice is only stored here and not checked
     * against the files.
     */
    public enum ATYPE {
        URL, FILE
    }
}
