// Stand-in for the longevitysoft plist parser (not served): the parsing is handed on to dd-plist.
// Parses an XML plist with dd-plist and hands the result to its handler. A malformed plist
// throws IOException, or IllegalStateException for what is no plist.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(InputStream inputStream) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("No handler set");
        }
        NSObject root;
        try {
            root = PropertyListParser.parse(inputStream);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Not a plist: " + e.getMessage(), e);
        }
        handler.setPlist(new PList(convert(root)));
    }

    private static PListObject convert(NSObject object) {
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                array.add(convert(item));
            }
            return array;
        }
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                dict.putConfig(entry.getKey(), convert(entry.getValue()));
            }
            return dict;
        }
        // Numbers, booleans, dates and data all become String here, where longevitysoft has its
        // own Integer, Real, True, False and Date types.
        com.longevitysoft.android.xml.plist.domain.String string =
                new com.longevitysoft.android.xml.plist.domain.String();
        string.setValue(object.toString());
        return string;
    }
}
