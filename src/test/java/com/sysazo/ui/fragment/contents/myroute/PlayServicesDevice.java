/*
 * Robolectric shadows stand in for Google Play services in tests: ShadowAvailability makes the
 * availability check report SUCCESS, and ShadowBuilder keeps the connection callbacks given to
 * GoogleApiClient.Builder and makes build() return a Client holding them. Client counts as
 * connected as soon as connect() is called and calls onConnected at once. Its execute() stores
 * each request in the shared static REQUESTS list and hands it back unchanged. addedIds reads that
 * list by reflection to give tests the geofence ids requested. Nothing in this class empties
 * REQUESTS, so it grows across every client until a caller clears it.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test shadows for a device with Google Play services (Robolectric has none): the services count
 * as available, and a client built by GoogleApiClient.Builder connects at once and keeps the
 * geofencing requests sent through it instead of passing them on.
 */
public final class PlayServicesDevice {

    /** Requests executed through clients, in order. */
    static final List<Object> REQUESTS = new ArrayList<Object>();

    private PlayServicesDevice() {
    }

    /** The request ids of the geofences added, in order. */
    static List<String> addedIds() throws IllegalAccessException {
        List<String> ids = new ArrayList<String>();
        for (Object request : REQUESTS) {
            // Only each request's own declared fields are scanned, not inherited ones, so a
            // request with no GeofencingRequest field adds no ids; ids come out in request order,
            // then geofence order within each request.
            for (Field field : request.getClass().getDeclaredFields()) {
                if (field.getType() == GeofencingRequest.class) {
                    // Lets get() read a private field; otherwise get() would throw
                    // IllegalAccessException, which the method declares and passes on.
                    field.setAccessible(true);
                    for (Geofence geofence : ((GeofencingRequest) field.get(request)).getGeofences()) {
                        ids.add(geofence.getRequestId());
                    }
                }
            }
        }
        return ids;
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowBuilder {
        /**
         * Filled in by Robolectric with the builder being shadowed, so each method can return it
         * and calls can keep chaining.
         */
        @RealObject
        private GoogleApiClient.Builder real;
        private GoogleApiClient.ConnectionCallbacks callbacks;

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
            // Only the last callbacks given are kept; a second call replaces the first, and
            // build() hands just this one to the client.
            this.callbacks = callbacks;
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            // The listener is dropped because a Client never reports a failed connection.
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            // Each build gives a new Client with the kept callbacks, whatever APIs the builder was
            // given; all clients share the one REQUESTS list.
            return new Client(callbacks);
        }
    }

    private static final class Client extends GoogleApiClient {
        private final ConnectionCallbacks callbacks;
        private boolean connected;

        Client(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends com.google.android.gms.common.api.Result, A>> T execute(T request) {
            // The request is recorded but not run, and nothing here sets a result on it; tests
            // read it back through REQUESTS or addedIds.
            REQUESTS.add(request);
            return request;
        }

        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        @Override
        public void connect() {
            // The flag is set before the callback so code in onConnected already sees
            // isConnected() as true.
            connected = true;
            if (callbacks != null) {
                // The callback runs synchronously on the caller's thread with a null connection
                // hint, and again on each later connect, reconnect or blockingConnect.
                callbacks.onConnected(null);
            }
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            // Any API counts as connected once connect() has run, whatever API is asked about.
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        public ConnectionResult blockingConnect() {
            // Connecting cannot fail here, so the blocking forms return SUCCESS at once; the timed
            // form ignores its timeout.
            connect();
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void reconnect() {
            connect();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public boolean isConnecting() {
            // connect() completes immediately, so there is never an in-progress state to report.
            return false;
        }

        /**
         * Registration after build is not kept, so only the builder's callbacks are ever called.
         */
        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
            // Compares by identity with the builder's callbacks; callbacks passed to
            // registerConnectionCallbacks are never reported as registered.
            return callbacks == this.callbacks;
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
