package com.brabevio.newretailapp;

/** The start command run on its own call file (src/test/resources/start/calls.txt), as a test. */
public class StartAppTest extends StartApp {
}
