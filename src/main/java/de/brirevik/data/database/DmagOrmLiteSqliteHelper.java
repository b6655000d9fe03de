/*
 * Opens the fair content database through one process-wide helper. When the file is first made, it
 * creates every table in TABLES and fills it from the bundled datahub.json. Each table's rows are
 * read from the JSON member named after the model class's simple name and inserted through the DAO
 * bound to this helper.
 */
package de.brirevik.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Area;
import de.brirevik.datahub.model.Contact;
import de.brirevik.datahub.model.DBMetaInfo;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.EventTargetGroup;
import de.brirevik.datahub.model.EventTopic;
import de.brirevik.datahub.model.EventType;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Label;
import de.brirevik.datahub.model.Person;
import de.brirevik.datahub.model.Poi;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.datahub.model.Product;
import de.brirevik.datahub.model.ProductCategory;

/**
 * The fair content database (datahub.db). Made on first use from the asset datahub.json, which
 * holds each table's rows under the model's class name.
 */
public class DmagOrmLiteSqliteHelper extends OrmLiteSqliteOpenHelper {
    /**
     * The order in which tables are created and filled; a class missing from this array is neither
     * created nor seeded.
     */
    public static final Class<?>[] TABLES = {DBMetaInfo.class, Label.class, Area.class,
            EventTargetGroup.class, EventTopic.class, EventType.class, ProductCategory.class,
            Exhibitor.class, Contact.class, Person.class, Product.class, Event.class, Poi.class,
            PoiAreaMapping.class};

    private static DmagOrmLiteSqliteHelper instance;
    private final Context context;
    private final DaoHandler daoHandler = new DaoHandler(this);

    private DmagOrmLiteSqliteHelper(Context context) {
        // Version 1, so onCreate runs only for a new file and the seed is never reapplied to an
        // existing database.
        super(context, "datahub.db", null, 1);
        // Kept for the asset manager that onCreate needs; instance() passes the application
        // context.
        this.context = context;
    }

    public static synchronized DmagOrmLiteSqliteHelper instance(Context context) {
        if (instance == null) instance = new DmagOrmLiteSqliteHelper(context.getApplicationContext());
        return instance;
    }

    public DaoHandler getDaoHandler() {
        return daoHandler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("datahub.json"), "UTF-8")) {
            Gson gson = new Gson();
            // The whole file is parsed into memory once and then split per table.
            JsonObject content = gson.fromJson(reader, JsonObject.class);
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
                JsonElement rows = content.get(table.getSimpleName());
                // A class with no member in the JSON gets an empty table rather than a failure; a
                // JSON without "Poi" still creates the Poi table.
                if (rows == null) continue;
                Dao<Object, Object> dao = daoHandler.getDao((Class<Object>) table);
                // TypeToken builds List<table> at run time, so Gson makes objects of each table's
                // class, e.g. List<Exhibitor>.
                for (Object row : (List<Object>) gson.fromJson(rows, TypeToken.getParameterized(List.class, table).getType())) {
                    dao.create(row);
                }
            }
        } catch (IOException | java.sql.SQLException e) {
            // Any read or insert failure aborts creation as an unchecked exception, since onCreate
            // cannot throw checked ones.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
