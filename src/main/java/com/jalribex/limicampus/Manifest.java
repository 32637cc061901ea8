/*
 * Exposes the app's custom message-receiving permission name as a constant string.
 */
package com.jalribex.limicampus;

public final class Manifest {
    public final static class permission {
        public static final String RECEIVE_MSG = "com.jalribex.limicampus.permission.RECEIVE_MSG";
    }
}
