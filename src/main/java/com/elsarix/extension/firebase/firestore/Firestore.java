package com.elsarix.extension.firebase.firestore;

import com.elsarix.core.utils.IExtensionContext;

/**
 * Shared by the extension's classes; Logger logs under the ID and Errors reads the context.
 */
public class Firestore
{

    public static final String ID = "com.elsarix.firestore";
    public static IExtensionContext context;

}
