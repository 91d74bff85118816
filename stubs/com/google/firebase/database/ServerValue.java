/*
 * Stand-in for the Firebase Realtime Database library's ServerValue: TIMESTAMP, a placeholder that the
 * in-process tree replaces with the clock (milliseconds since 1970) when it is written.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
