/*
 * Serializable, comparable value for one contest code with its id, group code, timestamp and
 * validation state. Gson maps the first four fields from single-letter JSON keys, while state has
 * no @SerializedName. The class-level @Setter(PACKAGE) makes setters package-private, so only this
 * package can change a code after it is built. Sorting orders codes by state, then newest first.
 */
package cz.valnovia.decko.contest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java8.util.Objects;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.Setter;

@Setter(AccessLevel.PACKAGE)
@Data
public class ContestCode implements Serializable, Comparable<ContestCode> {

    @SerializedName("c") private String code;
    @SerializedName("i") private String id;
    @SerializedName("g") private String groupCode;
    @SerializedName("t") private long timestamp;
    private ValidationState state;

    public ContestCode(String code, String id, String groupCode, long timestamp, ValidationState state) {
        this.code = code;
        this.id = id;
        this.groupCode = groupCode;
        this.timestamp = timestamp;
        this.state = state;
    }

    public enum ValidationState {
        /**
         * Each constant sets acquired and pending; rejected is derived as neither, so of the four
         * only REJECTED reports rejected.
         */
        PENDING(false, true),
        ACCEPTED_PENDING(true, true),
        ACQUIRED(true, false),
        REJECTED(false, false);

        private final boolean acquired;
        private final boolean pending;
        private final boolean rejected;

        ValidationState(boolean acquired, boolean pending) {
            this.acquired = acquired;
            this.pending = pending;
            this.rejected = !acquired && !pending;
        }

        public boolean isAcquired() {
            return acquired;
        }

        public boolean isPending() {
            return pending;
        }

        public boolean isRejected() {
            return rejected;
        }
    }

    @Override
    public int compareTo(@NonNull ContestCode o) {
        // States compare by declaration order, PENDING first and REJECTED last; two null states
        // count as equal, but a null on only one side makes the call fail.
        int result = Objects.compare(state, o.state, ValidationState::compareTo);
        if (result == 0) {
            // Arguments are reversed so that ties go newest first: timestamp 200 sorts before 100.
            result = Long.compare(o.timestamp, this.timestamp);
        }
        return result;
    }
}
