/*
 * Holds one process-wide display mode as a mutable static int that starts at 0.
 */
package com.calvoto.model;

public final class AppConfig
{
    public static int displayMode;
}
