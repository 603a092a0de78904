package cz.valnovia.decko.common.amf;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import java8.util.Objects;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

/**
 * Body element for AMF message. Body element carries the data of a request or a response.
 *
 * @see AmfMessage
 * @see AmfMessageHeader
 */
@Data
@AllArgsConstructor
public class AmfMessageBody<T extends Serializable> implements Serializable {

    /**
     * This is default response handler URI. / indicates hierarchy and 1 is in fact counter
     * of messages. This id is used for all requests.
     */
    public static final String DEFAULT_RESPONSE_HANDLER_ID = "/1";

    /**
     * name of called method (if body is request) or name of called method with reply
     * "/onResult" suffix (if body is response)
     */
    @Expose
    private String targetURI;

    /**
     * correlation, used for linking response with corresponding request. Has format "/num" or like
     * "/num/path/"
     */
    @Expose
    private String responseURI;

    /**
     * name of called method during reply
     */
    @Expose(deserialize = true, serialize = false)
    private String replyMethod;

    /**
     * message's body, can be null
     */
    @Expose
    private List<T> data;

    /**
     * Defaults: an empty target, "/1" as the response URI shared by all requests, and a mutable
     * empty list so that addData works. The all-args constructor sets none of these.
     */
    public AmfMessageBody() {
        this.targetURI = "";
        this.responseURI = DEFAULT_RESPONSE_HANDLER_ID;
        this.data = new ArrayList<>();
    }

    @Nonnull
    public AmfMessageBody<T> addData(@NonNull T data) {
        // Data can be set to null through the setter or the all-args constructor. In that case
        // this throws a NullPointerException before anything is added.
        Objects.requireNonNull(this.data);
        this.data.add(data);

        return this;
    }
}
