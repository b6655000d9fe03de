/*
 * Parts are kept in the order addPart receives them. getParts returns the live list rather than a
 * copy, so changing that list changes the route. Each RoutePart collects its points in order and
 * carries its weight, type, room, and the floor and building ids it leaves and enters.
 */
package com.prisaza.dm.android.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * A route as parts: each part a polyline on one floor, or the way between two floors.
 */
public class Route {
    private final ArrayList<RoutePart> parts = new ArrayList<>();

    public void addPart(RoutePart part) {
        parts.add(part);
    }

    public ArrayList<RoutePart> getParts() {
        return parts;
    }

    public static class RoutePart {
        private final List<Router.Point> points = new ArrayList<>();
        private double weight;
        private int type;
        /**
         * The room and building ids are boxed Longs and stay null until set, while the floor ids
         * are ints and default to 0.
         */
        private Long roomId;
        private int leaveFloorId;
        private int enterFloorId;
        private Long leaveBuildingId;
        private Long enterBuildingId;

        public void addPoint(Router.Point p) {
            points.add(p);
        }

        public List<Router.Point> getRoutePoints() {
            return points;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setRoomId(Long roomId) {
            this.roomId = roomId;
        }

        public void setLeaveFloorId(int leaveFloorId) {
            this.leaveFloorId = leaveFloorId;
        }

        public void setEnterFloorId(int enterFloorId) {
            this.enterFloorId = enterFloorId;
        }

        public void setLeaveBuildingId(Long leaveBuildingId) {
            this.leaveBuildingId = leaveBuildingId;
        }

        public void setEnterBuildingId(Long enterBuildingId) {
            this.enterBuildingId = enterBuildingId;
        }
    }
}
