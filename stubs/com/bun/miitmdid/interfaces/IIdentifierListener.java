// Stand-in for the MIIT MDID SDK (not served): told whether identifiers are supported.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupported, IdSupplier idSupplier);
}
