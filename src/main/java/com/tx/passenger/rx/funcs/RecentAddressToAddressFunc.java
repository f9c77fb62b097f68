/*
 * Maps a list of recent-address records to a new list of their stored addresses in the same order;
 * an empty input gives an empty list.
 */
package com.tx.passenger.rx.funcs;

import com.tx.passenger.data.Address;
import com.tx.passenger.data.db.RecentAddress;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/**
 * Recent addresses as plain addresses.
 */
public class RecentAddressToAddressFunc implements Func1<List<RecentAddress>, List<Address>> {

    @Override
    public List<Address> call(List<RecentAddress> recentAddresses) {
        List<Address> addresses = new ArrayList<>();
        for (RecentAddress recentAddress : recentAddresses) {
            addresses.add(recentAddress.getAddress());
        }
        return addresses;
    }
}
