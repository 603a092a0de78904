package cz.valnovia.decko.common;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Base request data for inheritance - include signature.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class BaseRequestSigData extends BaseRequestData {

    /**
     * Null until the caller has computed the hash and set it.
     */
    @Expose
    private Signature signature;

}
