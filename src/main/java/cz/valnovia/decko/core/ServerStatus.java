/*
 * Immutable, serializable value holding the server time returned by getServerStatus.
 */
package cz.valnovia.decko.core;

import java.io.Serializable;
import java.util.Date;

import lombok.Value;

@Value
public class ServerStatus implements Serializable {
    Date now;
}
