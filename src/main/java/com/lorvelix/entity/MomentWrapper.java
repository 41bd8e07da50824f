/*
 * Pairs a Moment with a comment string.
 */
package com.lorvelix.entity;

public class MomentWrapper {
    public Moment moment;
    public String comment;
}
