package cz.valnovia.decko.core;

import cz.valnovia.decko.common.AbstractDpService;
import cz.valnovia.decko.common.di.Component;

import java.util.Map;
import java.util.logging.Logger;

import lombok.NonNull;

/**
 * API service for sending messages.
 */
@Component
public final class MessageService extends AbstractDpService {

    private static final Logger log = Logger.getLogger(MessageService.class.getName());

    /**
     * Each MessageService creates its own MessageApiService instance.
     */
    private final MessageApiService apiService = new MessageApiService();

    /**
     * Sends a message within the current session.
     *
     * @param messageType type of the message
     * @param params message parameters
     */
    public void sendMessage(@NonNull String messageType, @NonNull Map params) {
        // Always sends within the session returned by getSession().
        apiService.sendMessage(this.getSession(), messageType, params);
    }
}
