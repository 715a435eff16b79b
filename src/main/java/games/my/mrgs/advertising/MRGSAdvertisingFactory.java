/*
 * Each call builds a new MRGSAdvertImpl with no delegates or content set.
 */
package games.my.mrgs.advertising;

import games.my.mrgs.advertising.internal.MRGSAdvertImpl;

public final class MRGSAdvertisingFactory {
    public static MRGSAdvert createMRGSAdvertising(boolean rewarded) {
        return new MRGSAdvertImpl();
    }
}
