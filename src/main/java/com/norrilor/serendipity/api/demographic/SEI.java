package com.norrilor.serendipity.api.demographic;

/**
 * The socio-economic index of a profile. Its values are not part of this tree.
 */
public enum SEI {
}
