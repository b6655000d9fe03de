package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type: what Fabric.with starts.
 */
public abstract class Kit {
}
