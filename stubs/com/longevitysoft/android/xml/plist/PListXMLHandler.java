// Stand-in for the longevitysoft plist parser (not served): the parsing is handed on to dd-plist.
// Receives the parsed plist.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
    private PList plist;

    public PList getPlist() {
        return plist;
    }

    void setPlist(PList plist) {
        this.plist = plist;
    }
}
