package com.elsarix.extension.exceptions;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class R
{
    private R()
    {
    }


    public static final class string
    {
        public static int exceptions_extensionid = 0x7f0e006e;

        private string()
        {
        }
    }

}
