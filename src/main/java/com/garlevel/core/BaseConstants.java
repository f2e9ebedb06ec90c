package com.garlevel.core;

/**
 * Base of the SDK's constant classes.
 */
public class BaseConstants {
}
