package com.prisaza.dm.android.mapsdk.exceptions;

/**
 * Thrown when a native API call fails. Unchecked: the API's callers neither catch nor declare it.
 */
public class NativeAPIException extends RuntimeException
{
    public NativeAPIException(final String msg)
    {
        super(msg);
    }
}
