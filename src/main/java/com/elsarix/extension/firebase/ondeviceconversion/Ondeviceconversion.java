/*
 * Holds the extension's ID, version and implementation strings, and the shared static context that
 * both host entry points set.
 */
package com.elsarix.extension.firebase.ondeviceconversion;

import com.elsarix.core.utils.IExtensionContext;

public class Ondeviceconversion {

    public static final String ID = "com.elsarix.ondeviceconversion";
    public static final String VERSION = "1.0";
    public static final String IMPLEMENTATION = "Android";
    /**
     * Set by OndeviceconversionExtension.createContext for AIR or by
     * OndeviceconversionUnityPlugin.instance for Unity, and read by
     * Errors.handleException(Throwable); it is null until one of them runs.
     */
    public static IExtensionContext context;

}
