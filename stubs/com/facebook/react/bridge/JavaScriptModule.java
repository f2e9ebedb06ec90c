// Stand-in for React Native's JavaScriptModule: marks an interface whose calls go to JS
// (ReactContext.getJSModule records them, as there is no JS engine on the JVM).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
