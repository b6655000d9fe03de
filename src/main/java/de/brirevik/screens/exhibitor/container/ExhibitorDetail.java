/*
 * Builds and fills an exhibitor detail screen as a vertical stack of child views: a title block,
 * profile text, link rows to partner exhibitors, events and product categories, a product gallery,
 * the parent exhibitor, contact persons and an address block. init adds the children at fixed
 * indices, and onFinishInflate wraps four of them in ButterKnife view holders. Two loaders feed
 * the screen: a products loader whose result goes straight to the gallery, and a background loader
 * that gathers the exhibitor, its contact, persons and link counts into one ExhibitorDetailObject,
 * which onLoadFinished spreads over the views. The overflow icon posts an action sheet request
 * through EventBus, and onEvent handles the chosen action using the exhibitor that showActionSheet
 * stored.
 */
package de.brirevik.screens.exhibitor.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;

import de.greenrobot.event.EventBus;
import de.brirevik.LoaderIds;
import de.brirevik.analytics.TrackType;
import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.api.model.DateUtil;
import de.brirevik.app.R;
import de.brirevik.common.config.Config;
import de.brirevik.common.config.Settings;
import de.brirevik.common.util.StringUtils;
import de.brirevik.data.bookmark.BookmarkDatabaseHelper;
import de.brirevik.data.dao.DAOHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.data.util.Logs;
import de.brirevik.datahub.dao.ContactDAO;
import de.brirevik.datahub.dao.EventDAO;
import de.brirevik.datahub.dao.ExhibitorDAO;
import de.brirevik.datahub.dao.PersonDAO;
import de.brirevik.datahub.dao.PoiAreaMappingDAO;
import de.brirevik.datahub.dao.ProductCategoryDAO;
import de.brirevik.datahub.model.Contact;
import de.brirevik.datahub.model.Exhibitor;
import de.brirevik.datahub.model.Label;
import de.brirevik.datahub.model.Person;
import de.brirevik.datahub.model.PoiAreaMapping;
import de.brirevik.econda.EcondaTrackingHelper;
import de.brirevik.events.ActionSheetEvent;
import de.brirevik.myvenue.dao.BookmarkDAO;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.base.BaseDetail;
import de.brirevik.screens.bookmark.BookmarkHelper;
import de.brirevik.screens.person.ContactPersonListView;
import de.brirevik.screens.product.container.ProductGallery;
import de.brirevik.ui.ExpandableTextView;
import de.brirevik.ui.MarginView;
import de.brirevik.ui.SingleLineSingleLinkView;
import de.brirevik.ui.SingleLinkView;
import de.brirevik.ui.TagListView;
import de.brirevik.ui.icon.TextIcon;
import de.brirevik.util.BaseAsyncTaskLoader;
import de.brirevik.util.GlideHelper;
import de.brirevik.util.ShareUtils;
import de.brirevik.util.ViewGroupUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the callbacks for both loaders, so the result type is Object; onLoadFinished tells the
 * two results apart by the loader's class.
 */
