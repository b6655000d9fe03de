package de.brirevik.api.model;

import java.io.Serializable;

/** Base of the content objects that the lists show. */
public abstract class BaseObject implements Serializable {
}
