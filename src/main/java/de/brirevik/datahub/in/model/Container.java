/*
 * Plain data holder with public fields and no logic: for each content table, one list of new or
 * changed rows and one list of deleted ids, plus the content's version. No field is initialised
 * here, so a list the input leaves out stays null rather than empty, and readers must check before
 * iterating.
 */
package de.brirevik.datahub.in.model;

import java.util.List;

import de.brirevik.datahub.model.Area;
import de.brirevik.datahub.model.DBMetaInfo;
import de.brirevik.datahub.model.Event;
import de.brirevik.datahub.model.EventTargetGroup;
import de.brirevik.datahub.model.EventTopic;
import de.brirevik.datahub.model.EventType;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Label;
import de.brirevik.datahub.model.Person;
import de.brirevik.datahub.model.Poi;
import de.brirevik.datahub.model.Product;
import de.brirevik.datahub.model.ProductCategory;

/** The content server's container: added or changed rows per table, and the ids of deleted ones. */
public class Container {
    public List<Event> event;
    public List<Exhibitor> exhibitor;
    public List<Product> product;
    public List<Area> area;
    public List<EventTargetGroup> eventTargetGroup;
    public List<EventTopic> eventTopic;
    public List<EventType> eventtype;
    public List<Label> label;
    public List<Person> person;
    public List<Poi> poi;
    public List<ProductCategory> productCategory;

    /**
     * Each deletion list holds the _id values of the matching table's rows, as boxed Longs.
     */
    public List<Long> eventDeletions;
    public List<Long> exhibitorDeletions;
    public List<Long> productDeletions;
    public List<Long> areaDeletions;
    public List<Long> eventTargetGroupDeletions;
    public List<Long> eventTopicDeletions;
    public List<Long> eventTypeDeletions;
    public List<Long> labelDeletions;
    public List<Long> personDeletions;
    public List<Long> poiDeletions;
    public List<Long> productCategoryDeletions;

    /**
     * Version info sent with this container; its mDBVersion is a time in epoch ms.
     */
    public DBMetaInfo dbMetaInfo;
}
