// Stand-in for the longevitysoft plist parser (not served): the parsing is handed on to dd-plist.
// A value of a plist.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
