package com.prisaza.dm.android.mapsdk.exceptions;

/**
 * Thrown when native API call is made in invalid state.
 */

public final class NativeAPIIllegalStateException extends NativeAPIException
{
    /**
     * The message goes to NativeAPIException unchanged; no cause is chained.
     */
    public NativeAPIIllegalStateException(final String msg)
    {
        super(msg);
    }
}
