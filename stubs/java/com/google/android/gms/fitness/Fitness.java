// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.DataSourcesResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Each application has its own store of data points (fed with HistoryApi.insertData); reads and
 * daily totals are computed from it, so with nothing stored every step total is 0.
 */
public class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> SENSORS_API = api("Fitness.SENSORS_API");
    public static final Api<Api.ApiOptions.NoOptions> RECORDING_API = api("Fitness.RECORDING_API");
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = api("Fitness.HISTORY_API");
    public static final Sensors SensorsApi = new Sensors();
    public static final Recording RecordingApi = new Recording();
    public static final History HistoryApi = new History();

    private static final Map<Context, Store> stores = new WeakHashMap<>();

    private static final class Store {
        final List<DataPoint> points = new CopyOnWriteArrayList<>();
        final Set<DataType> subscriptions = ConcurrentHashMap.newKeySet();
        final Set<OnDataPointListener> listeners = ConcurrentHashMap.newKeySet();
    }

    private static synchronized Store store(GoogleApiClient client) {
        return stores.computeIfAbsent(client.getContext().getApplicationContext(), c -> new Store());
    }

    private static PendingResult<Status> status(int statusCode) {
        return PendingResults.immediatePendingResult(new Status(statusCode));
    }

    public static class Sensors {
        /** The phone offers a source of each asked type and kind (raw when none is named). */
        public PendingResult<DataSourcesResult> findDataSources(GoogleApiClient client, DataSourcesRequest request) {
            List<DataSource> sources = new ArrayList<>();
            for (DataType type : request.getDataTypes()) {
                for (int kind : request.getDataSourceTypes()) {
                    sources.add(new DataSource.Builder().setDataType(type).setType(kind).build());
                }
            }
            return PendingResults.immediatePendingResult(new DataSourcesResult(Status.RESULT_SUCCESS, sources));
        }

        /**
         * Unlike Google Fit, which streams sensor readings to the listener, this stub only
         * remembers it; no code here ever calls onDataPoint.
         */
        public PendingResult<Status> add(GoogleApiClient client, SensorRequest request, OnDataPointListener listener) {
            store(client).listeners.add(listener);
            return status(FitnessStatusCodes.SUCCESS);
        }

        public PendingResult<Status> remove(GoogleApiClient client, OnDataPointListener listener) {
            return status(store(client).listeners.remove(listener) ? FitnessStatusCodes.SUCCESS : FitnessStatusCodes.UNKNOWN_LISTENER);
        }
    }

    public static class Recording {
        /**
         * Google Fit then records this type in the background; here the subscription is only
         * noted, so points arrive only through insertData.
         */
        public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
            return status(store(client).subscriptions.add(dataType) ? FitnessStatusCodes.SUCCESS : FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED);
        }
    }

    public static class History {
        /**
         * Points are appended as given and kept per application context in memory, so they are
         * gone with the process instead of joining the user's fitness history.
         */
        public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
            store(client).points.addAll(dataSet.getDataPoints());
            return status(FitnessStatusCodes.SUCCESS);
        }

        /** Aggregated requests give one bucket per period, holding the step sum when the period has data. */
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            List<DataPoint> points = store(client).points;
            long start = request.getStartTime(TimeUnit.MILLISECONDS), end = request.getEndTime(TimeUnit.MILLISECONDS);
            List<Bucket> buckets = new ArrayList<>();
            List<DataSet> dataSets = new ArrayList<>();
            long period = request.getBucketDuration(TimeUnit.MILLISECONDS);
            for (int i = 0; i < request.getAggregatedDataTypes().size(); i++) {
                for (long from = start; period > 0 && from < end; from += period) {
                    long to = Math.min(from + period, end);
                    // Unlike Google Fit's per-type aggregation, this always sums the steps field
                    // of the points whose start time falls in the period.
                    List<DataPoint> inPeriod = select(points, request.getDataTypes().get(i), from, to);
                    DataSet set = dataSet(request.getAggregatedDataTypes().get(i));
                    if (!inPeriod.isEmpty()) {
                        set.add(set.createDataPoint().setTimeInterval(from, to, TimeUnit.MILLISECONDS).setIntValues(steps(inPeriod)));
                    }
                    buckets.add(new Bucket(Collections.singletonList(set)));
                }
            }
            if (request.getAggregatedDataTypes().isEmpty()) {
                for (DataType type : request.getDataTypes()) {
                    DataSet set = dataSet(type);
                    select(points, type, start, end).forEach(set::add);
                    dataSets.add(set);
                }
            }
            return PendingResults.immediatePendingResult(new DataReadResult(Status.RESULT_SUCCESS, buckets, dataSets));
        }

        /** Steps from local midnight until now, as one point (0 when nothing is stored). */
        public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
            Calendar midnight = Calendar.getInstance();
            long now = midnight.getTimeInMillis();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            DataSet total = dataSet(dataType);
            // The dataType argument only labels the result; the count always comes from step-delta
            // points, unlike Google Fit, which totals the type asked for.
            int steps = steps(select(store(client).points, DataType.TYPE_STEP_COUNT_DELTA, midnight.getTimeInMillis(), now + 1));
            total.add(total.createDataPoint().setTimeInterval(midnight.getTimeInMillis(), now, TimeUnit.MILLISECONDS).setIntValues(steps));
            return PendingResults.immediatePendingResult(new DailyTotalResult(Status.RESULT_SUCCESS, total));
        }
    }

    private static List<DataPoint> select(List<DataPoint> points, DataType type, long from, long to) {
        List<DataPoint> selected = new ArrayList<>();
        for (DataPoint point : points) {
            long time = point.getStartTime(TimeUnit.MILLISECONDS);
            if (point.getDataType() == type && time >= from && time < to) {
                selected.add(point);
            }
        }
        return selected;
    }

    private static int steps(List<DataPoint> points) {
        int steps = 0;
        for (DataPoint point : points) {
            steps += point.getValue(Field.FIELD_STEPS).asInt();
        }
        return steps;
    }

    private static DataSet dataSet(DataType type) {
        return DataSet.create(new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_DERIVED).build());
    }

    private static Api<Api.ApiOptions.NoOptions> api(String name) {
        return new Api<>(name, new Api.AbstractClientBuilder<FitClient, Api.ApiOptions.NoOptions>() {
            @Override
            public FitClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                         GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                return new FitClient(looper, callbacks);
            }
        }, new Api.ClientKey<FitClient>());
    }

    /** The connection to the phone's fitness service: local, so it needs no Play services and connects at once. */
    private static final class FitClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        FitClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            // As a bound service would: binding is reported first, the connection after the other clients' binding.
            handler.post(() -> {
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                handler.post(() -> connectionCallbacks.onConnected(null));
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) { }
        @Override public boolean requiresSignIn() { return false; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean providesSignIn() { return false; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }
}
