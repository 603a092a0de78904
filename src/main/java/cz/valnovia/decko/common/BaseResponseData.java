/*
 * Common part of every server response as read by Gson: raw status text plus code, subcode,
 * message and detail, all deserialized but never serialized. getStatus turns the text into a
 * StatusEnum once and caches it, and faultToString builds and caches a readable error summary on
 * top of that result.
 */
package cz.valnovia.decko.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

import java8.util.Optional;

import javax.annotation.Nonnull;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * This class extends every response data received from server.
 */
@Data
public class BaseResponseData implements Serializable {

    @SerializedName("status")
    @Expose(serialize = false)
    private String statusString;

    /**
     * Null means not parsed yet; an empty Optional means the text was parsed but matched no
     * constant. Being transient keeps Gson from reading or writing it.
     */
    @Setter(AccessLevel.NONE)
    protected transient Optional<StatusEnum> status;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private transient String faultToString;

    /**
     * Return code
     */
    @Expose(serialize = false)
    private String code;

    @Expose(serialize = false)
    private String subcode;

    @Expose(serialize = false)
    private String message;

    @Expose(serialize = false)
    private Map detail;

    /**
     * @return Response status.
     */
    public StatusEnum getStatus() {
        if (status == null) {
            // A missing or empty status text is treated as OK.
            if (statusString != null && !statusString.isEmpty()) {
                try {
                    // Example: the text not modified becomes NOT_MODIFIED; text matching no
                    // constant leaves the Optional empty, and getStatus then returns null.
                    status = Optional.of(StatusEnum.valueOf(statusString.toUpperCase().replace(' ', '_')));
                } catch (IllegalArgumentException e) {
                    status = Optional.empty();
                }
            } else {
                status = Optional.of(StatusEnum.OK);
            }
        }

        // The parsed value is kept for the life of the object, even if statusString is set again
        // later.
        return status.orElse(null);
    }

    /**
     * @return DPS Fault to String
     */
    @Nonnull
    public String faultToString() {
        if (faultToString == null) {
            final StatusEnum st = getStatus();
            // Successful statuses give an empty string, which is cached like any other result.
            if (st != null && st.isOk()) return (faultToString = "");

            StringBuilder sb = new StringBuilder(128);
            sb.append("{");
            // Example: status FAIL, code E1, no subcode and message x give { Status = [FAIL] Code
            // = [ E1 ] Message = [x] }; an unknown status leaves out the Status part.
            if (st != null) {
                sb.append(" Status = [");
                sb.append(st.name());
                sb.append("]");
            }

            if (code != null) {
                sb.append(" Code = [ ");
                sb.append(code);
                // The subcode is printed only together with a code.
                if (subcode != null) {
                    sb.append(" :: ");
                    sb.append(subcode);
                }
                sb.append(" ]");
            }
            if (message != null) {
                sb.append(" Message = [");
                sb.append(message);
                sb.append("]");
            }
            if (detail != null && !detail.isEmpty()) {
                sb.append(" Detail = [");
                sb.append(detail.toString());
                sb.append("]");
            }
            sb.append(" }");

            faultToString = sb.toString();
        }
        return faultToString;
    }

    /**
     * Status enum class.
     */
    public enum StatusEnum {

        OK(true),
        NOT_MODIFIED(true),
        FAIL(false),
        ERROR(false);

        /**
         * Decides isOk and isNotOk: OK and NOT_MODIFIED count as success, FAIL and ERROR do not.
         */
        private final boolean ok;

        StatusEnum(boolean ok) {
            this.ok = ok;
        }

        public boolean isOk() {
            return ok;
        }

        public boolean isNotOk() {
            return !ok;
        }

    }

}
