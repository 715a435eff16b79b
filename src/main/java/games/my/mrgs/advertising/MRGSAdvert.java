package games.my.mrgs.advertising;

/**
 * A full-screen advert whose content comes from the server.
 */
public interface MRGSAdvert {

    interface LoadDelegate {
        void onAdvertisingLoaded();

        void onAdvertisingLoadingError();
    }

    interface ShowDelegate {
        void onAdvertisingClose();
    }
}
