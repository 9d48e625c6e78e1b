package com.norrilor.serendipity.api.demographic;

/**
 * The life-stage index of a profile. Its values are not part of this tree.
 */
public enum LSI {
}
