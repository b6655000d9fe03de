/*
 * Holds a single country name, and toString returns that name unchanged, so the filter prints as
 * the bare country.
 */
package de.brirevik.screens.exhibitor;

import de.brirevik.api.model.IFilter;

/** Keeps the exhibitors of one country. */
public class ExhibitorCountryFilter implements IFilter {
    public final String country;

    public ExhibitorCountryFilter(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return country;
    }
}
