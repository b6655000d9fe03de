// Stand-in for the native map engine's router (libhdmmapcore) under Robolectric. It is not the real engine: it
// draws nothing, but keeps the routing graph of routing.txt and computes the paths the Java side reads back.
package engine;

import com.prisaza.dm.android.routing.Router.Edge;
import com.prisaza.dm.android.routing.Router.Point;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * Nodes (display metres and floor) and edges (weight and type, both ways) read from routing.txt; shortest paths
 * by edge weight (Dijkstra) between the nodes nearest to two points, and a greedy tour over several points.
 */
final class RoutingGraph {

    /** A path: start, nodes, end; one edge per consecutive pair; cost is the sum of the edges' weights. */
    static final class Leg {
        final List<Point> points = new ArrayList<>();
        final List<Edge> edges = new ArrayList<>();
        double cost;
    }

    private static final class Link {
        final int from, to;
        final Edge edge;

        Link(int from, int to, Edge edge) {
            this.from = from;
            this.to = to;
            this.edge = edge;
        }
    }

    private final Map<Integer, Point> nodes = new LinkedHashMap<>();
    private final Map<Integer, List<Link>> links = new HashMap<>();
    private final List<Link> edges = new ArrayList<>();

    /** Reads lines "node id x y floor" and "edge from to weight type"; '#' starts a comment. */
    static RoutingGraph read(String path) throws IOException {
        RoutingGraph g = new RoutingGraph();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String[] t = line.replaceFirst("#.*", "").trim().split("\\s+");
            if (t[0].equals("node")) {
                g.nodes.put(Integer.parseInt(t[1]), new Point(Double.parseDouble(t[2]), Double.parseDouble(t[3]), Integer.parseInt(t[4])));
            } else if (t[0].equals("edge")) {
                Link l = new Link(Integer.parseInt(t[1]), Integer.parseInt(t[2]), new Edge(Double.parseDouble(t[3]), Integer.parseInt(t[4])));
                g.edges.add(l);
                g.links.computeIfAbsent(l.from, k -> new ArrayList<>()).add(l);
                g.links.computeIfAbsent(l.to, k -> new ArrayList<>()).add(new Link(l.to, l.from, l.edge));
            }
        }
        for (Link l : g.edges) {
            if (!g.nodes.containsKey(l.from) || !g.nodes.containsKey(l.to)) throw new IOException("edge to an unknown node in " + path);
        }
        return g;
    }

    static double distance(Point a, Point b, double floorHeight) {
        return Math.sqrt(Math.pow(a.getX() - b.getX(), 2) + Math.pow(a.getY() - b.getY(), 2)
                + Math.pow((a.getFloor() - b.getFloor()) * floorHeight, 2));
    }

    /** Every edge once as its two points, in file order. */
    void allEdges(List<Point> out) {
        for (Link l : edges) {
            out.add(nodes.get(l.from));
            out.add(nodes.get(l.to));
        }
    }

    /** The nearest node on the point's floor, or on any floor when its floor has none. */
    private Integer nearest(Point p, double floorHeight) {
        Integer best = null;
        for (Map.Entry<Integer, Point> n : nodes.entrySet()) {
            Point b = best == null ? null : nodes.get(best);
            boolean sameFloor = n.getValue().getFloor() == p.getFloor();
            if (b == null || (sameFloor && b.getFloor() != p.getFloor())
                    || (sameFloor == (b.getFloor() == p.getFloor()) && distance(p, n.getValue(), floorHeight) < distance(p, b, floorHeight))) {
                best = n.getKey();
            }
        }
        return best;
    }

    /** The shortest path from start to end through their nearest nodes, or null when none joins them. */
    Leg find(Point start, Point end, double floorHeight) {
        Integer s = nearest(start, floorHeight), t = nearest(end, floorHeight);
        if (s == null) return null;
        Map<Integer, Double> dist = new HashMap<>();
        Map<Integer, Link> via = new HashMap<>();
        PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble((double[] q) -> q[0]));
        dist.put(s, 0.0);
        queue.add(new double[]{0, s});
        while (!queue.isEmpty()) {
            double[] q = queue.poll();
            int n = (int) q[1];
            if (n == t) break;
            if (q[0] > dist.get(n)) continue;
            for (Link l : links.getOrDefault(n, Collections.emptyList())) {
                double d = q[0] + l.edge.getWeight();
                if (d < dist.getOrDefault(l.to, Double.POSITIVE_INFINITY)) {
                    dist.put(l.to, d);
                    via.put(l.to, l);
                    queue.add(new double[]{d, l.to});
                }
            }
        }
        if (!dist.containsKey(t)) return null;
        LinkedList<Link> route = new LinkedList<>();
        for (int n = t; n != s; n = via.get(n).from) route.addFirst(via.get(n));

        Leg leg = new Leg();
        leg.points.add(start);
        if (!nodes.get(s).equals(start)) {
            leg.edges.add(new Edge(distance(start, nodes.get(s), floorHeight), Edge.EDGE_PEDESTRIAN));
            leg.points.add(nodes.get(s));
        }
        for (Link l : route) {
            leg.points.add(nodes.get(l.to));
            leg.edges.add(l.edge);
        }
        Point last = leg.points.get(leg.points.size() - 1);
        if (last.equals(end)) {
            leg.points.set(leg.points.size() - 1, end);
        } else {
            leg.edges.add(new Edge(distance(last, end, floorHeight), Edge.EDGE_PEDESTRIAN));
            leg.points.add(end);
        }
        for (Edge e : leg.edges) leg.cost += e.getWeight();
        return leg;
    }

    /** Fills path and edges with the shortest path: 0, or -2 (lists untouched) when none joins the points. */
    int findPath(Point start, Point end, double floorHeight, List<Point> path, List<Edge> edgesOut) {
        Leg leg = find(start, end, floorHeight);
        if (leg == null) return -2;
        path.addAll(leg.points);
        edgesOut.addAll(leg.edges);
        return 0;
    }

    /**
     * From start, goes on to the unvisited point of inpath with the cheapest path each time, adding its index to
     * order and the leg to path and edges (without the leg's first point after the first leg). 0, or -2 (lists
     * untouched) when a point cannot be reached.
     */
    int greedyTour(Point start, List<Point> inpath, double floorHeight, List<Integer> order, List<Point> path, List<Edge> edgesOut) {
        List<Integer> visits = new ArrayList<>();
        Leg tour = new Leg();
        TreeSet<Integer> left = new TreeSet<>();
        for (int i = 0; i < inpath.size(); i++) left.add(i);
        Point at = start;
        while (!left.isEmpty()) {
            Leg best = null;
            int next = -1;
            for (int i : left) {
                Leg leg = find(at, inpath.get(i), floorHeight);
                if (leg == null) return -2;
                if (best == null || leg.cost < best.cost) {
                    best = leg;
                    next = i;
                }
            }
            if (!tour.points.isEmpty()) best.points.remove(0);
            tour.points.addAll(best.points);
            tour.edges.addAll(best.edges);
            visits.add(next);
            left.remove(next);
            at = inpath.get(next);
        }
        order.addAll(visits);
        path.addAll(tour.points);
        edgesOut.addAll(tour.edges);
        return 0;
    }
}
