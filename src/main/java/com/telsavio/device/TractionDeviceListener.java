/*
 * Callback that TractionDevice invokes with each freshly parsed bean after a value read.
 */
package com.telsavio.device;

public interface TractionDeviceListener
{
    public void valuesUpdated(TractionDeviceBean values);
}
