// Stand-in for the host platform's API.
package kd.bos.trace;

public class Tracer {
    public static TraceSpan create(String component, String name) {
        return () -> {
        };
    }
}
