package com.elsarix.core.utils;

/**
 * What an extension's controllers need of their host: a way to send events back to it.
 */
public interface IExtensionContext
{

    void dispatchEvent(String type, String message);

}
