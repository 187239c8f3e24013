/*
 * Empty interface with no methods; it only marks implementing types.
 */
package com.calvoto.model;

public interface Callback {
}
