// Stand-in for React Native 0.59.3's com.facebook.react.bridge.ReactMethod (the real artifact is not served): marks
// the methods of a native module (DDReactBindingsModule) that JS may call; kept at run time so they can be found.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
