package de.brirevik.datahub.dao;

import java.util.HashMap;

import de.brirevik.api.model.DaoHandler;

/** Shared lookups of the content lists. */
public class CommonDAO {
    public static CommonDAO instance(DaoHandler daoHandler) {
        return new CommonDAO();
    }

    /** The letters that list headers file accented initials under, each with the regex of its accented forms. */
    public HashMap<String, String> getLetterReplacementRegexMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("A", "[ÀÁÂÃÄÅ]");
        map.put("E", "[ÈÉÊË]");
        map.put("O", "[ÒÓÔÕÖ]");
        map.put("U", "[ÙÚÛÜ]");
        return map;
    }
}
