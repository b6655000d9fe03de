package de.brirevik.api.model;

import java.io.Serializable;

/** A filter of a list; filter lists travel in bundles, so it is serialisable. */
public interface IFilter extends Serializable {
}
