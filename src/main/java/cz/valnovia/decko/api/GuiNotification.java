package cz.valnovia.decko.api;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A notification for the GUI, queued in {@link AppState} and handed on to {@link BackendConfig#getGuiNotificationsQueue()}.
 */
@Getter
@ToString
@SuperBuilder
public class GuiNotification implements Serializable {

    private final String code;
    private final String message;
    @Builder.Default
    private final StatusEnum status = StatusEnum.INFO;

    public enum StatusEnum {
        INFO, WARNING, ERROR
    }

    /**
     * Periodic synchronization changed the app state.
     */
    @SuperBuilder
    public static class SynchronizationFinishedNotification extends GuiNotification {
    }

    /**
     * Static files of a repository were downloaded.
     */
    @SuperBuilder
    public static class StaticFilesSynchronizationFinishedNotification extends GuiNotification {
    }
}
