/*
 * Holds a user-switch token (login, user id, token string) with a validity status. It is
 * serialized through Gson @Expose fields and copied via its builder.
 */
package cz.valnovia.decko.user;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.common.DeepCopyFeature;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

@Data
@AllArgsConstructor
@Builder(toBuilder = true)
public class SwitchUserToken implements DeepCopyFeature<SwitchUserToken> {

    @Expose
    private String login;

    @Expose
    private Long userId;

    @Expose
    private String token;

    @Builder.Default
    private Status status = Status.UNKNOWN;

    @Override
    public SwitchUserToken copy() {
        // The copy shares field values, which are all immutable types.
        return this.toBuilder().build();
    }

    public enum Status {

        /**
         * Only OK counts as ok; every other status, including the default UNKNOWN, is not ok.
         */
        OK(true),

        CORRUPTED(false),

        EXPIRED(false),

        UNACTIVE(false),

        UNAUTHORIZED(false),

        UNKNOWN(false),

        FAILED(false);


        private final boolean ok;

        Status(boolean ok) {

            this.ok = ok;
        }

        public boolean isOk() {

            return ok;
        }

        public boolean isNotOk() {

            return !ok;
        }

        public static Status of(@Nonnull String statusString) {

            // Case-insensitive: "expired" gives EXPIRED, while an unknown string gives null.
            return EnumUtils.getEnum(Status.class, StringUtils.upperCase(statusString));
        }
    }
}
