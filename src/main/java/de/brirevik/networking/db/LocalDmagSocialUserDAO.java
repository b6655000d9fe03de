/*
 * Queries and replaces the attendee table of the networking database through an ORMLite Dao taken
 * from the NetworkingOrmLiteSqliteHelper singleton. getSections feeds a sectioned and filtered
 * attendee list, and getCountryCodes feeds the country filter. replaceAll serves the sync and
 * rewrites the table only when the downloaded list differs from the stored one.
 */
package de.brirevik.networking.db;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

import de.brirevik.api.model.DaoHandler;

/** The attendees of the networking database. */
public class LocalDmagSocialUserDAO {
    private final Dao<LocalDmagSocialUser, Long> dao;

    private LocalDmagSocialUserDAO(Dao<LocalDmagSocialUser, Long> dao) {
        this.dao = dao;
    }

    public static LocalDmagSocialUserDAO instance(Context context) {
        return new LocalDmagSocialUserDAO(NetworkingOrmLiteSqliteHelper.instance(context).getSocialUserDao());
    }

    /**
     * The attendees by the first letter of their first name ("#" for others), sorted by name:
     * those whose name or headline contains the search text (all without one), only of the
     * country given (all without one).
     */
    public TreeMap<String, List<LocalDmagSocialUser>> getSections(String search, String countryCode) {
        TreeMap<String, List<LocalDmagSocialUser>> sections = new TreeMap<>();
        List<LocalDmagSocialUser> users = DaoHandler.sql(() -> {
            QueryBuilder<LocalDmagSocialUser, Long> query = dao.queryBuilder().orderBy("firstName", true).orderBy("lastName", true);
            // For stored rows the id is the primary key and so is never null. This clause matches
            // them all and gives the where a first clause, so each and(2) below has two clauses to
            // join.
            Where<LocalDmagSocialUser, Long> where = query.where().isNotNull("_id");
            if (search != null && !search.isEmpty()) {
                // The search text is wrapped for a contains match, which SQLite's LIKE checks
                // case-insensitively for ASCII letters. or(3) joins the three like clauses and
                // and(2) joins that to the first clause; for the search ann, a row matches when
                // its first name, last name or headline contains ann.
                String like = "%" + search + "%";
                where.like("firstName", new SelectArg(like));
                where.like("lastName", new SelectArg(like));
                where.like("headline", new SelectArg(like));
                where.or(3).and(2);
            }
            // An empty country code still filters and matches only rows with an empty code; only
            // null turns the filter off.
            if (countryCode != null) {
                where.eq("countryCode", new SelectArg(countryCode)).and(2);
            }
            return query.query();
        });
        for (LocalDmagSocialUser user : users) {
            // The first character is upper-cased with the root locale, and a digit or symbol falls
            // to #: ben goes under B and 2Pac under #. Each section keeps the query's name order,
            // and the TreeMap sorts keys by char value, so # comes before A.
            String first = user.firstName == null || user.firstName.isEmpty() ? "#" : user.firstName.substring(0, 1).toUpperCase(Locale.ROOT);
            String key = Character.isLetter(first.charAt(0)) ? first : "#";
            if (!sections.containsKey(key)) sections.put(key, new ArrayList<>());
            sections.get(key).add(user);
        }
        return sections;
    }

    /** The attendees' country codes, sorted. */
    public List<String> getCountryCodes() {
        TreeSet<String> codes = new TreeSet<>();
        // Null codes are skipped, and the TreeSet drops duplicates and sorts, so DE, AT, DE gives
        // [AT, DE].
        for (LocalDmagSocialUser user : DaoHandler.sql(dao::queryForAll)) {
            if (user.countryCode != null) codes.add(user.countryCode);
        }
        return new ArrayList<>(codes);
    }

    /** Stores the attendees in place of the kept ones; true when that changed them. */
    public boolean replaceAll(List<LocalDmagSocialUser> users) {
        Gson gson = new Gson();
        List<LocalDmagSocialUser> before = DaoHandler.sql(() -> dao.queryBuilder().orderBy("_id", true).query());
        List<LocalDmagSocialUser> after = new ArrayList<>(users);
        // Sorted by id like the stored list, so the same attendees in another order count as
        // unchanged; every attendee needs a non-null _id for this comparison.
        Collections.sort(after, (a, b) -> a._id.compareTo(b._id));
        // Compares the two lists field by field through their Gson JSON, because the class has no
        // equals.
        if (gson.toJson(before).equals(gson.toJson(after))) return false;
        DaoHandler.sql(() -> {
            dao.deleteBuilder().delete();
            for (LocalDmagSocialUser user : after) dao.create(user);
            return null;
        });
        return true;
    }
}
