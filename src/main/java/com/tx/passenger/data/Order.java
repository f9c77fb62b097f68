/*
 * Models a taxi order: its stops, pickup time, price, car type, extras and state, plus the
 * server-side id, uuid, company and update time. createOrder builds a blank draft from the car
 * types stored in the database. The Parcel constructor and writeToParcel carry the full order
 * between components. State turns the server's integer codes into constants and localized labels.
 */
package com.tx.passenger.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.Extra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * A taxi order as the server and the screens exchange it.
 */
public class Order implements Parcelable {

    /**
     * id, uuid and timeUpdated have no setters; only deserialization or a Parcel fills them, so a
     * new draft keeps 0 and null.
     */
    private int id;
    private String uuid;
    private int companyId;
    private State state;
    /**
     * Created non-null so a new draft can add its rows and the Parcel constructor can read stops
     * into it.
     */
    private List<Address> addresses = new ArrayList<>();
    private Date pickupTime;
    private double price;
    private CarType carType;
    private List<Extra> extras = new ArrayList<>();
    private String comment;
    private long timeUpdated;

    public Order() {
    }

    /**
     * Emits a new order: two empty addresses, the default pickup time, the first car type from the
     * db and no extras.
     */
    public static Observable<Order> createOrder(final Preferences preferences) {
        // CarType.all is deferred, so each subscription reads car_types again and a draft made
        // after the types are replaced gets the new first type.
        return CarType.all().map(new Func1<List<CarType>, Order>() {
            @Override
            public Order call(List<CarType> carTypes) {
                Order order = new Order();
                order.addresses.add(new Address());
                // Both rows start without coordinates, for the screens to fill.
                order.addresses.add(new Address());
                order.pickupTime = preferences.getDefaultPickupTime();
                // Types come back in rowid order, so the first one saved wins. An empty table
                // leaves the car type null.
                order.carType = carTypes.isEmpty() ? null : carTypes.get(0);
                return order;
            }
        });
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public Date getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Date pickupTime) {
        this.pickupTime = pickupTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public CarType getCarType() {
        return carType;
    }

    public void setCarType(CarType carType) {
        this.carType = carType;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public void setExtras(List<Extra> extras) {
        this.extras = extras;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getTimeUpdated() {
        return timeUpdated;
    }

    protected Order(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        companyId = in.readInt();
        String stateName = in.readString();
        // A null name, written when there was no state, comes back as null. A name that matches no
        // constant makes valueOf throw.
        state = stateName == null ? null : State.valueOf(stateName);
        // readTypedList clears and fills the list already made by the field initializer, which
        // runs before this constructor body.
        in.readTypedList(addresses, Address.CREATOR);
        long time = in.readLong();
        // -1 stands for no pickup time, matching what writeToParcel writes for null.
        pickupTime = time < 0 ? null : new Date(time);
        price = in.readDouble();
        // readParcelable needs CarType's class loader to find its CREATOR. A null written by
        // writeParcelable comes back as null.
        carType = in.readParcelable(CarType.class.getClassLoader());
        in.readTypedList(extras, Extra.CREATOR);
        comment = in.readString();
        timeUpdated = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written in the order the Parcel constructor reads it. A new field must go
        // in the same place in both.
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeInt(companyId);
        dest.writeString(state == null ? null : state.name());
        dest.writeTypedList(addresses);
        dest.writeLong(pickupTime == null ? -1 : pickupTime.getTime());
        dest.writeDouble(price);
        dest.writeParcelable(carType, flags);
        dest.writeTypedList(extras);
        dest.writeString(comment);
        dest.writeLong(timeUpdated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Order states keyed by integer codes 0 to 8; get() maps a code back to its constant, and
     * getStateName() gives a localized label.
     */
    public enum State {

        CREATED(0),
        SEARCHING_DRIVER(1),
        ACCEPTED(2),
        WAIT_CLIENT(3),
        WITH_CLIENT(4),
        DONE(5),
        CANCELED(6),
        EXPIRED(7),
        RESERVED(8),;

        /**
         * The server's integer for the state. Codes are distinct, so get finds at most one
         * constant.
         */
        private int code;

        State(int code) {
            this.code = code;
        }

        public static State get(int code) {
            // A linear scan over the nine constants; for example, get(4) returns WITH_CLIENT.
            for (State state : State.values()) {
                if (state.code == code) {
                    return state;
                }
            }
            // An unknown code yields null, so callers must check before switching on or calling
            // methods of the result.
            return null;
        }

        /**
         * With no arguments this is always false; a null entry in the list never matches.
         */
        public boolean in(State... states) {
            return Arrays.asList(states).contains(this);
        }

        /**
         * Maps each state to a string resource through the Context. The cases are not in code
         * order: ACCEPTED comes after DONE.
         */
        public String getStateName(Context context) {
            // RESERVED has no case, so it gets this empty string.
            String status = "";
            switch (this) {
                case CREATED:
                    status = context.getString(R.string.order_created);
                    break;
                case SEARCHING_DRIVER:
                    status = context.getString(R.string.driver_search);
                    break;
                case WAIT_CLIENT:
                    status = context.getString(R.string.auto_wait);
                    break;
                case WITH_CLIENT:
                    status = context.getString(R.string.on_route);
                    break;
                case DONE:
                    status = context.getString(R.string.trip_finished);
                    break;
                case ACCEPTED:
                    status = context.getString(R.string.driver_on_route);
                    break;
                case CANCELED:
                    status = context.getString(R.string.order_canceled);
                    break;
                case EXPIRED:
                    status = context.getString(R.string.car_not_found);
                    break;
            }
            return status;
        }

    }
}
