// Stand-in for the host platform's API.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
