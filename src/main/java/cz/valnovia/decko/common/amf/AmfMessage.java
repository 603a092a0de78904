package cz.valnovia.decko.common.amf;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import lombok.Data;
import lombok.NonNull;

/**
 * Message holder for [AMF messages]
 */
@Data
public class AmfMessage<T extends Serializable> implements Serializable {

    /**
     * Version stamped on every newly built message; a value set later or read from input is kept
     * as is.
     */
    public static final int CURRENT_VERSION = 3;

    @Expose
    private int version = CURRENT_VERSION;

    @Expose
    private List<AmfMessageHeader> headers = new ArrayList<>();

    @Expose
    private List<AmfMessageBody<T>> bodies = new ArrayList<>();

    /**
     * Create new simple message with ready-to-go body
     */
    @Nonnull
    public static <T extends Serializable> AmfMessage<T> of(@NonNull String targetUri, @NonNull T data) {
        // The body takes the default response URI "/1" from its no-arg constructor, and it holds
        // exactly one data element, so getSingleData returns data for a message built here.
        AmfMessage<T> msg = new AmfMessage<>();
        AmfMessageBody<T> body = new AmfMessageBody<>();
        body.setTargetURI(targetUri);
        body.addData(data);

        msg.addBody(body);

        return msg;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    @Nonnull
    public AmfMessage<T> addHeader(@NonNull AmfMessageHeader header) {
        // Duplicates are kept; each call raises getHeaderCount by one. Returns this so calls can
        // be chained.
        this.headers.add(header);

        return this;
    }

    public int getBodyCount() {
        return bodies.size();
    }

    @Nonnull
    public AmfMessage<T> addBody(@NonNull AmfMessageBody<T> body) {
        this.bodies.add(body);

        return this;
    }

    /**
     * Shortcut method for simple messages in format:
     * <p>
     * - message with only 1 body
     * - body with only 1 data element
     *
     * @return null if there is not exactly one body with exactly one data element
     */
    public T getSingleData() {
        // A null list, from the setter or from input, counts as a wrong count. Two bodies give
        // null even when each holds one element.
        if (bodies == null || bodies.size() != 1) {
            return null;
        }

        // Body data may be null, so it is checked before its size.
        List<T> body = bodies.get(0).getData();
        if (body != null && body.size() == 1) {
            return body.get(0);
        }

        return null;
    }
}
