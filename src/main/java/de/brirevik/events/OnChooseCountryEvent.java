package de.brirevik.events;

/** A country chosen in the attendee list's country filter: its name and its ISO code. */
public class OnChooseCountryEvent {
    public final String country;
    public final String countryCode;

    public OnChooseCountryEvent(String country, String countryCode) {
        this.country = country;
        this.countryCode = countryCode;
    }
}
