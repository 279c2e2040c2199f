// Stand-in for the MSA device-id SDK: supplier of the device ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
