/*
 * Lists an exhibitor's people: getPersonByExhibitor returns an open cursor over every person row
 * with that exhibitorId, which the caller must close.
 */
package de.brirevik.datahub.dao;

import com.j256.ormlite.dao.CloseableIterator;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Person;

public class PersonDAO extends BaseDAO<Person> {
    private PersonDAO(DaoHandler daoHandler) {
        super(daoHandler, Person.class);
    }

    public static PersonDAO instance(DaoHandler daoHandler) {
        return new PersonDAO(daoHandler);
    }

    public CloseableIterator<Person> getPersonByExhibitor(Long exhibitorId) {
        return iterator("exhibitorId", exhibitorId);
    }
}
