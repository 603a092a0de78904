/*
 * Serializable value with three Gson-exposed fields; Lombok generates accessors and equality, and
 * @NonFinal allows subclassing.
 */
package cz.valnovia.decko.user;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class SchoolClass implements Serializable {

    @Expose
    long id;

    @Expose
    long idx;

    @Expose
    String title;

}
