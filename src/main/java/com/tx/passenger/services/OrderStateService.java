/*
 * A started service that polls the server for one order's state every 10 seconds while it holds a
 * partial wake lock. Each state received is written into the order and shown as a notification.
 * The service stops itself when the state is canceled, done or expired, or when a poll fails.
 * onDestroy then releases the wake lock and ends the polling subscription.
 */
package com.tx.passenger.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.rx.actions.OnErrorAction;
import com.tx.passenger.ui.activities.OrderStateActivity;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class OrderStateService extends Service {

    private static final String TAG = OrderStateService.class.getSimpleName();

    @Inject
    Api api;

    @Inject
    Preferences preferences;

    /**
     * The order is replaced on each start command from the "extra_order" extra. stateAction then
     * updates its state in place.
     */
    Order order;

    private Subscription subscription;

    private NotificationManager notificationManager;

    private PowerManager.WakeLock wakeLock;

    /**
     * This runs on the main thread, once for each state the server returns.
     */
    private Action1<Order.State> stateAction = new Action1<Order.State>() {
        @Override
        public void call(Order.State tripState) {
            order.setState(tripState);
            updateState();
        }
    };

    public static void start(Context context, Order order) {
        Intent intent = createIntent(context);
        // The key "extra_order" must match the one read in onStartCommand.
        intent.putExtra("extra_order", order);

        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(createIntent(context));
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, OrderStateService.class);
    }

    final void updateState() {
        showNotification(order.getState().getStateName(this));

        // Any of these three states stops the service, and onDestroy then stops the polling.
        if (order.getState().in(
                Order.State.CANCELED,
                Order.State.DONE,
                Order.State.EXPIRED
        )) {
            stopSelf();
        }
    }

    void showNotification(String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message);

        Intent intent = OrderStateActivity.createIntent(this, order);

        // FLAG_UPDATE_CURRENT puts this order's extras into the PendingIntent that request code 0
        // shares with earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(uri);

        // The pattern starts with a 1000 ms delay, then alternates 1000 ms of vibration and 1000
        // ms of pause.
        long[] pattern = {1000, 1000, 1000, 1000, 1000};

        builder.setVibrate(pattern);

        // Sets the LED activity to green (for devices that support it) and
        // the notification blinking pattern to a 3 seconds on-off
        // cycle (when LED is active).
        builder.setLights(Color.GREEN, 3000, 3000);

        // The fixed id 100 makes each new state replace the previous notification instead of
        // adding another.
        notificationManager.notify(100, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through start and stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "[onCreate]");

        App.get(this).inject(this);

        // The wake lock keeps the CPU running so polling continues with the screen off. It is held
        // from creation until onDestroy.
        acquireWakeLock();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[onDestroy]");

        releaseWakeLock();
        subscription.unsubscribe();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT below makes the system hand back this same intent after a
        // restart, so the order extra is available again.
        order = intent.getParcelableExtra("extra_order");

        // A repeat start replaces the earlier poll, which would otherwise keep running.
        if (subscription != null) subscription.unsubscribe();
        subscribeToState();
        // If we get killed, after returning from here, restart
        return START_REDELIVER_INTENT;
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) wakeLock.release();
    }

    private void subscribeToState() {
        // The first request goes out 10 seconds after subscribing and then every 10 seconds.
        // flatMap sends one request per tick and does not wait for the previous one to finish.
        // Results are moved to the main thread before stateAction touches the order and the
        // notification.
        subscription = Observable.interval(10L, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<Order.State>>() {
                    @Override
                    public Observable<Order.State> call(Long tick) {
                        // The id is read from the current order on every tick.
                        return api.getOrderState(order.getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        stateAction,
                        new OnErrorAction(this, "Get State", TAG) {
                            // A failed poll ends the stream, so the service stops and releases
                            // its wake lock.
                            @Override
                            public void call(Throwable throwable) {
                                super.call(throwable);
                                stopSelf();
                            }
                        }
                );
    }
}