public class ExhibitorDetail extends BaseDetail implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Created in onFinishInflate from the children at DETAIL_TITLE, DETAIL_CONTACT, PROFILE and
     * MAIN_EXHIBITOR; they stay null until then, so every setter below needs onFinishInflate to
     * have run first.
     */
    private DetailTitleViewHolder detailTitleViewHolder;
    private ContactViewHolder contactViewHolder;
    private DetailPropertiesViewHolder profileViewHolder;
    private MainExhibitorViewHolder mainExhibitorViewHolder;

    /**
     * Built in init with a visible bottom border; setOtherExhibitorsAndEventLink later sets their
     * visibility, borders, counts and routes.
     */
    private SingleLinkView otherExhibitorLink;
    private SingleLinkView productCategoriesLink;

    /**
     * Spacer below the link rows, hidden when none of the three link rows has anything to show.
     */
    private MarginView marginTwo;
    private ProductGallery productGallery;
    private SingleLinkView eventLink;
    private ContactPersonListView contactPersonView;
    /**
     * Exhibitor the action sheet was opened for. Only showActionSheet sets it, and onEvent reads
     * it, so onEvent relies on showActionSheet having run first.
     */
    private Exhibitor exhibitor;

    /**
     * Child positions in the stack, each one more than the previous: DETAIL_TITLE is 0, PROFILE 1,
     * and so on up to DETAIL_CONTACT at 10. init passes each index to addChildView, and
     * onFinishInflate reads children back with getChildAt at the same index. Inserting a view
     * therefore means renumbering this chain and keeping the init order in step.
     */
    private static final int DETAIL_TITLE = 0;
    private static final int PROFILE = DETAIL_TITLE + 1;
    private static final int MARGIN_ONE = PROFILE + 1;
    private static final int OTHER_EXHIBITOR = MARGIN_ONE + 1;
    private static final int EVENT_LINK = OTHER_EXHIBITOR + 1;
    private static final int PRODUCT_CATEGORY_LINK = EVENT_LINK + 1;
    private static final int MARGIN_TWO = PRODUCT_CATEGORY_LINK + 1;
    private static final int PRODUCT_GALLERY = MARGIN_TWO + 1;
    private static final int MAIN_EXHIBITOR = PRODUCT_GALLERY + 1;
    private static final int CONTACT_PERSON = MAIN_EXHIBITOR + 1;
    private static final int DETAIL_CONTACT = CONTACT_PERSON + 1;
    /**
     * Lets the analytics call in onLoadFinished fire only for the first delivered exhibitor; later
     * redeliveries of the loader result skip it.
     */
    private boolean isFirstLoad = true;

    /**
     * Latest detail result. setExhibitorHeader, setMainExhibitor and the link setters read
     * exhibitor.legacyID from it for their track types, so it must be assigned before they run.
     */
    private ExhibitorDetailObject exhibitorObject;

    public ExhibitorDetail(Context context) {
        super(context);
    }

    public ExhibitorDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExhibitorDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        // Adds eleven children, one per index constant and in ascending order, so each view lands
        // at the position its constant names.
        super.init();

        View detailTitleView = inflate(getContext(), R.layout.custom_exhibitor_detail_title_layout, null);
        addChildView(detailTitleView, DETAIL_TITLE);

        View profileView = inflate(getContext(), R.layout.custom_exhibitor_detail_properties_layout, null);
        addChildView(profileView, PROFILE);

        MarginView marginView = new MarginView(getContext());
        // Transparent spacer. getDimension returns pixels as a float, which is truncated to int
        // here.
        marginView.setAttributeSet(R.color.transparent, -1, (int) getContext().getResources().getDimension(R.dimen.medium_view_margin));
        addChildView(marginView, MARGIN_ONE);

        otherExhibitorLink = new SingleLinkView(getContext(), R.layout.custom_detail_single_link_layout);
        otherExhibitorLink.setBottomBorderVisibility(View.VISIBLE);
        addChildView(otherExhibitorLink, OTHER_EXHIBITOR);

        eventLink = new SingleLinkView(getContext(), R.layout.custom_detail_single_link_layout);
        eventLink.setBottomBorderVisibility(View.VISIBLE);
        addChildView(eventLink, EVENT_LINK);

        // The three link rows share one layout and all start with the bottom border shown.
        productCategoriesLink = new SingleLinkView(getContext(), R.layout.custom_detail_single_link_layout); //Add product categories link
        productCategoriesLink.setBottomBorderVisibility(View.VISIBLE);
        addChildView(productCategoriesLink, PRODUCT_CATEGORY_LINK);

        marginTwo = new MarginView(getContext());
        marginTwo.setAttributeSet(R.color.transparent, -1, (int) getContext().getResources().getDimension(R.dimen.large_view_margin));
        addChildView(marginTwo, MARGIN_TWO);

        productGallery = new ProductGallery(getContext());
        addChildView(productGallery, PRODUCT_GALLERY);

        View mainExhibitor = inflate(getContext(), R.layout.custom_exhibitor_detail_main_exhibitor_layout, null);
        addChildView(mainExhibitor, MAIN_EXHIBITOR);
        contactPersonView = new ContactPersonListView(getContext());
        addChildView(contactPersonView, CONTACT_PERSON);

        View contactView = inflate(getContext(), R.layout.custom_exhibitor_detail_contact_layout, null);
        addChildView(contactView, DETAIL_CONTACT);
    }

    @Override
    public void onFinishInflate() {
        // ButterKnife's @Bind fields are required, so binding throws if a child at these indices
        // is not the layout carrying the expected ids.
        super.onFinishInflate();
        detailTitleViewHolder = new DetailTitleViewHolder(getChildAt(DETAIL_TITLE));
        contactViewHolder = new ContactViewHolder(getChildAt(DETAIL_CONTACT));
        profileViewHolder = new DetailPropertiesViewHolder(getChildAt(PROFILE));
        mainExhibitorViewHolder = new MainExhibitorViewHolder(getChildAt(MAIN_EXHIBITOR));
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Loader<Object> onCreateLoader(final int id, Bundle bundle) {
        // Both loaders need an "id" string in the bundle. Long.valueOf throws
        // NumberFormatException for a null or non-numeric value before any loader is built. The
        // product-list id also sets the screen's track type, and every other id gets the detail
        // loader.
        final Long exhibitorId = Long.valueOf(bundle.getString("id"));
        Loader loader = null;
        if (LoaderIds.LOADER_EXHIBITOR_DETAIL_PRODUCT_LIST == id) {
            setTrackType(new TrackType("exhibitor/", bundle.getString("id")));
            loader = new ProductGallery.ProductsLoader(getContext(), exhibitorId);
        } else {
            try {
                // Anonymous subclass, which is why the method carries the StaticFieldLeak
                // suppression. If constructing it throws, the error is logged and null is
                // returned.
                loader = new BaseAsyncTaskLoader<Object>(getContext()) {
                    @Override
                    public Object loadInBackground() {
                        // Every query below runs on the loader's background thread against the
                        // datahub database, not the bookmark database used in setExhibitorHeader.
                        DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(getContext()).getDaoHandler();
                        ExhibitorDetailObject exhibitorDetailObject = new ExhibitorDetailObject();

                        exhibitorDetailObject.exhibitor = ExhibitorDAO.instance(daoHandler).getExhibitor(exhibitorId);
                        exhibitorDetailObject.contact = ContactDAO.instance(daoHandler).getContactByExhibitor(exhibitorId);
                        // Drains the person iterator into the list, so the result carries plain
                        // data once the background work ends.
                        Iterator<Person> persons = PersonDAO.instance(daoHandler).getPersonByExhibitor(exhibitorId);
                        while (persons.hasNext()) {
                            exhibitorDetailObject.persons.add(persons.next());
                        }
                        // Booth and parent lookups need a found exhibitor and a non-null id.
                        // Otherwise poiAreaMapping and mainExhibitor stay null, and a null
                        // mainExhibitor hides the parent block.
                        if (exhibitorDetailObject.exhibitor != null && exhibitorDetailObject.exhibitor.boothID != null) {
                            exhibitorDetailObject.poiAreaMapping = PoiAreaMappingDAO.instance(daoHandler).getBooth(exhibitorDetailObject.exhibitor.boothID);
                        }
                        if (exhibitorDetailObject.exhibitor != null && exhibitorDetailObject.exhibitor.parentExhibitorId != null) {
                            long mainExhibitorId = exhibitorDetailObject.exhibitor.parentExhibitorId;
                            exhibitorDetailObject.mainExhibitor = ExhibitorDAO.instance(daoHandler).getExhibitor(mainExhibitorId);
                        }
                        // Partner exhibitors are only counted. The exhibitor id is passed as a
                        // string here and to the product category count, but as a long to the
                        // event count.
                        CloseableIterator<Exhibitor> partnerExhibitor = ExhibitorDAO.instance(daoHandler).getPartnerExhibitors(String.valueOf(exhibitorId));
                        exhibitorDetailObject.otherExhibitorCount = DAOHelper.instance(daoHandler).getCount(partnerExhibitor);
                        exhibitorDetailObject.eventCount = EventDAO.instance(daoHandler).getEventCountForExhibitor(exhibitorId);
                        exhibitorDetailObject.productCategroiesCount = ProductCategoryDAO.instance(daoHandler).getProductCategoryCountForExhibitor(String.valueOf(exhibitorId));

                        return exhibitorDetailObject;
                    }
                };
            } catch (Exception ex) {
                Logs.e(ex);
            }

        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // A product result reaches the gallery only when it is non-null. A null product result
        // falls into the else branch, where the data check drops it. Any other non-null data is
        // cast to ExhibitorDetailObject.
        if (loader instanceof ProductGallery.ProductsLoader && data != null) {
            productGallery.onLoadFinished(loader, data);
        } else {
            if (data != null) {

                exhibitorObject = (ExhibitorDetailObject) data;

                // Nothing is updated when the exhibitor was not found, so the views keep what they
                // showed before.
                if (exhibitorObject.exhibitor != null) {
                    // The header runs before setExhibitorProfile because it sets the screen's
                    // track type, which setContent passes on to the description view.
                    setExhibitorHeader(exhibitorObject.exhibitor);
                    contactPersonView.setTrackType(new TrackType("exhibitor/", exhibitorObject.exhibitor.legacyID));
                    contactPersonView.setContactDetail(exhibitorObject.persons.iterator());
                    setExhibitorContactDetail(exhibitorObject.exhibitor, exhibitorObject.contact);
                    setExhibitorHeader(exhibitorObject.exhibitor);
                    setExhibitorProfile(StringUtils.formatString(exhibitorObject.exhibitor.profile));
                    setDetailFunction(exhibitorObject.exhibitor);
                    setMainExhibitor(exhibitorObject.mainExhibitor);
                    // The link routes are built from _id, while the track types use legacyID.
                    setOtherExhibitorsAndEventLink(exhibitorObject.exhibitor._id, exhibitorObject.otherExhibitorCount, exhibitorObject.eventCount, exhibitorObject.productCategroiesCount);

                    // The flag is cleared before tracking, so the call happens at most once per
                    // view instance.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        EcondaTrackingHelper.trackExhibitor(exhibitorObject.exhibitor.directLink, exhibitorObject.exhibitor.getDisplayName());
                    }

                }
            }
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void setExhibitorContactDetail(Exhibitor exhibitor, Contact contactPerson) {

        // Counts the rows that got content, adding one for each helper call that returns true. The
        // block is shown only when the count is above zero. The name is always set but never
        // counted. For example, street and website set with no contact gives 2, so the block is
        // shown. With nothing set and a null contact the count is 0, so the block is hidden.
        int countContactView = 0;
        contactViewHolder.contactName.setText(StringUtils.formatString(exhibitor.name));
        // The address rows take text, while the website is stored as a tag. The website click
        // listener in ContactViewHolder reads that tag as the route.
        countContactView = countContactView + (ViewGroupUtils.setTextWithVisibility(contactViewHolder.contactStreet, StringUtils.formatString(exhibitor.street), View.GONE) ? 1 : 0);
        countContactView = countContactView + (ViewGroupUtils.setTextWithVisibility(contactViewHolder.contactZipCity, StringUtils.formatString(exhibitor.zip) + " " + StringUtils.formatString(exhibitor.city), View.GONE) ? 1 : 0);
        countContactView = countContactView + (ViewGroupUtils.setTextWithVisibility(contactViewHolder.contactCountry, StringUtils.formatString(exhibitor.country), View.GONE) ? 1 : 0);
        countContactView = countContactView + (ViewGroupUtils.setTagWithVisibility(contactViewHolder.contactWebsite, StringUtils.formatString(exhibitor.url), View.GONE) ? 1 : 0);

        // Phone and mail come only from the Contact record; with no contact, those views are not
        // touched. The phone label follows the number's visibility, and the number is also stored
        // as a tag for the dial click.
        if (contactPerson != null) {
            if (!ViewGroupUtils.setTextWithVisibility(contactViewHolder.contactPhone, contactPerson.phone, View.GONE)) {
                contactViewHolder.contactPhoneText.setVisibility(View.GONE);
            } else {
                countContactView += 1;
                contactViewHolder.contactPhoneText.setVisibility(View.VISIBLE);
                contactViewHolder.contactPhone.setTag(contactPerson.phone);
            }
            countContactView = countContactView + (ViewGroupUtils.setTagWithVisibility(contactViewHolder.contactMail, contactPerson.email, View.GONE) ? 1 : 0);
        }

        if (countContactView != 0) {
            contactViewHolder.contactView.setVisibility(View.VISIBLE);
        } else {
            contactViewHolder.contactView.setVisibility(View.GONE);
        }
    }

    private void setExhibitorHeader(Exhibitor exhibitor) {

        // The track id comes from exhibitorObject, not from the parameter, so this needs
        // onLoadFinished to have stored the result first.
        setTrackType(new TrackType("exhibitor/", exhibitorObject.exhibitor.legacyID));
        detailTitleViewHolder.exhibitorName.setText(StringUtils.formatString(exhibitor.getDisplayName()));
        List<TagListView.TagItem> labels = getTagItemsOf(exhibitor, getContext());

        // The tag row is hidden when the list is empty, and setTags runs either way.
        detailTitleViewHolder.exhibitorTags.setVisibility(labels.isEmpty() ? View.GONE : View.VISIBLE);
        detailTitleViewHolder.exhibitorTags.setTags(labels);
        detailTitleViewHolder.exhibitorLocation.setText(exhibitor.locationName);
        GlideHelper.loadExhibitorLogoFromCacheOrOnline(getContext(), detailTitleViewHolder.exhibitorLogo, exhibitor, true);

        // Bookmark state lives in a separate bookmark database. initBookmark is handed the
        // exhibitor before getBookmark is read below.
        DaoHandler daoHandler = BookmarkDatabaseHelper.instance(getContext()).getDaoHandler();
        BookmarkDAO.instance(daoHandler).initBookmark(exhibitor);
        // The alarm views are reset to INVISIBLE on each call, which keeps their space, and are
        // shown only for an active reminder. The reminder time is formatted with a format-string
        // resource and the configuration locale.
        detailTitleViewHolder.exhibitorAlarmIcon.setVisibility(View.INVISIBLE);
        detailTitleViewHolder.exhibitorAlarm.setVisibility(View.INVISIBLE);
        if (exhibitor.getBookmark() != null) {
            Bookmark bookmark = exhibitor.getBookmark();
            if (bookmark.isReminderActive()) {
                detailTitleViewHolder.exhibitorAlarmIcon.setVisibility(View.VISIBLE);
                detailTitleViewHolder.exhibitorAlarm.setVisibility(View.VISIBLE);
                detailTitleViewHolder.exhibitorAlarm.setText(DateUtil.convertMilisToDateTime(bookmark.alarm.getTime(), getContext().getResources().getString(R.string.actionsheet_alert_date_format), getResources().getConfiguration().locale));
            }
        }
    }

    private void setExhibitorProfile(String profile) {
        // An empty profile hides the whole profile block. Otherwise the header string and the
        // formatted text are set together.
        if (!StringUtils.isEmpty(profile)) {
            profileViewHolder.setContent(R.string.exhibitor_detail_profile_header, StringUtils.formatString(profile));
            profileViewHolder.profileView.setVisibility(View.VISIBLE);
        } else {
            profileViewHolder.profileView.setVisibility(View.GONE);
        }
    }

    /**
     * Each row is shown only when its count is above zero. The long counts are boxed on the way in
     * and unboxed in the comparisons. Every shown row keeps its top border, but its bottom border
     * turns invisible when a row below it is shown, so neighbouring rows draw only one line
     * between them. For example, counts 4, 0, 2 hide the events row, give the partner row an
     * invisible bottom border, and show both borders on the category row.
     */
    private void setOtherExhibitorsAndEventLink(long exhibitorId, Long otherExhibitorCount, Long eventCount, Long productCategoryCount) {

        boolean viewOtherExhibitor = otherExhibitorCount > 0;
        boolean viewEvent = eventCount > 0;
        boolean viewProductCategory = productCategoryCount > 0;

        if (otherExhibitorCount > 0) {
            otherExhibitorLink.setTopBorderVisibility(View.VISIBLE);
            otherExhibitorLink.setBottomBorderVisibility(viewEvent || viewProductCategory ? View.INVISIBLE : View.VISIBLE);
            otherExhibitorLink.setVisibility(View.VISIBLE);
            otherExhibitorLink.setLinkText(R.string.exhibitor_detail_partner_exhibitors);
            otherExhibitorLink.setSingleLinkCount(otherExhibitorCount.toString());
            // expandTemplate puts the id in place of ^1, so id 17 gives "partner_exhibitors/17".
            // The last TrackType argument differs per link: 1 for the parent, 2 for partners, 3
            // for events and 5 for categories.
            otherExhibitorLink.setLink(TextUtils.expandTemplate("partner_exhibitors/^1", exhibitorId + "").toString());
            otherExhibitorLink.setTrackType(new TrackType("exhibitor/", exhibitorObject.exhibitor.legacyID, 2));
        } else {
            otherExhibitorLink.setVisibility(View.GONE);
        }

        if (eventCount > 0) {
            eventLink.setTopBorderVisibility(View.VISIBLE);
            eventLink.setBottomBorderVisibility(viewProductCategory ? View.INVISIBLE : View.VISIBLE);
            eventLink.setVisibility(View.VISIBLE);
            eventLink.setLinkText(R.string.exhibitor_detail_events);
            eventLink.setSingleLinkCount(eventCount.toString());
            eventLink.setLink("exhibitor_event/" + exhibitorId);
            eventLink.setTrackType(new TrackType("exhibitor/", exhibitorObject.exhibitor.legacyID, 3));
        } else {
            eventLink.setVisibility(View.GONE);
        }

        if (productCategoryCount > 0) {
            productCategoriesLink.setTopBorderVisibility(View.VISIBLE);
            productCategoriesLink.setBottomBorderVisibility(View.VISIBLE);
            productCategoriesLink.setVisibility(View.VISIBLE);
            productCategoriesLink.setLinkText(R.string.exhibitor_detail_product_categories);
            productCategoriesLink.setSingleLinkCount(productCategoryCount.toString());
            productCategoriesLink.setLink("exhibitor_product_categories/" + exhibitorId);
            productCategoriesLink.setTrackType(new TrackType("exhibitor/", exhibitorObject.exhibitor.legacyID, 5));

        } else {
            productCategoriesLink.setVisibility(View.GONE);
        }

        // The spacer is hidden only when all three counts are zero.
        if (!viewOtherExhibitor && !viewEvent && !viewProductCategory) {
            marginTwo.setVisibility(View.GONE);
        }
    }

    private void setMainExhibitor(Exhibitor mainExhibitor) {
        // The block is hidden when the exhibitor had no parentExhibitorId or the lookup found
        // nothing. Otherwise it links to "exhibitor/" plus the parent's _id.
        if (mainExhibitor == null) {
            mainExhibitorViewHolder.mainExhibitorView.setVisibility(View.GONE);
        } else {
            mainExhibitorViewHolder.mainExhibitorView.setVisibility(View.VISIBLE);
            mainExhibitorViewHolder.mainExhibitorLink.setBottomBorderVisibility(View.VISIBLE);
            mainExhibitorViewHolder.mainExhibitorLink.setTopBorderVisibility(View.VISIBLE);
            mainExhibitorViewHolder.mainExhibitorTitle.setText(R.string.exhibitor_detail_main_exhibitor_header);
            mainExhibitorViewHolder.mainExhibitorLink.setLinkText(StringUtils.formatString(mainExhibitor.getDisplayName()));
            mainExhibitorViewHolder.mainExhibitorLink.setLink(TextUtils.expandTemplate("exhibitor/^1", String.valueOf(mainExhibitor._id)).toString());
            mainExhibitorViewHolder.mainExhibitorLink.setTrackType(new TrackType("exhibitor/", exhibitorObject.exhibitor.legacyID, 1));
        }
    }

    private void setDetailFunction(final Exhibitor exhibitor) {
        // Refreshes the bookmark icon and the icon bar, and installs the overflow click. onEvent
        // calls this again after the close and visited actions so the header reflects any bookmark
        // change. The listener captures the exhibitor passed in, so each new load replaces it.
        BookmarkHelper.setBookmarkIcon(3, detailTitleViewHolder.functionBookmarkIcon, exhibitor, false, getContext());
        detailTitleViewHolder.functionMoreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showActionSheet(exhibitor);
            }
        });

        setBookmarkIconBar(exhibitor.getBookmark());

    }

    /**
     * Handles action sheet selections delivered through EventBus's onEvent convention. Alert and
     * note post routing events only when a parent fragment exists; each carries the stored
     * exhibitor's _id and type 3. Calendar and share start activities directly, and unknown action
     * ids are ignored.
     */
    public void onEvent(ActionSheetEvent event) {
        switch (event.actionId) {
            case R.id.action_alert:
                if (getParentFragment() != null) {
                    Bundle arguments = new Bundle();
                    arguments.putLong("com.prisaza.dm.dmvenue.domain.Exhibitor", exhibitor._id);
                    arguments.putInt("type", 3);
                    EventBus.getDefault().post(new RouterEvent("alert", getParentFragment(), arguments));
                }
                break;
            case R.id.action_calendar:
                onCalendarClick(exhibitor);
                break;
            case R.id.action_close:
                setDetailFunction(exhibitor);
                break;
            case R.id.action_note:
                if (getParentFragment() != null) {
                    // add note button action
                    Bundle arguments = new Bundle();
                    arguments.putLong("com.prisaza.dm.dmvenue.domain.Exhibitor", exhibitor._id);
                    arguments.putInt("type", 3);
                    EventBus.getDefault().post(new RouterEvent("note", getParentFragment(), arguments));
                }
                break;
            case R.id.action_share:
                onShareClick(exhibitor);
                break;
            case R.id.action_visited:
                setDetailFunction(exhibitor);
                break;
        }

    }

    private void showActionSheet(final Exhibitor exhibitor) {
        // Storing the exhibitor here lets onEvent know which one the sheet's reply refers to. Gson
        // serializes it to JSON, which is sent under "bookmarkable" with action set 1.
        this.exhibitor = exhibitor;
        Bundle b = new Bundle();
        Gson gson = new Gson();
        final String jsonObject = gson.toJson(exhibitor);
        b.putString("bookmarkable", jsonObject);
        b.putInt("actionset", 1);
        EventBus.getDefault().post(new RouterEvent("action_sheet", b));
    }

    private void onShareClick(Exhibitor exhibitor) {
        // Plain-text send intent. The subject and body come from string resources, and the body
        // embeds the URL from generateShareUrl.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.action_sheet_share_subject_exhibitor, exhibitor.getDisplayName()));
        String url = generateShareUrl(getContext(), exhibitor);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.action_sheet_share_message_exhibitor, exhibitor.getDisplayName(), url));
        getContext().startActivity(Intent.createChooser(sendIntent, "Teilen über"));
    }

    @SuppressLint("StringFormatMatches")
    public static String generateShareUrl(Context context, Exhibitor exhibitor) {
        String url;

        if (!TextUtils.isEmpty(exhibitor.directLinkUrl)) {
            url = exhibitor.directLinkUrl;
        } else {
            Settings.KombiApp kombiApp = Config.instance(context).getSettings().kombiApp;
            String baseUrl = ShareUtils.getShareBaseUrl(context);

            if (kombiApp != null && exhibitor.fairNumber != null) {
                baseUrl = kombiApp.getBaseUrl(exhibitor.fairNumber);
            }

            if (!TextUtils.isEmpty(exhibitor.sammelAuftragsummer)) {
                url = baseUrl + context.getResources().getString(R.string.action_sheet_share_exhibitor_url, exhibitor.sammelAuftragsummer);
            } else {
                url = String.format(baseUrl, exhibitor.directLink);
            }
        }

        return url;
    }

    @NonNull
    public static List<TagListView.TagItem> getTagItemsOf(@Nullable Exhibitor exhibitor, Context context) {
        List<TagListView.TagItem> items = new ArrayList<>();

        if (null != exhibitor) {
            items.addAll(getTagItemsOfKombiApp(context, exhibitor.fairNumber));

            if (null != exhibitor.label) {
                final Label label = exhibitor.label;

                if (!TextUtils.isEmpty(label.name) && !TextUtils.isEmpty(label.color)) {
                    items.add(new TagListView.TagItem() {
                        @Override
                        public Integer getColor() {
                            return Color.parseColor(label.color);
                        }

                        @Override
                        public String getHtmlLabel() {
                            return label.name;
                        }
                    });
                }
            }
        }
        return items;
    }
    /**
     * Opens the calendar's edit screen for a 15-minute event. The event is on the venue start date
     * at the current hour and minute. Seconds and milliseconds stay as the venue start date has
     * them. The end sets MINUTE to now's minute plus 15, and the lenient Calendar rolls the
     * overflow into the hour, so at 10:50 the end becomes 11:05.
     */
    public static void onCalendarClick(Context context, Exhibitor exhibitor) {
        Calendar now = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(de.brirevik.config.Config.instance(context).getSettings().venuePeriod.getVenueStartDate());
        startTime.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        startTime.set(Calendar.MINUTE, now.get(Calendar.MINUTE));

        Calendar endTime = (Calendar) startTime.clone();
        endTime.set(Calendar.MINUTE, now.get(Calendar.MINUTE) + 15);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, exhibitor.getDisplayName());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
        intent.putExtra(CalendarContract.Events.ALL_DAY, false);
        // A null location is sent as an empty string.
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, exhibitor.locationName != null ? exhibitor.locationName : "");

        context.startActivity(intent);
    }
    /**
     * Instance shortcut used by onEvent, supplying the view's own context.
     */
    private void onCalendarClick(Exhibitor exhibitor) {
        onCalendarClick(getContext(), exhibitor);
    }

    protected void setBookmarkIconBar(Bookmark bookmark) {
        // A null bookmark leaves both icons as they were. Otherwise the visited icon follows the
        // visited flag, and the note icon shows when the note text is non-empty.
        if (bookmark != null) {
            detailTitleViewHolder.eventVisitedIcon.setVisibility(bookmark.visited ? View.VISIBLE : View.GONE);
            detailTitleViewHolder.eventNoteIcon.setVisibility(!StringUtils.isEmpty(bookmark.text) ? View.VISIBLE : View.GONE);

            if(detailTitleViewHolder.eventVisitedIcon.getVisibility() == View.VISIBLE && detailTitleViewHolder.eventNoteIcon.getVisibility() == View.VISIBLE) {
                // Visited and note icons are both visible --> negative margin
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) detailTitleViewHolder.eventNoteIcon.getLayoutParams();

                // Converts 24 dp to pixels; at density 2.0 that is 48, so the note icon gets a
                // left margin of -48 pixels and is pulled 24 dp toward the visited icon.
                float density =  getContext().getResources().getDisplayMetrics().density;
                int negativeMargin = (int) (24 *density);
                mlp.setMargins(-negativeMargin,0,0,0);


            } else {
                // Otherwise --> no margin
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) detailTitleViewHolder.eventNoteIcon.getLayoutParams();
                // Any earlier negative margin is cleared when only one icon or neither is shown.
                mlp.setMargins(0, 0, 0, 0);
            }

        }
    }

    /**
     * Result of the detail loader. persons is a list, so a redelivered result shows them again. The
     * count fields default to 0 when never set.
     */
    public class ExhibitorDetailObject {
        public Exhibitor exhibitor;
        public Contact contact;
        /**
         * Starts empty, so the loader only needs to add the persons it drains.
         */
        public List<Person> persons = new ArrayList<>();
        public PoiAreaMapping poiAreaMapping;
        /**
         * Stays null when the exhibitor has no parent or the parent lookup found nothing;
         * setMainExhibitor hides its block in that case.
         */
        Exhibitor mainExhibitor;
        /**
         * Plain longs filled by the loader; onLoadFinished hands them to
         * setOtherExhibitorsAndEventLink, which shows a row only for a value above zero.
         */
        long otherExhibitorCount;
        long eventCount;
        long productCategroiesCount;
    }

    /**
     * Binds the title block's views from the DETAIL_TITLE child, including the bookmark and
     * overflow icons, the alarm views and the visited and note icons.
     */
    class DetailTitleViewHolder {

        @Bind(R.id.exhibitor_detail_title_location_text)
        TextView exhibitorLocation;

        @Bind(R.id.exhibitor_detail_title_text)
        TextView exhibitorName;

        @Bind(R.id.exhibitor_detail_title_logo)
        ImageView exhibitorLogo;

        @Bind(R.id.exhibitor_detail_title_tags)
        TagListView exhibitorTags;

        @Bind(R.id.exhibitor_detail_title_alarm_text)
        TextView exhibitorAlarm;

        @Bind(R.id.detail_function_icon)
        TextIcon functionBookmarkIcon;

        @Bind(R.id.detail_function_more_icon)
        TextIcon functionMoreIcon;

        @Bind(R.id.exhibitor_detail_title_alarm_icon)
        TextIcon exhibitorAlarmIcon;

        @Bind(R.id.exhibitor_detail_title_iconbar_visited_icon)
        TextIcon eventVisitedIcon;

        @Bind(R.id.exhibitor_detail_title_iconbar_note_icon)
        TextIcon eventNoteIcon;

        DetailTitleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Binds the address block from the DETAIL_CONTACT child and installs click listeners that
     * route through EventBus, using the tags that setExhibitorContactDetail stored.
     */
    class ContactViewHolder {

        @Bind(R.id.exhibitor_detail_contact_website)
        TextView contactWebsite;

        @Bind(R.id.exhibitor_detail_contact_view)
        View contactView;

        @Bind(R.id.exhibitor_detail_contact_name)
        TextView contactName;

        @Bind(R.id.exhibitor_detail_contact_zip_city)
        TextView contactZipCity;

        @Bind(R.id.exhibitor_detail_contact_street)
        TextView contactStreet;

        @Bind(R.id.exhibitor_detail_contact_country)
        TextView contactCountry;

        @Bind(R.id.exhibitor_detail_contact_mail_address)
        TextView contactMail;

        @Bind(R.id.exhibitor_detail_contact_telephone_number)
        TextView contactPhone;

        @Bind(R.id.exhibitor_detail_contact_telephone_text)
        TextView contactPhoneText;

        ContactViewHolder(View view) {
            ButterKnife.bind(this, view);
            contactWebsite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a missing, non-string or empty tag, and otherwise posts the website
                    // string itself as the route.
                    if (v.getTag() != null && v.getTag() instanceof String) {
                        String url = (String) v.getTag();
                        if (!TextUtils.isEmpty(url)) {
                            EventBus.getDefault().post(new RouterEvent(url));
                        }
                    }
                }
            });
            contactPhone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof String) {
                        String phone = (String) v.getTag();
                        // Routes to "tel/" followed by the stored number. The phone tag is only
                        // set when the number row is shown.
                        EventBus.getDefault().post(new RouterEvent(TextUtils.expandTemplate("tel/^1", phone).toString()));
                    }

                }
            });
            contactMail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof String) {
                        String mail = (String) v.getTag();
                        // Sends the address under EXTRA_EMAIL in a "mail" route, leaving the mail
                        // handling to the router.
                        Bundle args = new Bundle();
                        args.putString(Intent.EXTRA_EMAIL, mail);
                        EventBus.getDefault().post(new RouterEvent("mail", args));
                    }
                }
            });
        }
    }

    /**
     * Binds the profile block from the PROFILE child. profileView is the container that
     * setExhibitorProfile shows or hides.
     */
    class DetailPropertiesViewHolder {


        @Bind(R.id.detail_description_header)
        TextView detailDescriptionTitle;

        @Bind(R.id.detail_description)
        ExpandableTextView detailDescription;

        @Bind(R.id.detail_description_view)
        View profileView;

        DetailPropertiesViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Uses the detail's current track type, so the header must have set it before this runs.
         */
        public void setContent(int titleHeader, String content) {
            detailDescriptionTitle.setText(titleHeader);
            detailDescription.setText(content);
            detailDescription.setTrackType(getTrackType());
        }
    }

    /**
     * Binds the parent exhibitor block from the MAIN_EXHIBITOR child. setMainExhibitor fills it or
     * hides the whole container.
     */
    class MainExhibitorViewHolder {
        @Bind(R.id.main_exhibitor_header)
        TextView mainExhibitorTitle;

        @Bind(R.id.main_exhibitor_link)
        SingleLineSingleLinkView mainExhibitorLink;

        @Bind(R.id.main_exhibitor_view)
        View mainExhibitorView;

        MainExhibitorViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
