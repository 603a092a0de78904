/*
 * Gender values; the constant names are lowercase as written.
 */
package cz.valnovia.decko.api;

public enum Gender {

    male,
    female,
    unknown

}
