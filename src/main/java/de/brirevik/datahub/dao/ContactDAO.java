/*
 * Looks up an exhibitor's contact: getContactByExhibitor returns the first row whose exhibitorId
 * matches, or null when none does.
 */
package de.brirevik.datahub.dao;

import de.brirevik.api.model.DaoHandler;
import de.brirevik.datahub.model.Contact;

public class ContactDAO extends BaseDAO<Contact> {
    private ContactDAO(DaoHandler daoHandler) {
        super(daoHandler, Contact.class);
    }

    public static ContactDAO instance(DaoHandler daoHandler) {
        return new ContactDAO(daoHandler);
    }

    public Contact getContactByExhibitor(Long exhibitorId) {
        return first("exhibitorId", exhibitorId);
    }
}
