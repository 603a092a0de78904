package cz.valnovia.decko.common;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Builder;
import lombok.Value;

/**
 * Signature of a request: its time and a hash over the session token, the time and the data.
 */
@Value
@Builder
public class Signature implements Serializable {

    @Expose
    long ts;
    @Expose
    String hash;
}
