package com.elsarix.extension.firebase.firestore.controller.batches;

import com.elsarix.core.utils.IExtensionContext;

/**
 * Write batches, created by FirestoreController.batches(). It keeps the extension context.
 */
public class WriteBatchController
{

    public WriteBatchController( IExtensionContext extContext )
    {
        _extContext = extContext;
    }


    private IExtensionContext _extContext;

}
