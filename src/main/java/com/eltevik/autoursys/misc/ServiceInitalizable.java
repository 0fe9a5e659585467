package com.eltevik.autoursys.misc;

/**
 * Service that needs an explicit initialization step, optionally ordered by priority.
 */
public interface ServiceInitalizable {

    /**
     * @return The priority to be used while calling the {@link ServiceInitalizable#initialize()}.
     */
    default Integer initPrio() {
        // Null means the service declares no initialization priority.
        return null;
    }

    /**
     * Initializes the service.
     */
    void initialize() throws Exception;
}
