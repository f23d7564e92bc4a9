package kd.wtc.wtbs.business.rulecondition;

@FunctionalInterface
public interface ThreeFunction<P1, P2, P3> {
    /**
     * apply take three args
     *
     * @param p1 first param
     * @param p2 second param
     * @param p3 third param
     */
    void apply(P1 p1, P2 p2, P3 p3);
}
