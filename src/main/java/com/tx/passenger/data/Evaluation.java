package com.tx.passenger.data;

/**
 * The client's rating of a finished trip.
 */
public class Evaluation {

    private float rating;
    private String comment;

    public Evaluation(float rating, String comment) {
        this.rating = rating;
        this.comment = comment;
    }
}
