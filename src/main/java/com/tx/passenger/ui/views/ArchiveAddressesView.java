/*
 * Shows past addresses in a fixed set of rows, one per allowed address, built once at
 * construction. setAddresses later fills the first rows from a list, labels each with a position
 * letter and hides the rest, so a new list never inflates or removes views.
 */
package com.tx.passenger.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ArchiveAddressesView extends LinearLayout {

  @Inject
  Preferences preferences;
  /**
   * Position labels indexed by row, so the array needs at least as many entries as the maximum
   * address count.
   */
  private String[] alphabet;

  static class ViewHolder {
    TextView nameTextView;

    TextView descriptionTextView;

    TextView positionTextView;

    public ViewHolder(View view) {
      ButterKnife.inject(this, view);
    }
  }

  private List<View> addressViews = new ArrayList<View>();


  public ArchiveAddressesView(Context context) {
    super(context);
    init(context);
  }

  public ArchiveAddressesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public void init(Context context) {
    App.get(context).inject(this);
    alphabet = context.getResources().getStringArray(R.array.alphabet);
    // The holder kept in each row's tag saves looking up its text views again on every update.
    for (int i = 0; i < preferences.getMaxAddressesCount(); i++) {
      View addressView = LayoutInflater.from(context).inflate(R.layout.archive_address, this, false);

      ViewHolder viewHolder = new ViewHolder(addressView);
      addressView.setTag(viewHolder);

      addressViews.add(addressView);
      // Passing true as the last argument adds the row without requesting a new layout for each
      // child.
      addViewInLayout(addressView, -1, addressView.getLayoutParams(), true);
    }
  }

  public void setAddresses(List<Address> addresses) {
    // Relies on the max count still matching the rows built in init. With 2 addresses and a max of
    // 3, rows 0 and 1 show alphabet[0] and alphabet[1] and row 2 is hidden; addresses past the max
    // are not shown.
    for (int j = 0; j < preferences.getMaxAddressesCount(); j++) {
      View addressView = addressViews.get(j);
      if (j < addresses.size()) {
        Address address = addresses.get(j);
        addressView.setVisibility(VISIBLE);
        ViewHolder viewHolder = (ViewHolder) addressView.getTag();
        viewHolder.nameTextView.setText(address.toString());
        viewHolder.descriptionTextView.setVisibility(Strings.isEmpty(address.getComment()) ? GONE : VISIBLE);
        viewHolder.descriptionTextView.setText(address.getComment());
        viewHolder.positionTextView.setText(alphabet[j]);
      } else {
        addressView.setVisibility(GONE);
      }
    }
  }
}
