package de.brirevik.session;

import java.util.HashMap;

/** Which groups of the exhibitor list are expanded, by group name. */
public class ExhibitorGroupState {
    public HashMap<String, Boolean> expanded = new HashMap<>();
}
