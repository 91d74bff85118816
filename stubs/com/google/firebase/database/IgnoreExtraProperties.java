/*
 * Stand-in for the Firebase Realtime Database library's IgnoreExtraProperties: values with no property in
 * the class are left out when DataSnapshot.getValue(Class) maps into it (which the stand-in always does).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
