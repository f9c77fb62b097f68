/*
 * Supplies rows for past orders. Each row shows a formatted pickup time, a price followed by the
 * currency string, and the order's addresses in an ArchiveAddressesView. setOrders replaces the
 * whole list and keeps the caller's list by reference. addOrders appends to whatever list is
 * current, which is how EndlessArchiveAdapter adds each page it loads. Rows reuse their holder
 * through the view tag, so lookups run once per inflated row.
 */
package com.tx.passenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Order;
import com.tx.passenger.ui.views.ArchiveAddressesView;
import com.tx.passenger.utils.Dates;

import java.util.ArrayList;
import java.util.List;

public class ArchiveAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private final String currency;
    /**
     * Starts empty, so addOrders can append before any setOrders call.
     */
    private List<Order> orders = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public ArchiveAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        // The currency string is read once here and reused for every row's price.
        currency = context.getString(R.string.currency);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public Order getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOrders(List<Order> orders) {
        // A null list becomes an empty one, so getCount returns 0 rather than throwing.
        this.orders = (orders == null) ? new ArrayList<Order>() : orders;
        notifyDataSetChanged();
    }

    public void addOrders(List<Order> orders) {
        // Appends in place to the current list, which is the caller's list if setOrders was given
        // one; the argument must not be null, since addAll reads it.
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.archive_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        Order order = getOrder(position);
        holder.pickupTimeTextView.setText(Dates.formatTimeLabel(order.getPickupTime(), getContext()));
        // A price of zero or less hides the price view. A price of 15, for example, shows as 15, a
        // space, then the currency string.
        holder.priceTextView.setVisibility(order.getPrice() > 0 ? View.VISIBLE : View.GONE);
        holder.priceTextView.setText(String.format("%s %s", order.getPrice(), currency));
        holder.archiveAddressesView.setAddresses(order.getAddresses());
        return view;
    }

    /**
     * The views of one archive row, bound by ArchiveAdapter$ViewHolder$$ViewInjector.
     */
    static class ViewHolder {
        TextView pickupTimeTextView;
        TextView priceTextView;
        ArchiveAddressesView archiveAddressesView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
