/*
 * Holds a camera state for a MapView and pushes changes to the view it is attached to. That state
 * is a look-at point, distance, bearing, bottom and top tilt, an easing mode and a perspective
 * flag. Until attachToMapView is called, setters only store values. After that, most setters call
 * update, which hands the whole camera to MapView.setCamera, while the two single-tilt setters
 * call the view's dedicated tilt methods instead. The view reference is transient, so a
 * deserialized camera comes back detached.
 */
package com.prisaza.dm.android.mapsdk;

import java.io.Serializable;

public class HDMMapCamera implements Serializable {
    public enum HDMCameraEasingMode {
        HDMEasingLinear,
        HDMEasingQuadraticOut,
        HDMEasingQuadraticIn,
        HDMEasingQuadraticInOut,
        HDMEasingCubicIn,
        HDMEasingCubicOut,
        HDMEasingCubicInOut,
        HDMEasingInstant,
        HDMEasingBounceIn,
        HDMEasingElasticIn,
        HDMEasingConstant,
    }

    private transient MapView _mapView= null;

    private HDMVec3 _lookAt;
    private double _distance;
    private double _bearingAngle;
    private double _tiltTop;
    private double _tiltBottom;
    private HDMCameraEasingMode _easingMode;
    private boolean _perspective;

    /**
     * Bottom tilt comes before top tilt in the parameter list. Building a camera never pushes
     * anything to a view.
     */
    public HDMMapCamera(HDMVec3 lookAt, double distance, double bearingAngle, double _tiltBottom, double _tiltTop, HDMCameraEasingMode easingMode, boolean perspective) {
        _lookAt= lookAt;
        _distance= distance;
        _bearingAngle= bearingAngle;
        this._tiltBottom = _tiltBottom;
        this._tiltTop = _tiltTop;
        this._easingMode = easingMode;
        _perspective = perspective;
    }

    public void attachToMapView(MapView mapView) {
        _mapView= mapView;
    }

    public HDMVec3 getLookAt() {
        return _lookAt;
    }

    public double getDistance() {
        return _distance;
    }

    public double getBearingAngle() {
        return _bearingAngle;
    }

    public boolean getPerspective() { return _perspective; }

    public double getTiltBottom() {
        return _tiltBottom;
    }

    public double getTiltTop() {
        return _tiltTop;
    }

    public void setLookAt(HDMVec3 value) {
        _lookAt= value;
        update();
    }

    public void setDistance(double value) {
        _distance= value;
        update();
    }

    public void setBearingAngle(double value) {
        _bearingAngle= value;
        update();
    }

    public void setTiltAngles(double bottom, double top) {
        _tiltBottom = bottom;
        _tiltTop = top;
        update();
    }

    /**
     * Changes only the bottom tilt and forwards it through setCameraTiltLow rather than update, so
     * the other camera fields are not re-sent.
     */
    public void setTiltLow(double value) {
        _tiltBottom = value;
        if(_mapView != null) {
            _mapView.setCameraTiltLow(value);
        }
    }

    public void setTiltHigh(double value) {
        _tiltTop = value;
        if(_mapView!= null) {
            _mapView.setCameraTiltHigh(value);
        }
    }

    public HDMCameraEasingMode getEasingMode() {
        return _easingMode;
    }

    public void setEasingMode(HDMCameraEasingMode easingMode) {
        _easingMode= easingMode;
        update();
    }

    /**
     * Passes this object itself, with true as the second argument, and does nothing while no view
     * is attached.
     */
    protected void update() {
        if (_mapView != null)
        {
            _mapView.setCamera(this, true);
        }
    }

    @Override
    public String toString() {
        return "tiltTop:"+this._tiltTop+ "  _tiltBottom:" + this._tiltBottom;

    }

}
