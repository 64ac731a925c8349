/*
 * FREFunction that returns the version string from Ondeviceconversion to ActionScript and ignores
 * its arguments.
 */
package com.elsarix.extension.firebase.ondeviceconversion.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.ondeviceconversion.Ondeviceconversion;
import com.elsarix.extension.firebase.ondeviceconversion.utils.Errors;

public class VersionFunction implements FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            result = FREObject.newObject(Ondeviceconversion.VERSION);
        }
        catch (Exception e)
        {
            // If the FREObject cannot be built, the error goes out as an extension:error event on
            // the calling context and null is returned.
            Errors.handleException((IExtensionContext) context, e);
        }
        return result;
    }

}
