/*
 * Four states of a paged list load: loading, more available, none left, error.
 */
package com.calvoto.model;

public enum LoadState
{
    LOADING, 
    MORE, 
    NO_MORE, 
    ERROR;
}
