// Stand-in for the MIIT MDID SDK (not served), the device's OAID service: answers supported, on a
// later turn of the main looper, with identifiers it makes once per process.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier supplier = new IdSupplier() {
            public boolean isSupported() { return true; }
            public String getOAID() { return OAID; }
            public String getVAID() { return VAID; }
            public String getAAID() { return AAID; }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, supplier));
        return 0;
    }
}
