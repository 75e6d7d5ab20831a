/*
 * Holds a name, a list of strings and two file strings, each read and written by plain getters and
 * setters; setList stores the caller's list object itself and getList hands back that same object,
 * so a change through either reference shows in both, and a list never set stays null.
 */
package com.cyrotia.mtg.model.misc;

import java.util.List;

public class NamedList {
    private String          name;
    private List<String>    list;
    private String          fileMain;
    private String          fileShortcut;

    public String getFileMain() {
        return fileMain;
    }

    public String getFileShortcut() {
        return fileShortcut;
    }

    public List<String> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setFileMain(String fileMain) {
        this.fileMain = fileMain;
    }

    public void setFileShortcut(String fileShortcut) {
        this.fileShortcut = fileShortcut;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
