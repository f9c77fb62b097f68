/*
 * Binds a SearchAdapter row holder's name, description, suggest button and icon views by resource
 * id. It also sets a click listener on the suggest button that calls the holder's suggestClick.
 * The holder must already have its listener when the button is tapped, and its constructor stores
 * that listener before injecting. reset nulls the four fields but leaves the click listener set on
 * the button.
 */
package com.tx.passenger.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

// Generated code from Butter Knife. Do not modify!
public class SearchAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchAdapter.ViewHolder target, Object source) {
    target.nameTextView = (TextView) finder.findRequiredView(source, R.id.search_textView_name, "field 'nameTextView'");
    target.descriptionTextView = (TextView) finder.findRequiredView(source, R.id.search_textView_description, "field 'descriptionTextView'");
    View view;
    // The same lookup feeds both the field and the click wiring, so the message names both the
    // field and the method.
    view = finder.findRequiredView(source, R.id.search_button_suggest, "field 'suggestButton' and method 'suggestClick'");
    target.suggestButton = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          // Passes on the tapped view, whose tag SearchAdapter sets to the row's address.
          target.suggestClick(v);
        }
      });
    target.iconImageView = (ImageView) finder.findRequiredView(source, R.id.search_imageView_icon, "field 'iconImageView'");
  }

  public static void reset(SearchAdapter.ViewHolder target) {
    target.nameTextView = null;
    target.descriptionTextView = null;
    target.suggestButton = null;
    target.iconImageView = null;
  }
}
