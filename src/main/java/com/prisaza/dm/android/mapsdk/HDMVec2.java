/*
 * An immutable, serializable 2D double vector. min and max return new vectors holding the
 * component-wise extremes. Equality and hashing work on exact bit-level values through
 * Double.compare and doubleToLongBits.
 */
package com.prisaza.dm.android.mapsdk;

import java.io.Serializable;

public class HDMVec2 implements Serializable {
    final double _x;
    final double _y;

    public HDMVec2(double x, double y) {
        _x = x;
        _y = y;
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    /**
     * Works component by component, so the result may mix coordinates from both vectors:
     * (1,5).min((3,2)) is (1,2).
     */
    public HDMVec2 min(final HDMVec2 other) {
        return new HDMVec2(Math.min(other.getX(), _x), Math.min(other.getY(), _y));
    }

    public HDMVec2 max(final HDMVec2 other) {
        return new HDMVec2(Math.max(other.getX(), _x), Math.max(other.getY(), _y));
    }


    @Override
    public boolean equals(final Object object) {
        if (this == object)
        {
            return true;
        }
        if (object == null || getClass() != object.getClass())
        {
            return false;
        }
        final HDMVec2 vec2 = (HDMVec2) object;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashCode.
        return Double.compare(vec2._x, _x) == 0 && Double.compare(vec2._y, _y) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(_x);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "{ " + _x + ", " + _y + " }";
    }
}
