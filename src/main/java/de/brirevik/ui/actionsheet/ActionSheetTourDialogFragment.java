/*
 * Shows a bottom sheet of actions for one saved tour, which arrives as JSON in the fragment
 * arguments. onCreate reports the opening to the tracking helper. setupDialog inflates the layout,
 * binds the view fields, fills the header and wires the buttons that fit the tour, then appends a
 * spacer and a cancel button before giving the view to the dialog. The automatic tour gets
 * recalculation actions, and any other tour gets edit, rename and delete. Changes leave through
 * the default EventBus as RouterEvent or RefreshEvent posts, and most actions dismiss the sheet.
 */
package de.brirevik.ui.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.brirevik.app.R;
import de.brirevik.bookmark.Tour;
import de.brirevik.bookmark.TourDAO;
import de.brirevik.config.Config;
import de.brirevik.data.util.ViewUtil;
import de.brirevik.datahub.model.Poi;
import de.brirevik.econda.EcondaTrackingHelper;
import de.brirevik.events.RefreshEvent;
import de.brirevik.router.RouterEvent;
import de.brirevik.screens.myfair.container.tour.EditTourFragment;
import de.brirevik.ui.ButtonView;
import de.brirevik.ui.EntryListDialog;
import de.brirevik.ui.HtmlTextView;
import de.brirevik.ui.NameTourDialog;
import de.brirevik.ui.actionsheet.actions.ActionSheetButton;
import de.brirevik.ui.icon.TextIcon;

public class ActionSheetTourDialogFragment extends BottomSheetDialogFragment {
    public static final String ACTION_SHEET_TOUR = "action_sheet_tour";

    /**
     * Rebuilds the Tour from its JSON with a new Gson on each call, so onCreate and setupDialog
     * each work on their own parsed copy. The arguments must contain the ACTION_SHEET_TOUR key.
     */
    private static Tour getTourFromArguments(Bundle arguments) {
        String json = arguments.getString(ACTION_SHEET_TOUR);
        Gson gson = new Gson();
        return gson.fromJson(json, Tour.class);
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
    /**
     * The header ids come from de.brirevik.ligna19.R and the action ids from de.brirevik.app.R. The
     * binder uses the same classes, so both places must change together.
     */
    @Bind(de.brirevik.ligna19.R.id.item_icon)
    TextIcon item_icon;
    @Bind(de.brirevik.ligna19.R.id.item_topline)
    HtmlTextView topline;
    @Bind(de.brirevik.ligna19.R.id.item_headline)
    TextView headline;

    /**
     * The two calc buttons serve only the automatic tour and the three buttons below serve only
     * user tours. initActionButtons hides whichever set does not apply.
     */
    @Bind(R.id.action_tour_calc_edit)
    ActionSheetButton action_tour_calc_edit;
    @Bind(R.id.action_tour_calc_entrance)
    ActionSheetButton action_tour_calc_entrance;

    @Bind(R.id.action_tour_edit)
    ActionSheetButton action_tour_edit;
    @Bind(R.id.action_tour_name_edit)
    ActionSheetButton action_tour_name_edit;
    @Bind(R.id.action_tour_delete)
    ActionSheetButton action_tour_delete;

    /**
     * Besides the layout's own children, this container receives the spacer and cancel button that
     * initCloseButton appends after them.
     */
    @Bind(R.id.action_sheet_tour_ll)
    LinearLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports that the sheet for this tour was opened, keyed by the tour's name.
        Tour tour = getTourFromArguments(getArguments());
        EcondaTrackingHelper.trackMyMesseTourenActionSheet(tour.getName());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_tour_dialog_fragment, null);
        // Binding must happen before the init calls below, because they all write to the bound
        // fields.
        ButterKnife.bind(this, contentView);

        Tour tour = getTourFromArguments(getArguments());

        initHeader(tour);
        initActionButtons(tour);
        // Runs after the buttons are set up. Because it appends to container, the spacer and
        // cancel button end up below every action from the layout.
        initCloseButton(container, tour);

