/*
 * MapOptionsView's mode button posts this with the newly chosen mode and withAnimatin set to true.
 */
package de.brirevik.events.map;

/** Map event (EventBus). */
public class Set3DMapEvent {
    public final boolean show3D;
    public final boolean withAnimatin;

    public Set3DMapEvent(boolean show3D, boolean withAnimatin) {
        this.show3D = show3D;
        this.withAnimatin = withAnimatin;
    }
}
