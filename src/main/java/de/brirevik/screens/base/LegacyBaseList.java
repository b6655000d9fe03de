/*
 * Abstract vertical RecyclerView base for list screens, together with the parts those screens
 * share: a loader that reuses its cached Iterator, a view holder whose row views are all optional,
 * and an adapter base. The adapter counts and fetches items through DAOHelper, keeps header views
 * ahead of the items, works out sticky alphabetical section headers, and shows a
 * HorizontalFilterView as a header when filters are present. The list keeps the filter list,
 * container position and track type. A filter change arrives through onFilterChanged, which stores
 * the new list and calls start(). Saved state keeps the layout manager's state so that a subclass
 * can reapply it once its data is in place.
 */
package de.brirevik.screens.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;
import de.brirevik.analytics.TrackType;
import de.brirevik.analytics.Trackable;
import de.brirevik.api.model.BaseObject;
import de.brirevik.api.model.Bookmark;
import de.brirevik.api.model.Bookmarkable;
import de.brirevik.api.model.BookmarkableDomainObject;
import de.brirevik.api.model.DaoHandler;
import de.brirevik.api.model.IFilter;
import de.brirevik.common.util.StringUtils;
import de.brirevik.container.IContainer;
import de.brirevik.data.dao.DAOHelper;
import de.brirevik.data.database.DmagOrmLiteSqliteHelper;
import de.brirevik.datahub.dao.CommonDAO;
import de.brirevik.ligna19.R;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.bookmark.BookmarkHelper;
import de.brirevik.screens.filterbar.HorizontalFilterView;
import de.brirevik.ui.EmptyHeaderView;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.TagListView;
import de.brirevik.ui.fastscroll.SectionIndexer;
import de.brirevik.ui.icon.TextIcon;
import de.brirevik.util.StickyRecyclerSectionHeadersAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class LegacyBaseList extends RecyclerView implements ContainerView, IContainer, Filterable, Trackable, HorizontalFilterView.OnFilterChangedListener {

	protected String searchText = null;
	protected List<IFilter> filterList;
	private int position;
	private TrackType trackType;
	/**
	 * Mirrored into a BaseListAdapter by setListType; it is not copied into adapters attached
	 * after that call.
	 */
	private int listType = 0;
	private Fragment parentFragment;

	public static final int MIN_SEARCH_STRING_LENGTH = 2;

	/**
	 * True only for non-empty text shorter than MIN_SEARCH_STRING_LENGTH: "a" gives true, while
	 * null, "" and "ab" give false.
	 */
	public static boolean isSearchTermTooShort(String text) {
		return text != null && text.length() > 0 && text.length() < MIN_SEARCH_STRING_LENGTH;
	}


	public LegacyBaseList(final Context context) {
		super(context);
		init(context);
	}

	public LegacyBaseList(final Context context, Bundle arguments) {
		super(context);
		// arguments must be assigned before init runs, because init reads the "filterlist" entry
		// from it; the plain Context constructors leave filterList null.
		this.arguments = arguments;
		init(context);
	}

	public LegacyBaseList(final Context context, Bundle arguments, HorizontalFilterView.OnFilterChangedListener filterChangedListener) {
		super(context);
		this.arguments = arguments;
		this.filterChangedListener = filterChangedListener;
		init(context);
	}

	public LegacyBaseList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LegacyBaseList(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Pushes the value into the current adapter only when that adapter is a BaseListAdapter.
	 */
	protected void setListType(final int listType) {
		this.listType = listType;
		if (getAdapter() != null && getAdapter() instanceof BaseListAdapter) {
			((BaseListAdapter) getAdapter()).listType = listType;
		}
	}

	protected int getListType() {
		return listType;
	}

	@Override
	public void setParentFragment(Fragment fragment) {
		parentFragment = fragment;
	}

	public Fragment getParentFragment() {
		return parentFragment;
	}

	@Override
	public List<IFilter> getFilterList() {
		return filterList;
	}

	@Override
	public void setFilterList(List<IFilter> filterList) {
		this.filterList = filterList;
	}

	protected Bundle arguments;
	protected Context context;
	protected RecyclerView.ItemDecoration itemDecoration;
	protected HorizontalFilterView.OnFilterChangedListener filterChangedListener;

	/**
	 * An adapter's HorizontalFilterView receives the listener once, when the view is created, so
	 * calling this after the filter view exists does not rewire that view.
	 */
	public void setFilterChangedListener(HorizontalFilterView.OnFilterChangedListener filterChangedListener) {
		this.filterChangedListener = filterChangedListener;

		final RecyclerView.Adapter adapter = getAdapter();

		if (adapter != null) {

			if (adapter instanceof BaseListAdapter) {
				// noinspection unchecked
				((BaseListAdapter) adapter).setFilterChangedListener(filterChangedListener);
			}
		}
	}

	public RecyclerView.ItemDecoration getItemDecoration() {
		return itemDecoration;
	}

	protected void init(Context context) {
		this.context = context;

		// A vertical custom LayoutManager is installed so that scrollToPosition aligns items to
		// the top edge.
		setHasFixedSize(true);
		final LayoutManager lm = new LayoutManager(getContext());
		lm.setOrientation(LinearLayoutManager.VERTICAL);
		setLayoutManager(lm);
		setScrollbarFadingEnabled(true);

		//filter list
		if (arguments != null && arguments.containsKey("filterlist")) {
			// Unchecked cast: whatever Serializable was stored under "filterlist" is treated as a
			// List<IFilter>.
			filterList = (List<IFilter>) arguments.getSerializable("filterlist");
		}
	}

	/**
	 * Caches the Iterator it produces. onStartLoading delivers the cached iterator when one is
	 * present and otherwise forces a new load; nothing here assigns iterator, so until a subclass
	 * does, every start forces a load.
	 */
	public abstract static class BaseListLoader<T> extends AsyncTaskLoader<Iterator<T>> {
		protected Iterator<T> iterator;

		public BaseListLoader(final Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			if (iterator == null) {
				forceLoad();
			} else {
				deliverResult(iterator);
			}
		}

		@Override
		protected void onStopLoading() {
			// Cancels a running load when the loader stops; the cached iterator is kept.
			cancelLoad();
		}

		@Override
		protected void onForceLoad() {
			super.onForceLoad();
		}
	}

	public static class BaseViewHolder extends RecyclerView.ViewHolder {

		@Nullable @Bind(R.id.item_topline) public HtmlTextView itemTopline;
		@Nullable @Bind(R.id.item_headline) public TextView itemHeadline;
		@Nullable @Bind(R.id.item_icon) public TextView itemIcon;
		@Nullable @Bind(R.id.item_visited_icon) public TextIcon itemVisitedIcon;
		@Nullable @Bind(R.id.item_note_icon) public TextIcon itemNoteIcon;
		@Nullable @Bind(R.id.item_alarm_icon) public TextIcon itemAlarmIcon;
		@Nullable @Bind(de.brirevik.app.R.id.item_subheadline) public TextView itemSubheadline;
		@Nullable @Bind(de.brirevik.app.R.id.item_border_bottom_more) public View itemBottomBorder;
		@Nullable @Bind(de.brirevik.app.R.id.item_topline_layout) public LinearLayout itemToplineLayout;
		@Nullable @Bind(de.brirevik.app.R.id.item_image) public ImageView itemLogo;
		@Nullable @Bind(de.brirevik.app.R.id.item_photo) public ImageView itemPhoto;
		@Nullable @Bind(de.brirevik.app.R.id.item_count) public TextView itemCount;
		@Nullable @Bind(de.brirevik.app.R.id.item_tags) public TagListView itemTags;

		public BaseViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);

		}

	}

	public abstract static class BaseListAdapter<T extends BaseViewHolder, M extends BaseObject> extends  RecyclerView.Adapter<T>
			implements StickyRecyclerSectionHeadersAdapter {

		/**
		 * Width of the view-type range reserved for each adapter class, counted from ITEMS_START.
		 */
		protected static final int ADAPTER_MAX_TYPES = 100;

		/** First item type returned by custom adapters */
		protected static final int ITEMS_START = Integer.MIN_VALUE + 20;

		/**
		 * First item type returned by a group of header views
		 */
		protected static final int HEADERS_START = Integer.MIN_VALUE;

		/**
		 * First item type returned by a group of footer views
		 */
		protected static final int FOOTERS_START = Integer.MIN_VALUE + 10;


		protected int itemLayout;
		protected Context context;
		protected List<IFilter> filter;
		/**
		 * Read by getHeaderText and isLastItemInSection; its positions are raw adapter positions,
		 * headers included.
		 */
		public SectionIndexer mSections = new SectionIndexer();
		/**
		 * Selects how getHeaderText works: true reads mSections, false derives the letter from
		 * each item. Nothing in this class sets it to true.
		 */
		protected boolean sectionCreated = false;
		/**
		 * All counting and indexed access on items goes through DAOHelper, never through the
		 * iterator directly.
		 */
		protected Iterator<M> items;
		public int listType = 0;
		public boolean showFilterView = true;

		protected HorizontalFilterView horizontalFilterView;
		protected HorizontalFilterView.OnFilterChangedListener filterChangedListener;
		protected String search;
		protected LinkedList<View> mHeaderViews = new LinkedList<>();
		protected LinkedList<View> mFooterViews = new LinkedList<>();
		/**
		 * The map belongs to each adapter instance and is empty when the constructor fills it, so
		 * the size term is 0 and this adapter's item type works out to ITEMS_START.
		 */
		protected Map<Class, Integer> mItemTypesOffset = new HashMap<>();

		public BaseListAdapter(int itemLayout) {
			this.itemLayout = itemLayout;
			// Must run before getItemViewType, because getAdapterTypeOffset unboxes the map entry
			// and would fail if it were missing.
			putAdapterTypeOffset();
		}

		public void setFilterChangedListener(HorizontalFilterView.OnFilterChangedListener filterChangedListener) {
			this.filterChangedListener = filterChangedListener;
		}

		public Iterator<M> getItems() {
			return items;
		}

		public void setItems(Iterator<M> items) {
			this.items = items;
		}

		public void setListType(int listType) {
			this.listType = listType;
		}

		protected void setBookmarks(T holder, BookmarkableDomainObject current) {
			setBookmarks(holder, current, false);
		}

		protected void setBookmarks(T holder, BookmarkableDomainObject current, boolean force) {
			// Draws the bookmark state into itemIcon and then updates the visited, note and alarm
			// icons.
			BookmarkHelper.setBookmarkIcon(0, holder.itemIcon, current, force, context);

			setIconBar(holder, current);
		}

		protected void setIconBar(T holder, Bookmarkable current) {
			// With no bookmark nothing changes, and the icons keep the visibility they already
			// had. When a bookmark exists, itemVisitedIcon, itemNoteIcon and itemAlarmIcon must
			// all be present in the row.
			Bookmark bookmark = current.getBookmark();
			if (bookmark != null) {

				holder.itemVisitedIcon.setVisibility(bookmark.visited ? View.VISIBLE : View.GONE);

				holder.itemNoteIcon.setVisibility(StringUtils.isEmpty(bookmark.text) ? View.GONE : View.VISIBLE);

				holder.itemAlarmIcon.setVisibility(bookmark.isReminderActive() ? View.VISIBLE : View.GONE);

				// When the alarm icon is shown after a visible visited or note icon, a -24dp left
				// margin pulls it over the space before it. At density 2.0 this is -48px; at 1.5
				// it is (int)36.0 = -36px.
				if (holder.itemAlarmIcon.getVisibility() == View.VISIBLE) {
					if (holder.itemVisitedIcon.getVisibility() == View.VISIBLE || holder.itemNoteIcon.getVisibility() == View.VISIBLE) {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemAlarmIcon.getLayoutParams();
						float scale = context.getResources().getDisplayMetrics().density;
						int dpTwentyFourAsPixel = (int) (24 * scale);

						mlp.setMargins(-dpTwentyFourAsPixel, 0, 0, 0);
					} else {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemAlarmIcon.getLayoutParams();
						mlp.setMargins(0, 0, 0, 0);
					}
				}

				// Same overlap rule for the note icon, which depends only on the visited icon.
				if (holder.itemNoteIcon.getVisibility() == View.VISIBLE) {

					if (holder.itemVisitedIcon.getVisibility() == View.VISIBLE) {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemNoteIcon.getLayoutParams();
						float scale = context.getResources().getDisplayMetrics().density;
						int dpTwentyFourAsPixel = (int) (24 * scale);

						mlp.setMargins(-dpTwentyFourAsPixel, 0, 0, 0);
					} else {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemNoteIcon.getLayoutParams();
						mlp.setMargins(0, 0, 0, 0);
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			// Headers plus DAO hits; footer views are not part of this count.
			return getHeaderCount() + getNumberOfHits();
		}


		public int getObjectItemCount() {
			return getNumberOfHits();
		}


		public int getNumberOfHits() {
			// Asks DAOHelper for the count on every call; getItemCount, getItemViewType and
			// getItem each trigger this query.
			DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
			return DAOHelper.instance(daoHandler).getCount(items);
		}


		/**
		 * Header id used when the header text is empty. Otherwise the id is the code of the first
		 * character (for example "B" gives 66). Because a char is at most 65535, that code can
		 * never equal 123456.
		 */
		protected static final long UNSORTED_VIEW = 123456;
		@Override
		public long getSectionHeaderId(int position) {

			String text = getHeaderText(position);

			if (StringUtils.isEmpty(text)) return UNSORTED_VIEW;
			return text.charAt(0);

		}

		/**
		 * Header positions have no text. With sectionCreated, the text comes from the precomputed
		 * sections; otherwise it comes from the item's first letter.
		 */
		public String getHeaderText(int position) {
			if (position < getHeaderCount()) {
				return "";
			} else if (sectionCreated) {
				if (mSections.size() == 0) {
					return "";
				}
				// Example: sections at 0 "A", 5 "B" and 9 "C". For position 7, the loop stops at
				// i=2 (9 > 7) and returns "B". Position 12 is not below 9, so it gets the last
				// section, "C".
				if (position < mSections.get(mSections.size() - 1).position) {
					for (int i = 1; i < mSections.size(); i++) {
						if (mSections.get(i).position > position) {
							return mSections.get(i - 1).title;
						}
					}
					return "";
				}
				return mSections.get(mSections.size() - 1).title;
			} else {
				final M dataItem = getObjectItem(position);
				if (dataItem == null) {
					return "";
				}
				String header = getSectionHeader(dataItem);
				if (StringUtils.isEmpty(header)) {
					return "";
				}
				// Per-item path: take the first letter in upper case and apply the replacement
				// map. Anything still outside A–Z then becomes "#", so "3D Print" gives "#".
				String firstLetter = header.substring(0, 1).toUpperCase();
				DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
				HashMap<String, String> letterReplacementRegexMap = CommonDAO.instance(daoHandler).getLetterReplacementRegexMap();

				for (String key : letterReplacementRegexMap.keySet()) {
					// Each map value is a regex and its key is the text that replaces a match; the
					// replacements run in the map's iteration order.
					firstLetter = firstLetter.replaceAll(letterReplacementRegexMap.get(key), key);
				}
				firstLetter = firstLetter.replaceAll("[^A-Z]", "#");

				return firstLetter;
			}
		}

		protected void updateSectionHeader() {	}

		public SectionIndexer getSections() {
			return mSections;
		}

		/**
		 * Unlike getHeaderText, this removes non-letters entirely, so a digit gives "" here rather
		 * than "#".
		 */
		private String getFirstChar(int position) {
			M item = getObjectItem(position);
			String title = getSectionHeader(item).substring(0, 1);
			return title.toUpperCase().replaceAll("[^A-Z]", "");
		}

		/**
		 * Create a {@link RecyclerView.ViewHolder} used for headers of the sticky list.
		 *  @param parent       The {@link RecyclerView} the header will be attached to
		 * @param sectionHeaderId Holder type. Allows the support for different header items
		 */
		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent, long sectionHeaderId) {
			RecyclerView.ViewHolder viewHolder = null;

			// RecyclerView.ViewHolder is abstract, which is why both branches wrap the view in an
			// empty anonymous subclass.
			if (sectionHeaderId == UNSORTED_VIEW) {
				EmptyHeaderView emptyHeaderView = new EmptyHeaderView(context);
				viewHolder = new RecyclerView.ViewHolder(emptyHeaderView) {
				};
			} else {
				final View itemView = LayoutInflater
						.from(parent.getContext()).inflate(de.brirevik.app.R.layout.item_header_with_line, parent, false);

				viewHolder = new RecyclerView.ViewHolder(itemView) {
				};
			}
			return viewHolder;
		}



		@Override
		public void onBindViewHolder(T holder, int position) {
			//if it's not the last item in the last Section show the divider line
			if (holder.itemBottomBorder != null) {
				if (isLastItemInSection(position)) {
					holder.itemBottomBorder.setVisibility(View.INVISIBLE);
				} else {
					holder.itemBottomBorder.setVisibility(View.VISIBLE);
				}
			}

		}

		protected boolean isLastItemInSection(int position) {
			// The last adapter position is always the end of its section. Example: sections at 0,
			// 5 and 9. Position 4 matches 5−1 and returns true; position 2 stops at 4 > 2 and
			// returns false. When mSections is empty, only the last position returns true.
			if (position != getItemCount() - 1) {
				for (int i = 1; i < mSections.size(); i++) {
					int actual = mSections.get(i).position - 1;
					if (actual == position) {
						//when the current position is the last item before the next section
						return true;
					} else if (actual > position) {
						//if the actual is bigger as the current position we can stop checking because the
						//Section is already found
						return false;
					}
				}
			} else {
				return true;
			}
			return false;
		}


		/**
		 * Bind the data for the sticky header on the position within the header
		 *
		 * @param holder   The {@link RecyclerView.ViewHolder} for this sticky header
		 * @param position The position needs to be bind within the header for this holder
		 */
		@Override
		public void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			// A header view without this TextView is left unbound.
			final TextView header = (TextView) holder.itemView.findViewById(de.brirevik.app.R.id.item_header_headline);
			if (header == null) {
				return;
			}
			// bind the header
			header.setText(getHeaderText(position));
		}


		protected int getOffsetPosition(int position) {
			// Example with 2 header views: position 5 maps to item 3, and positions 0 and 1 are
			// clamped to item 0.
			int offsetposition = position - getHeaderCount();

			// positions within the header views map to the first object
			if (offsetposition < 0) {
				offsetposition = 0;
			}
			return offsetposition;
		}

		public M getObjectItem(int position) {
			DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
			// Unlike getItem, this skips the null and empty checks and passes straight to
			// DAOHelper.
			return DAOHelper.instance(daoHandler).get(items, getOffsetPosition(position));
		}


		public M getItem(int position) {
			if (items == null || getObjectItemCount() == 0) {
				return null;
			}
			DaoHandler daoHandler = DmagOrmLiteSqliteHelper.instance(context).getDaoHandler();
			return DAOHelper.instance(daoHandler).get(items, getOffsetPosition(position));
		}

		protected abstract String getSectionHeader(M dataObject);


		@Override
		public int getItemViewType(int position) {
			// Example with 2 headers and 10 items: position 1 gives HEADERS_START+1, position 4
			// gives the adapter's item type, and position 12 gives FOOTERS_START.
			final int headers = getHeaderCount();
			if (position < headers) {
				// position is within header views bounds
				return HEADERS_START + position;
			}

			final int objects = getObjectItemCount();
			if (position < headers + objects) {
				// position is within object views bounds
				return getAdapterTypeOffset();
			}


			// position is in footer views bounds
			return FOOTERS_START + position - headers - objects;


		}


		public void updateFilterView(List<IFilter> newFilterList, String search) {
			// Stores the filters and search text, then removes or adds the filter header.
			// showFilterView here is the adapter's own flag, separate from the list's field of the
			// same name.
			filter = newFilterList;
			this.search = search;

			if (newFilterList == null || newFilterList.size() == 0 || !showFilterView) {
				removeFilterView();
			} else {
				updateFilters(newFilterList);
			}

		}

		/**
		 * The else branch is reached only when this method is called directly with an empty list.
		 */
		protected void updateFilters(List<IFilter> filterList) {
			if (filterList.size() > 0) {
				//add or creat filter view and add it to existing or newCreated headerViews
				addOrCreateFilterView();
				//add filterList to filterView
				horizontalFilterView.addAll(filterList);
			} else {
				removeFilterView();
			}
		}

		/**
		 * Creates the filter view once, with the listener the adapter holds at that moment, then
		 * appends it after any existing headers if it is not already among them. Always returns
		 * true.
		 */
		protected boolean addOrCreateFilterView() {
			if (horizontalFilterView == null) {
				horizontalFilterView = new HorizontalFilterView(context);
				horizontalFilterView.setFilterChangedListener(filterChangedListener);
			}
			if (!getHeaders().contains(horizontalFilterView)) {
				addHeaderView(horizontalFilterView);
			}
			return true;
		}

		/**
		 * Returns true only when the filter view existed and was among the headers.
		 */
		protected boolean removeFilterView() {
			if (horizontalFilterView != null && getHeaders().contains(horizontalFilterView)) {
				removeHeaderView(horizontalFilterView);
				return true;
			}
			return false;
		}

		private void putAdapterTypeOffset() {
			//computing the correct item type for this adapters's items
			if (!mItemTypesOffset.containsKey(getClass())) {
				mItemTypesOffset.put(getClass(), ITEMS_START + mItemTypesOffset.size() * ADAPTER_MAX_TYPES);
			}
		}

		/**
		 * Unboxes the entry that the constructor stored for this class.
		 */
		protected int getAdapterTypeOffset() {
			return mItemTypesOffset.get(getClass());
		}


		/**
		 * A concrete BaseViewHolder with the same optional bindings, for rows that need no extra
		 * fields.
		 */
		public static class StaticViewHolder extends BaseViewHolder {

			public StaticViewHolder(View itemView) {
				super(itemView);
			}
		}

		/**
		 * //
		 * MANAGE HEADER AND FOOTER
		 * //
		 */
		public void addHeaderView(View v) {
			// Headers are kept in insertion order, and adding one shifts every item position by
			// one. These header methods send no change notification to RecyclerView.
			mHeaderViews.add(v);
		}

		public void addHeaderViewToFirst(View v) {
			mHeaderViews.addFirst(v);
		}

		public void removeHeaderView(View v) {
			mHeaderViews.remove(v);
		}

		public void removeTopHeaderView() {
			// LinkedList.removeFirst throws NoSuchElementException when there are no headers.
			mHeaderViews.removeFirst();
		}

		public int getHeaderCount() {
			return mHeaderViews.size();
		}

		public LinkedList<View> getHeaders() {
			// Returns the live list, so changes made through it affect getHeaderCount and the item
			// offsets.
			return mHeaderViews;
		}

		public String getSearch() {
			return search;
		}
	}

	@Override
	public void onFilterChanged(List<IFilter> f) {
		// Stores the new filters before start() runs, so that start() sees them.
		setFilterList(f);
		start();
	}

	private static final String SAVED_LAYOUT_MANAGER = "SAVED_LAYOUT_MANAGER";
	private static final String SAVED_SATE = "SAVED_SATE";
	protected Parcelable layoutManagerSavedState;
	public boolean showFilterView = true;

	@Override
	public void onFilterOverflowButtonClicked() {
		// Does nothing without a parent fragment. Otherwise it posts a RouterEvent on the default
		// EventBus, carrying the filters, the track type, the parent fragment and a route built
		// from the "filter?^1=^2" pattern and getFilterId().
		if (parentFragment != null) {

			// The cast throws ClassCastException if the filter list's class is not Serializable.
			final Serializable list = (Serializable) getFilterList();
			final Bundle bundle = new Bundle();

			if (list != null) {
				bundle.putSerializable("filterlist", list);
			}

			bundle.putSerializable("type", getTrackType());
			EventBus.getDefault().post(new RouterEvent(StringUtils.expand("filter?^1=^2", "filter", getFilterId()), parentFragment, bundle));
		}
	}

	@Override
	public int compareTo(IContainer another) {
		// Containers sort by ascending position.
		return position - another.getPosition();
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}


	@Override
	public void setTrackType(TrackType trackType) {
		this.trackType = trackType;
	}

	@Override
	public TrackType getTrackType() {
		return trackType;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// Wraps RecyclerView's own state and the layout manager's state in a Bundle under separate
		// keys.
		final Bundle savedState = new Bundle();

		savedState.putParcelable(SAVED_LAYOUT_MANAGER, getLayoutManager().onSaveInstanceState());
		savedState.putParcelable(SAVED_SATE, superState);
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Any state that is not a Bundle is ignored, and super is not called for it.
		if (!(state instanceof Bundle)) {
			return;
		}
		final Bundle savedState = (Bundle) state;
		// The layout manager state is only kept here; it is applied later by
		// restoreLayoutManagerPosition.
		layoutManagerSavedState = savedState.getParcelable(SAVED_LAYOUT_MANAGER);
		final Parcelable stateWithoutDataSetInfo = savedState.getParcelable(SAVED_SATE);
		super.onRestoreInstanceState(stateWithoutDataSetInfo);
	}

	/**
	 * Subclasses call this once their data is loaded; when nothing was saved, it does nothing.
	 */
	protected void restoreLayoutManagerPosition() {
		if (layoutManagerSavedState != null) {
			getLayoutManager().onRestoreInstanceState(layoutManagerSavedState);
		}
	}


	/**
	 * A basic layout manager that is able to scroll to a certain position
	 */
	public static class LayoutManager extends LinearLayoutManager {

		/**
		 * Creates a new layout mManager
		 *
		 * @param context used for screen metrics
		 */
		public LayoutManager(Context context) {
			super(context);
		}

		/**
		 * Scrolls to a child at a certain position
		 *
		 * @param position the position to scroll to
		 */
		@Override
		public void scrollToPosition(int position) {
			// An offset of 0 places the target item at the top edge rather than just scrolling it
			// into view.
			scrollToPositionWithOffset(position, 0);
		}
	}


}
