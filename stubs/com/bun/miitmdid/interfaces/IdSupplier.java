// Stand-in for the MIIT MDID SDK (not served): the identifiers the device's OAID service reports.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
