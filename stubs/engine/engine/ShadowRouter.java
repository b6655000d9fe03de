// Stand-in for the native map engine's router (libhdmmapcore) under Robolectric: serves Router's static natives.
// It is not the real engine: it draws nothing, but keeps the routing graph and computes the paths read back.
package engine;

import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.routing.Router.Edge;
import com.prisaza.dm.android.routing.Router.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Router's natives on the graph Init_Native read; every call returns -1 before a successful Init. */
@Implements(Router.class)
public class ShadowRouter {
    private static RoutingGraph graph;

    @Resetter
    public static synchronized void reset() {
        graph = null;
    }

    private static synchronized RoutingGraph graph() {
        return graph;
    }

    @Implementation
    protected static synchronized int Init_Native(String mapdataPath, String cachePath) {
        try {
            graph = RoutingGraph.read(mapdataPath);
            return 0;
        } catch (IOException | RuntimeException e) {
            graph = null;
            return -1;
        }
    }

    @Implementation
    protected static int FindPath_Native1(Point start, Point end, List<Point> path) {
        return FindPath_Native2(start, end, path, new ArrayList<>());
    }

    @Implementation
    protected static int FindPath_Native2(Point start, Point end, List<Point> path, List<Edge> edges) {
        RoutingGraph g = graph();
        return g == null ? -1 : g.findPath(start, end, Router.FLOOR_HEIGHT, path, edges);
    }

    @Implementation
    protected static int GetAllEdges_Native(List<Point> path) {
        RoutingGraph g = graph();
        if (g == null) return -1;
        g.allEdges(path);
        return 0;
    }

    @Implementation
    protected static int FindGreedyTSPPath_Native(Point start, List<Point> inpath, List<Integer> order, List<Point> path) {
        return FindGreedyTSPPath_Native2(start, inpath, order, path, new ArrayList<>());
    }

    @Implementation
    protected static int FindGreedyTSPPath_Native2(Point start, List<Point> inpath, List<Integer> order, List<Point> path, List<Edge> edges) {
        RoutingGraph g = graph();
        return g == null ? -1 : g.greedyTour(start, inpath, Router.FLOOR_HEIGHT, order, path, edges);
    }
}
