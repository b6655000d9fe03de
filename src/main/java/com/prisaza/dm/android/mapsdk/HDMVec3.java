/*
 * A mutable, serializable 3D double vector in which x is also read and written as longitude and y
 * as latitude, while z has only a getter. Both constructors go through the package-private
 * populate methods, which overwrite all three components in place. equals and hashCode use the
 * same exact-bit comparison as HDMVec2.
 */
package com.prisaza.dm.android.mapsdk;

import java.io.Serializable;

public class HDMVec3 implements Serializable {
    double _x;
    double _y;
    double _z;

    public HDMVec3(double x, double y, double z) {
        populate(x, y, z);
    }

    public HDMVec3(HDMVec2 xy, double z) {
        populate(xy.getX(), xy.getY(), z);
    }

    public double getX() {
        return _x;
    }

    public double getLongitude() {
        return _x;
    }

    public void setLongitude(double lon) {
        _x = lon;
    }

    public double getY() {
        return _y;
    }

    public double getLatitude() {
        return _y;
    }

    public void setLatitude(double lat) {
        _y = lat;
    }

    public double getZ() {
        return _z;
    }

    /**
     * Returns a new HDMVec2 snapshot, so later changes to this vector do not show up in it.
     */
    public HDMVec2 getXY() {
        return new HDMVec2(_x, _y);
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
        final HDMVec3 vec3 = (HDMVec3) object;
        return Double.compare(vec3._x, _x) == 0 && Double.compare(vec3._y, _y) == 0 && Double.compare(vec3._z, _z) == 0;
    }

    /**
     * The components are mutable, so changing a vector after using it as a hash key changes its
     * hash and can hide the entry.
     */
    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(_x);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_z);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "{ " + _x + ", " + _y + ", " + _z + " }";
    }

    void populate(double x, double y, double z) {
        _x = x;
        _y = y;
        _z = z;
    }

    void populate(final HDMVec3 other) {
        populate(other._x, other._y, other._z);
    }
}
