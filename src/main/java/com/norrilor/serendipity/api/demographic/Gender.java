package com.norrilor.serendipity.api.demographic;

/**
 * The acceptable values of gender
 */
public enum Gender {

    UNKNOWN, MALE, FEMALE, TRANSGENDER, NEUTRAL, OTHER

}
