// Stand-in for the longevitysoft plist parser (not served): the parsing is handed on to dd-plist.
// A <string> of a plist (other plain values are kept as their text too).
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
    private java.lang.String value;

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
