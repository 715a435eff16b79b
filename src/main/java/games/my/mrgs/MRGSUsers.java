/*
 * Holds the current user id in one shared instance; the field is volatile so a set on one thread
 * is seen by readers on others.
 */
package games.my.mrgs;

import java.util.Optional;

/**
 * The application's current user, which the application sets.
 */
public final class MRGSUsers {
    private static final MRGSUsers instance = new MRGSUsers();

    private volatile String currentUserId;

    public static MRGSUsers getInstance() {
        return instance;
    }

    public void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    public Optional<String> getCurrentUserIdOptional() {
        // Null and empty ids both read as absent, so PurchaseRequest then adds no user to its
        // payload.
        return Optional.ofNullable(currentUserId).filter(id -> !id.isEmpty());
    }
}
