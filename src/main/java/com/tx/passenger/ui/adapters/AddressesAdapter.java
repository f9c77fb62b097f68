/*
 * Supplies the rows of an order's list of route stops. Position 0 is the pickup and later
 * positions are destinations. Each row shows a letter from a string array, the address or a
 * placeholder when it has no coordinates, an optional comment, and a delete control on every row
 * but the first. setAddresses keeps the caller's list by reference, so the delete listener's
 * removal changes that list too. The listener then asks the hosting OrderActivity to fetch a new
 * price, so the adapter's context must be that activity.
 */
package com.tx.passenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Address;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.utils.Strings;

import java.util.ArrayList;
import java.util.List;

public class AddressesAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    private final String[] alphabet;
    /**
     * Package-private so DeleteButtonClickListener can remove from it directly; setAddresses never
     * leaves it null.
     */
    List<Address> addresses = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    public AddressesAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        // getView indexes this array by row position, so it needs at least as many entries as
        // there are rows.
        alphabet = context.getResources().getStringArray(R.array.alphabet);
    }

    public void setAddresses(List<Address> addresses) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.addresses = (addresses == null) ? new ArrayList<Address>() : addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    public Address getAddress(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its holder as a tag, so lookups run only when a row is
        // first inflated.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.address_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        Address address = getAddress(position);
        // The pickup row gets no delete control, so it can never be removed from the list.
        if (position == 0) {
            holder.deleteLayout.setVisibility(View.GONE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }

        // With no coordinates a placeholder is shown instead; INVISIBLE keeps the address layout's
        // space. For example, an empty row 0 reads as pickup without the not-required note, and an
        // empty row 2 reads as destination with the note.
        if (!address.hasLatLng()) {
            holder.addressLayout.setVisibility(View.INVISIBLE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.emptyTextView.setText(getContext().getString(R.string.pickup));
                holder.notRequiredTextView.setVisibility(View.GONE);
            } else {
                holder.emptyTextView.setText(getContext().getString(R.string.destination));
                holder.notRequiredTextView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.emptyLayout.setVisibility(View.GONE);
        }

        // Name and comment are bound even while the placeholder hides them, and the comment line
        // is hidden when the comment is empty.
        holder.nameTextView.setText(address.toString());
        holder.descriptionTextView.setVisibility(Strings.isEmpty(address.getComment()) ? View.GONE : View.VISIBLE);
        holder.descriptionTextView.setText(address.getComment());
        // Row 1, for example, shows alphabet[1] as its letter.
        holder.positionTextView.setText(alphabet[position]);
        // A new listener is made on every bind, so it always holds the position the row has right
        // now.
        holder.deleteButton.setOnClickListener(new DeleteButtonClickListener(this, position));
        return view;
    }

    /**
     * The views of one address row, bound by AddressesAdapter$ViewHolder$$ViewInjector.
     */
    static class ViewHolder {
        LinearLayout addressLayout;
        LinearLayout emptyLayout;
        TextView emptyTextView;
        TextView notRequiredTextView;
        TextView nameTextView;
        TextView descriptionTextView;
        TextView positionTextView;
        ImageButton deleteButton;
        LinearLayout deleteLayout;

        /**
         * ButterKnife.inject fills the fields through the generated injector and needs a view that
         * holds every required id.
         */
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Removes the address at one position from the adapter's list, which is the order's own list,
     * and has the order screen reprice it.
     */
    static class DeleteButtonClickListener implements View.OnClickListener {
        private final AddressesAdapter adapter;
        private final int position;

        DeleteButtonClickListener(AddressesAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Later addresses shift down one index. notifyDataSetChanged rebinds the rows, so
            // their listeners get the new positions before the price is fetched again.
            adapter.addresses.remove(position);
            adapter.notifyDataSetChanged();
            ((OrderActivity) adapter.getContext()).fetchPrice();
        }
    }
}
