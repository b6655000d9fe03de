/*
 * A map annotation at the given x, y, z that has no click listener and is drawn by a
 * UserLocationView.
 */
package com.prisaza.dm.android.annotation;

import android.content.Context;

import com.prisaza.dm.android.mapsdk.Annotation;

public class UserLocationAnnotation extends Annotation {

    public UserLocationAnnotation(Context context, double x, double y, double z) {
        super(x, y, z);
        setClickListener(null);
        setCustomView(new UserLocationView(context));
    }
}
