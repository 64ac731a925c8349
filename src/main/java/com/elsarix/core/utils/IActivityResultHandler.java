package com.elsarix.core.utils;

import android.content.Intent;

/**
 * Receives the result that DispatchActivity gets back.
 */
public interface IActivityResultHandler
{

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
