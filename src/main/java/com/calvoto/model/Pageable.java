/*
 * Declares an empty package-private interface with no members.
 */
package com.calvoto.model;

interface Pageable {

}
