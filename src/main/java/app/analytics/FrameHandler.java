/*
 * Turns one kind of incoming frame into an analytics event, the kind fixed by the type passed at
 * construction. 0 is viewport size, 1 consent, 2 error, 3 referrer, 4 location, 5 origin
 * attributes, 6 session start, 7 session info, 8 device info, and any other value a time-zone
 * string. Each case casts the untyped frame to its expected class, so a frame of the wrong class
 * fails with ClassCastException. Most cases wrap the result in a MessageWrapper and send it
 * through the Dispatcher singleton. Device info and session info go out as their own frames, and
 * uncaught errors skip the dispatcher entirely.
 */
package app.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.flurry.sdk.c1_2;
import com.flurry.sdk.c_2;
import com.flurry.sdk.d1_2;
import com.flurry.sdk.f0_2;
import com.flurry.sdk.j0_2;

import consent.ConsentFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a frame listener implementation
 * that simply post the event
 * to the connector and does the minimum
 * required actions
 *
 */
public final class FrameHandler implements FrameListener {

    /**
     * Chooses the case taken in handle and stays fixed for the handler's lifetime.
     */
    public final int type;

    public FrameHandler(int type) {
        this.type = type;
    }

    @Override
    public void handle(Object frame) {
        switch (type) {
            case 0: {
                ViewportFrame viewport = (ViewportFrame)frame;

                // A null viewport fails here with NullPointerException; there is no null check in
                // this case.
                int width = viewport.width.value;
                int height = viewport.height.value;

                MessageWrapper m = new MessageWrapper(new Dimensions(width, height), 9);
                Dispatcher.getInstance().dispatch(m);
                break;
            }
            case 1: {
                ConsentFrame consentFrame = (ConsentFrame)frame;
                // Only nullness is checked; the event below takes fixed arguments rather than
                // fields of the frame.
                if (consentFrame == null) {
                    Logger.log(2, "ConsentFrame", "Consent is null, do not send the frame.");
                } else {
                    ConsentEvent consentEvent =
                            new ConsentEvent(false, null);
                    MessageWrapper m = new MessageWrapper(consentEvent, 11);
                    Dispatcher.getInstance().dispatch(m);
                }
                break;
            }
            case 2: {
                ErrorInfo errorInfo = (ErrorInfo) frame;
                AtomicInteger counter = ErrorFrame.idCounter;
                if (errorInfo == null) {
                    Logger.log(2, "StreamingErrorFrame", "Error is null, do not send the frame.");
                } else {
                    // History travels only with errors whose kind is exactly "uncaught". The match
                    // is case-sensitive, and a null kind counts as not uncaught.
                    boolean uncaught = "uncaught".equals(errorInfo.kind);
                    List history = uncaught ? errorInfo.history : null;
                    // Ids come from the static counter in ErrorFrame, so they rise by one per
                    // non-null error across every handler instance.
                    int id = ErrorFrame.idCounter.incrementAndGet();
                    Throwable throwable = errorInfo.throwable;
                    String stackTrace;
                    if (throwable == null) {
                        stackTrace = "";
                    } else {
                        StringBuilder builder = new StringBuilder();
                        // Each frame is followed by the line separator; the throwable's type and
                        // message are not written. Example: frames a, b and a cause frame c give
                        // a, sep, b, sep, sep, "Caused by: ", c, sep.
                        for (StackTraceElement element : throwable.getStackTrace()) {
                            builder.append(element);
                            builder.append(Newlines.lineSeparator);
                        }
                        // Only the first cause is expanded; deeper causes are left out.
                        if (throwable.getCause() != null) {
                            builder.append(Newlines.lineSeparator);
                            builder.append("Caused by: ");
                            for (StackTraceElement element : throwable.getCause().getStackTrace()) {
                                builder.append(element);
                                builder.append(Newlines.lineSeparator);
                            }
                        }
                        stackTrace = builder.toString();
                    }
                    String kind = errorInfo.kind;
                    int severity;
                    // With a throwable, severity is 3 for uncaught errors and 2 otherwise. Without
                    // one, it is 3 for kind "native" and 1 for any other kind.
                    if (errorInfo.throwable != null) {
                        if (!"uncaught".equals(kind)) {
                            severity = 2;
                        } else {
                            severity = 3;
                        }
                    } else if (!"native".equals(kind)) {
                        severity = 1;
                    } else {
                        severity = 3;
                    }
                    // errorType only records whether a throwable was supplied: 0 without one, 2
                    // with one.
                    int errorType = errorInfo.throwable == null ? 0 : 2;
                    char[] chars = CharTables.table;
                    // Apart from the computed id, trace, severity and type, the values come
                    // straight from errorInfo, plus a fixed 1 and the uncaught-only history.
                    ErrorData errorData = new ErrorData(id, errorInfo.kind, errorInfo.timestamp,
                            errorInfo.message, errorInfo.details, stackTrace, severity, errorType,
                            errorInfo.params, errorInfo.extraParams, 1, history, "", "");
                    ErrorFrame errorFrame = new ErrorFrame(errorData);

                    Dispatcher dispatcher = Dispatcher.getInstance();
                    if (uncaught) {
                        // Uncaught errors bypass the queue and go straight to the agent's handler.
                        j0_2 sdkAgent = dispatcher.agent.core.sdkAgent;
                        // If the agent or its u handler is absent, the uncaught error is dropped
                        // without any log.
                        if (sdkAgent != null) {
                            f0_2 u = sdkAgent.u;
                            if (u != null) {
                                u.a(errorFrame);
                            }
                        }
                    } else {
                        dispatcher.dispatch(errorFrame);
                    }
                }
                break;
            }
            case 3: {
                ReferrerFrame event = (ReferrerFrame) frame;
                // This local hides the type field for the rest of the case; the switch has already
                // read the field.
                String type = event.type;
                String data = event.data;

                // The event is sent when at least one of type and data is non-empty. If both are
                // null or empty, nothing is dispatched.
                if ((type != null && !type.isEmpty())
                        || (data != null && !data.isEmpty())) {
                    ReferrerEvent e = new ReferrerEvent(type, data);
                    MessageWrapper m = new MessageWrapper(e);
                    Dispatcher.getInstance().dispatch(m);
                }
                break;
            }
            case 4: {
                LocationState locationState = (LocationState) frame;
                // A null location state throws NullPointerException here rather than being
                // skipped, as null frames are in other cases.
                Objects.requireNonNull(locationState);

                // The first argument is -1 on every call here; the other three come straight from
                // the state.
                LocationEvent locationEvent = new LocationEvent(-1, locationState.enabled,
                        locationState.available, locationState.coordinates);

                MessageWrapper m = new MessageWrapper(locationEvent, 15);
                Dispatcher.getInstance().dispatch(m);
                "LocationProvider".concat(String.valueOf(locationState));
                break;
            }
            case 5: {
                // The frame only has to be non-null; none of its fields are read.
                Objects.requireNonNull((OriginFrame) frame);

                HashMap<String, String> originParams = new HashMap<>();
                // HashMap accepts a null value, so the key is present with no value.
                originParams.put("fl.origin.attribute.version", null);
                // More than 10 entries are replaced by a single entry holding the count. For
                // example, 12 entries become fl.parameter.limit.exceeded mapped to "12".
                if (originParams.size() > 10) {
                    int size = originParams.size();
                    Logger.log(2, "OriginAttributeFrame", "MaxOriginParams exceeded: ".concat(String.valueOf(size)));
                    originParams.clear();
                    originParams.put("fl.parameter.limit.exceeded", String.valueOf(size));
                }

                OriginParamsEvent originParamsEvent =
                        new OriginParamsEvent(null, originParams);

                MessageWrapper messsage = new MessageWrapper(originParamsEvent, 17);
                Dispatcher.getInstance().dispatch(messsage);
                break;
            }
            case 6: {
                SessionEvent frame1 = (SessionEvent) frame;
                // Null session events are ignored without logging.
                if (frame1 != null) {
                    SessionStartEvent event2 = new SessionStartEvent(frame1);
                    MessageWrapper m2 = new MessageWrapper(event2, 5);
                    Dispatcher.getInstance().dispatch(m2);
                }
                break;
            }
            case 7: {
                c_2 sessionInfo = (c_2) frame;
                if (sessionInfo != null) {
                    // Runtime info is refreshed before the session data is read and dispatched.
                    RuntimeInfo.refresh();
                    InstantAppInfo instantApp = sessionInfo.d;
                    // 3 is chosen only when the instant-app record is present and reports
                    // isInstantApp. Any other case, including a missing record, gives 1.
                    int flags =
                            (instantApp != null && instantApp.isInstantApp) ? 3 : 1;
                    // This frame is dispatched directly, not inside a MessageWrapper.
                    Dispatcher.getInstance().dispatch(new c1_2(new d1_2(sessionInfo.a, flags, sessionInfo.b, sessionInfo.c)));
                }
                "SessionInfoData".concat(String.valueOf(sessionInfo));
                break;
            }
            case 8: {
                DeviceInfoRequest deviceInfoRequest =
                        (DeviceInfoRequest) frame;

                if (deviceInfoRequest != null) {
                    Map<String, Map<String, String>> data2 = new HashMap<>();

                    // Only start requests collect boot time, internal and external storage, and
                    // carrier values. Memory and battery are collected for both start and end,
                    // with keys ending in .start or .end.
                    if (deviceInfoRequest.isStart) {
                        Map<String, Map<String, String>> deviceLifetime = new HashMap<>();

                        // Wall-clock time minus time since boot gives the boot moment in epoch
                        // milliseconds. For example, 1,700,000 now and 200,000 since boot give
                        // 1,500,000.
                        deviceLifetime.put("boot.time",
                                DeviceInfoFrame.valueMap(
                                        Long.toString(System.currentTimeMillis()
                                                - SystemClock.elapsedRealtime())));

                        String internalStorageRoot =
                                Environment.getDataDirectory()
                                        .getAbsolutePath();

                        StatFs internalStorage = new StatFs(
                                internalStorageRoot);

                        // These are counts of filesystem blocks, not bytes.
                        long internalTotal = internalStorage.getBlockCountLong();
                        long internalFree = internalStorage.getAvailableBlocksLong();

                        deviceLifetime.put("disk.size.total.internal",
                                DeviceInfoFrame.valueMap(Long.toString(internalTotal)));
                        deviceLifetime.put("disk.size.available.internal",
                                DeviceInfoFrame.valueMap(Long.toString(internalFree)));

                        InstantAppInfo instantApp = deviceInfoRequest.instantAppInfo;

                        // External storage is read only when instant-app info is present and says
                        // the app is not an instant app; a null record skips it.
                        if (instantApp != null && !instantApp.isInstantApp) {
                            try {
                                // Get the path to the external storage (if mounted)
                                String externalStorageRoot =
                                        Environment.getExternalStorageDirectory()
                                                .getAbsolutePath();

                                StatFs externalStorage = new StatFs(
                                        externalStorageRoot);

                                long externalTotal =
                                        externalStorage.getBlockCountLong();
                                long externalFree =
                                        externalStorage.getAvailableBlocksLong();

                                deviceLifetime.put(
                                        "disk.size.total.external",
                                        DeviceInfoFrame.valueMap(Long
                                                .toString(externalTotal)));

                                deviceLifetime.put(
                                        "disk.size.available.external",
                                        DeviceInfoFrame.valueMap(Long
                                                .toString(externalFree)));
                            } catch (Exception e) {
                                // A failure here only leaves out the two external keys; the rest
                                // of the request still runs.
                                e.getMessage();
                            }
                        }

                        Preconditions3.checkState();
                        TelephonyManager tm =
                                (TelephonyManager) AppContext
                                        .context
                                        .getSystemService(
                                                Context.TELEPHONY_SERVICE);
                        // With no telephony service, the key is still added, with null passed to
                        // valueMap.
                        deviceLifetime.put("carrier.name",
                                DeviceInfoFrame.valueMap(tm == null ? null
                                        : tm.getNetworkOperatorName()));

                        Preconditions3.checkState();
                        TelephonyManager tm2 =
                                (TelephonyManager) AppContext
                                        .context
                                        .getSystemService(
                                                Context.TELEPHONY_SERVICE);
                        // getNetworkOperator returns the numeric MCC+MNC string, unlike the name
                        // stored above.
                        deviceLifetime.put("carrier.details",
                                DeviceInfoFrame.valueMap(tm2 == null ? null
                                        : tm2.getNetworkOperator()));

                        // The start-only values are merged into the result map; their keys differ
                        // from the memory and battery keys added next.
                        data2.putAll(deviceLifetime);
                    }

                    ActivityManager actManager =
                            (ActivityManager) AppContext
                                    .context
                                    .getSystemService(Context.ACTIVITY_SERVICE);


                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

                    // Fills mi in place with the current available and total memory, both in
                    // bytes.
                    actManager.getMemoryInfo(mi);

                    Map<String, String> memAvail =
                            DeviceInfoFrame.valueMap(Long.toString(mi.availMem));
                    data2.put("memory.available"
                            + (deviceInfoRequest.isStart ? ".start" : ".end"),
                            memAvail);

                    Map<String, String> memTotal =
                            DeviceInfoFrame.valueMap(Long.toString(mi.totalMem));
                    data2.put("memory.total"
                            + (deviceInfoRequest.isStart ? ".start" : ".end"),
                            memTotal);

                    boolean isCharging = false;
                    int batteryLevel = -1;
                    int batteryScale = -1;

                    try {
                        IntentFilter ifilter = new IntentFilter(
                                Intent.ACTION_BATTERY_CHANGED);
                        // Registering a null receiver for this sticky broadcast just returns the
                        // latest battery intent, without keeping a registration.
                        Intent batteryStatus = AppContext.context
                                .registerReceiver(null, ifilter);

                        if (batteryStatus != null) {
                            int status = batteryStatus.getIntExtra(
                                    BatteryManager.EXTRA_STATUS,-1);
                            // A full battery also counts as charging.
                            isCharging =
                                    status == BatteryManager.BATTERY_STATUS_CHARGING
                                            ||
                                            status == BatteryManager.BATTERY_STATUS_FULL;

                            batteryLevel = batteryStatus.getIntExtra(
                                    BatteryManager.EXTRA_LEVEL, -1);
                            batteryScale = batteryStatus.getIntExtra(
                                    BatteryManager.EXTRA_SCALE, -1);
                        }

                    } catch (Exception e) {
                        "Error getting battery status: ".concat(String.valueOf(e));
                    }

                    // Level over scale gives a fraction: 45 of 100 gives 0.45. When no intent was
                    // available, both stay -1 and the result is 1.0.
                    float batteryPct = batteryLevel
                            / (float) batteryScale;

                    Map<String, String> isChargingData =
                            DeviceInfoFrame.valueMap(Boolean.toString(isCharging));

                    String chargeString = "battery.charging" + (deviceInfoRequest.isStart ?
                            ".start" : ".end");
                    data2.put(chargeString,
                            isChargingData);

                    Map<String, String> remainingData =
                            DeviceInfoFrame.valueMap(Float.toString(batteryPct));

                    String remainingString = "battery.remaining" + (deviceInfoRequest.isStart ?
                            ".start" : ".end");
                    data2.put(remainingString,
                            remainingData);

                    InstantAppInfo instantApp = deviceInfoRequest.instantAppInfo;
                    // The instant-app name is added only for instant apps.
                    if (instantApp != null && instantApp.isInstantApp) {

                    data2.put("instantapp.name",
                            DeviceInfoFrame.valueMap(instantApp.name));

                    }

                    // The combined map goes out as a DeviceInfoFrame rather than in a
                    // MessageWrapper.
                    DeviceInfoFrame frame2 = new DeviceInfoFrame(new MapEvent(data2, 0));
                    Dispatcher.getInstance().dispatch(frame2);
                }
                break;
            }
            default: {
                // Any unlisted type treats the frame as a time-zone string; a null value passes
                // into the event unchanged.
                String timezone = (String) frame;
                TimeZoneEvent event1 = new TimeZoneEvent(timezone, 0);
                MessageWrapper m1 = new MessageWrapper(event1);
                Dispatcher.getInstance().dispatch(m1);
                "TimeZoneProvider".concat(String.valueOf(timezone));
                break;
            }
        }
    }
}
