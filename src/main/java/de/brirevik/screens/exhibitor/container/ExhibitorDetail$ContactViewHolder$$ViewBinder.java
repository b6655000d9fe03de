/*
 * Binds each view field of ExhibitorDetail.ContactViewHolder to its view, found by id in the given
 * source, and clears them again. findRequiredView fails when a view is missing and names the field
 * in its message. castView casts the view to the field's declared type. bind must run before the
 * holder reads its fields. After unbind all of them are null, so the holder no longer keeps the
 * layout's views.
 */
package de.brirevik.screens.exhibitor.container;

import android.view.View;

import butterknife.ButterKnife;

import de.brirevik.app.R;

public class ExhibitorDetail$ContactViewHolder$$ViewBinder<T extends ExhibitorDetail.ContactViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * One lookup per field, in field order. The first missing id stops the bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_website, "field 'contactWebsite'");
    target.contactWebsite = finder.castView(view, R.id.exhibitor_detail_contact_website, "field 'contactWebsite'");
    // contactView stays a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_view, "field 'contactView'");
    target.contactView = view;
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_name, "field 'contactName'");
    target.contactName = finder.castView(view, R.id.exhibitor_detail_contact_name, "field 'contactName'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_zip_city, "field 'contactZipCity'");
    target.contactZipCity = finder.castView(view, R.id.exhibitor_detail_contact_zip_city, "field 'contactZipCity'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_street, "field 'contactStreet'");
    target.contactStreet = finder.castView(view, R.id.exhibitor_detail_contact_street, "field 'contactStreet'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_country, "field 'contactCountry'");
    target.contactCountry = finder.castView(view, R.id.exhibitor_detail_contact_country, "field 'contactCountry'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_mail_address, "field 'contactMail'");
    target.contactMail = finder.castView(view, R.id.exhibitor_detail_contact_mail_address, "field 'contactMail'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_telephone_number, "field 'contactPhone'");
    target.contactPhone = finder.castView(view, R.id.exhibitor_detail_contact_telephone_number, "field 'contactPhone'");
    view = finder.findRequiredView(source, R.id.exhibitor_detail_contact_telephone_text, "field 'contactPhoneText'");
    target.contactPhoneText = finder.castView(view, R.id.exhibitor_detail_contact_telephone_text, "field 'contactPhoneText'");
  }

  /**
   * Sets every field bound above back to null, nine in all.
   */
  @Override public void unbind(T target) {
    target.contactWebsite = null;
    target.contactView = null;
    target.contactName = null;
    target.contactZipCity = null;
    target.contactStreet = null;
    target.contactCountry = null;
    target.contactMail = null;
    target.contactPhone = null;
    target.contactPhoneText = null;
  }
}
