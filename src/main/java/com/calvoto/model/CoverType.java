/*
 * Two cover image sizes: thumbnail and tiny.
 */
package com.calvoto.model;

public enum CoverType {
    THUMBNAIL,
    TINY;
}
