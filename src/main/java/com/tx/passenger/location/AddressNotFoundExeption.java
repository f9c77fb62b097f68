package com.tx.passenger.location;

/**
 * No address matches the searched name.
 */
public class AddressNotFoundExeption extends RuntimeException {

    public AddressNotFoundExeption(String name) {
        super("No address found for " + name);
    }
}
