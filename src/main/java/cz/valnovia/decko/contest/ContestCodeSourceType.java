/*
 * Two-valued enum that tells unique contest code sources from shared ones.
 */
package cz.valnovia.decko.contest;

public enum ContestCodeSourceType {

    UNIQUE, SHARED
}
