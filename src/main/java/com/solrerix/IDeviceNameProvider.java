/*
 * Supplies a device name as a string to any caller.
 */
package com.solrerix;

public interface IDeviceNameProvider {
    String getDeviceName();
}
