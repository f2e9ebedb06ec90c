package com.brabevio.abc.data.model;

import java.io.Serializable;

/** Base of the data models the app reads from JSON. */
public class BaseModel implements Serializable {
}