        dialog.setContentView(contentView);
    }

    private void initHeader(final Tour tour) {
        // INVISIBLE rather than GONE keeps the icon's space, so the header text stays where it
        // would sit next to an icon.
        item_icon.setVisibility(View.INVISIBLE);
        // The topline string receives the number of positions as text. For example, a tour with 3
        // positions passes "3" into the format.
        topline.setHtml(getString(R.string.tour_item_topline, String.valueOf(tour.getPositions().size())));
        headline.setText(tour.getName());
    }

    private void initActionButtons(final Tour tour) {
        // A tour counts as automatic only when its name equals the localized automatic-tour title.
        // A user tour named exactly that also takes this branch.
        if(tour.getName().equals(getContext().getString(R.string.tour_list_auto_tour_title))){
            action_tour_edit.setVisibility(View.GONE);
            action_tour_name_edit.setVisibility(View.GONE);
            action_tour_delete.setVisibility(View.GONE);

            // Routes to the tour editor with getBundle(null), unlike the edit action of the other
            // branch, which passes the tour's name.
            action_tour_calc_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    EventBus.getDefault().post(new RouterEvent("tour_edit", EditTourFragment.Companion.getBundle(null)));
                    EcondaTrackingHelper.trackMyMesseTourenNeu();
                }
            });

            getContext().getApplicationContext();

            action_tour_calc_entrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lets the user pick an entrance, with the current default entrance marked. A
                    // pick stores the entry's boothID as the new default, saves the settings under
                    // the "settings" key and posts a RefreshEvent.
                    new EntryListDialog.Builder(getContext())
                            .setTitle(R.string.tour_new_selection_choose_entrance)
                            .setEntryItemListener(new EntryListDialog.OnEntryItemClickListener() {
                                @Override
                                public void onClick(View view, Poi entry) {
                                    Config config = Config.instance(v.getContext());
                                    config.getSettings().default_entrance = entry.boothID;
                                    config.save("settings", config.getSettings());

                                    EventBus.getDefault().post(new RefreshEvent());
                                }
                            })
                            .setMarkedEntry(Config.instance(getContext()).getSettings().default_entrance)
                            .show();
                    // The sheet is dismissed as soon as the entrance dialog is shown. The choice
                    // is then handled by the dialog's listener alone.
                    dismiss();
                }
            });
            // The last visible button in each branch hides its separator: calc_entrance here, and
            // action_tour_delete in the other branch.
            action_tour_calc_entrance.setSeperatorVisible(false);
        }
        else {
            action_tour_calc_edit.setVisibility(View.GONE);
            action_tour_calc_entrance.setVisibility(View.GONE);

            action_tour_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Passes this tour's name to the editor bundle, in contrast to the null name
                    // used for the automatic tour.
                    EventBus.getDefault().post(new RouterEvent("tour_edit", EditTourFragment.Companion.getBundle(tour.getName())));

                    EcondaTrackingHelper.trackMyMesseTourenActionSheetEdit(tour.getName());
                }
            });
            action_tour_name_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The rename dialog starts filled with the current name. On confirm it reads
                    // the tourName field from the alert, renames the stored tour found by its old
                    // name and posts a RefreshEvent. The sheet closes right after show, before the
                    // user answers, and tracking still uses the old name.
                    new NameTourDialog.Builder(v.getContext()).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextInputEditText name = (TextInputEditText) ((AlertDialog) dialog).findViewById(R.id.tourName);
                            String newName = name.getText().toString();
                            TourDAO.Companion.updateLocalTourName(v.getContext(), newName, tour.getName());
                            EventBus.getDefault().post(new RefreshEvent());
                        }
                    })
                            .setNameInputText(tour.getName())
                            .show();
                    dismiss();

                    EcondaTrackingHelper.trackMyMesseTourenActionSheetName(tour.getName());
                }
            });

            action_tour_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion needs confirmation. Only the positive button deletes the stored
                    // tour by name, tracks it, posts a RefreshEvent and closes the sheet. The
                    // negative button has no listener, so cancelling closes only the alert and
                    // leaves the sheet open.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.tour_delete_dialog_title)
                            .setView(R.layout.tour_delete_dialog)
                            .setPositiveButton(R.string.tour_delete_dialog_positive_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TourDAO.Companion.deleteLocalTour(getContext(), tour.getName());
                                    EcondaTrackingHelper.trackMyMesseTourenActionSheetDelete(tour.getName());
                                    EventBus.getDefault().post(new RefreshEvent());
                                    dismiss();
                                }
                            })
                            .setNegativeButton(R.string.tour_delete_dialog_negative_button, null)
                            .show();
                }
            });
            action_tour_delete.setSeperatorVisible(false);
        }
    }

    private void initCloseButton(LinearLayout container, final Tour tour) {
        Context context = getContext();
        View spacer2 = new View(context);
        // Full-width spacer 16 dp high, filled with the silver_50 colour, separating the action
        // buttons from the cancel button.
        spacer2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.pxFromDp(16, context)));
        spacer2.setBackgroundColor(context.getResources().getColor(R.color.silver_50));
        container.addView(spacer2);

        ButtonView closeButton = new ButtonView(context);
        // Both borders are hidden and the headline is set to the silver colour, so the cancel
        // button draws no lines of its own next to the spacer.
        closeButton.setTopBorderVisibility(View.INVISIBLE);
        closeButton.setBottomBorderVisibility(View.INVISIBLE);
        closeButton.setHeadline(context.getResources().getString(R.string.actionsheet_cancel));
        closeButton.headline.setTextColor(context.getResources().getColor(R.color.silver));
        // Cancelling only closes the sheet and records the close under the tour's name. No event
        // is posted.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EcondaTrackingHelper.trackMyMesseTourenActionSheetClose(tour.getName());
            }
        });
        container.addView(closeButton);
    }
}
