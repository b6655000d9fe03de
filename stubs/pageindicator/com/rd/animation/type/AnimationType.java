// Stand-in for com.rd's PageIndicatorView library (not served): the animation types it names.
package com.rd.animation.type;

public enum AnimationType { NONE, COLOR, SCALE, WORM, SLIDE }
