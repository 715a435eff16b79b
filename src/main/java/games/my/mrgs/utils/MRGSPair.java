/*
 * Holds two values in public final fields set once by the constructor.
 */
package games.my.mrgs.utils;

public class MRGSPair<F, S> {
    public final F first;
    public final S second;

    public MRGSPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
