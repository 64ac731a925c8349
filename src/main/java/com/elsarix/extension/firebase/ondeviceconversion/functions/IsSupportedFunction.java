/*
 * FREFunction that always answers true to ActionScript and ignores its arguments.
 */
package com.elsarix.extension.firebase.ondeviceconversion.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.firebase.ondeviceconversion.utils.Errors;

public class IsSupportedFunction implements FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            result = FREObject.newObject( true );
        }
        catch (Exception e)
        {
            // On failure the error is reported through the calling context and null is returned
            // instead of a boolean.
            Errors.handleException((IExtensionContext) context, e);
        }
        return result;
    }

}
