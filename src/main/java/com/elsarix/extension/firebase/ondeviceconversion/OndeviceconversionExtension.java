/*
 * AIR entry point: createContext builds a new context and stores it in the shared static field,
 * and dispose clears that field.
 */
package com.elsarix.extension.firebase.ondeviceconversion;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class OndeviceconversionExtension implements FREExtension {


    public FREContext createContext(String contextType) {
        Ondeviceconversion.context = new OndeviceconversionContext();
        return (FREContext) Ondeviceconversion.context;
    }

    public void dispose() {
        Ondeviceconversion.context = null;
    }

    public void initialize() {
    }

}
