// Stand-in for the longevitysoft plist parser (not served): the parsing is handed on to dd-plist.
// A parsed plist.
package com.longevitysoft.android.xml.plist.domain;

public class PList {
    private final PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
