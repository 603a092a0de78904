package cz.valnovia.decko.common.amf;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Named header entry. Data may hold a header value of any type.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AmfMessageHeader implements Serializable {

    /**
     * header name
     */
    @Expose
    private String name;

    /**
     * if flag needs to be processed by server
     */
    @Expose
    private boolean mustUnderstand;
    @Expose
    private Object data;   // header value
}
