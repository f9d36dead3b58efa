/*
 * Wraps many unrelated deferred actions in one Runnable. Each constructor stores two objects in
 * target and arg and fixes an integer kind, and run() switches on kind to cast the pair back and
 * do the matching work. The actions cover finishing a messenger connection and timing out its
 * requests, finishing a sign-in, building measurement and upload components, applying consent
 * defaults, dispatching task listeners and continuations, and pruning asset-pack folders.
 * Instances share no state, so a caller must use the constructor that matches its pair or the
 * casts in run() fail. Some branches create further instances and pass them to x() on a k()
 * object, so one action can queue another.
 */
package app.runner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.cloudmessaging.zzq;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.measurement.c5_2;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.fa_2;
import com.google.android.gms.internal.measurement.gc_2;
import com.google.android.gms.internal.measurement.hc_2;
import com.google.android.gms.internal.measurement.la_2;
import com.google.android.gms.internal.measurement.v0_2;
import com.google.android.gms.internal.measurement.wb_2;
import com.google.android.gms.measurement.internal.a5_2;
import com.google.android.gms.measurement.internal.a6_2;
import com.google.android.gms.measurement.internal.b0_2;
import com.google.android.gms.measurement.internal.b8_2;
import com.google.android.gms.measurement.internal.c6_2;
import com.google.android.gms.measurement.internal.c7_2;
import com.google.android.gms.measurement.internal.c8_2;
import com.google.android.gms.measurement.internal.d5_2;
import com.google.android.gms.measurement.internal.e4_2;
import com.google.android.gms.measurement.internal.e7_2;
import com.google.android.gms.measurement.internal.f4_2;
import com.google.android.gms.measurement.internal.f5_2;
import com.google.android.gms.measurement.internal.g7_2;
import com.google.android.gms.measurement.internal.h8_2;
import com.google.android.gms.measurement.internal.i4_2;
import com.google.android.gms.measurement.internal.i6_2;
import com.google.android.gms.measurement.internal.k6_2;
import com.google.android.gms.measurement.internal.k8_2;
import com.google.android.gms.measurement.internal.n8_2;
import com.google.android.gms.measurement.internal.o7_2;
import com.google.android.gms.measurement.internal.p5_2;
import com.google.android.gms.measurement.internal.q5_2;
import com.google.android.gms.measurement.internal.q8_2;
import com.google.android.gms.measurement.internal.r5_2;
import com.google.android.gms.measurement.internal.r7_2;
import com.google.android.gms.measurement.internal.r8_2;
import com.google.android.gms.measurement.internal.s5_2;
import com.google.android.gms.measurement.internal.t4_2;
import com.google.android.gms.measurement.internal.t8_2;
import com.google.android.gms.measurement.internal.u8_2;
import com.google.android.gms.measurement.internal.v3_2;
import com.google.android.gms.measurement.internal.v4_2;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.j0_2;
import com.google.android.play.core.assetpacks.m0_2;
import com.google.android.play.core.assetpacks.s0_2;
import com.google.android.play.core.assetpacks.y0_2;
import com.google.android.play.core.assetpacks.z0_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import ipc.ApiClient;

import app.lifecycle.SendBundleTask;
import app.lifecycle.ServiceConnectionCallback;
import app.lifecycle.SignInCallback;
import app.lifecycle.SignInCoordinator;

import auth.SignInResponse;

import client.AccountAccessor;
import client.AccountResponse;
import client.BaseClient;

import clock.WallClock;

import common.ConnectionOutcome;

import compat.ContextHelper;

import listeners.ListenerHolder;
import listeners.Outcome;
import listeners.ResultListener;

import signin.SignInApiClient;
import signin.SignInConfig;

import tags.ChainMarker;
import tags.ContinuationMarker;
import tags.SuccessMarker;

import tasks.CompleteListener;
import tasks.CompletionListener;
import tasks.ContinuationCallback;
import tasks.ExecutorHolder;
import tasks.FailureListener;
import tasks.ResultContinuation;
import tasks.SuccessListener;
import tasks.TaskHandle;
import tasks.TaskResult;

import version.BuildVersion;

import wrappers.PackageWrappers;

/**
 * Runnable that performs one of several deferred actions, selected by {@link #kind}.
 */
public final class LocalFilesFragment implements Runnable {
    /**
     * Chooses the branch of run() and is fixed at construction, so an instance always does the
     * same action. The constructors assign 0, 1 and 3 through 28, and 28 reaches the default
     * branch.
     */
    public final int kind;

    /**
     * Untyped slots for the action's two objects. Which slot holds which object depends on the
     * constructor: kind 0 puts the binder in target and the connection in arg, while kind 3 puts
     * the coordinator in target and the response in arg.
     */
    public Object target;
    public Object arg;

    /**
     * A null binder is accepted here and turned into a connection failure when the action runs.
     */
    public LocalFilesFragment(MessengerConnection connection, IBinder binder) {
        kind = 0;
        arg = connection;
        target = binder;
    }

    /**
     * Only the request's id is read later. If a response has already removed that id from the
     * connection, the timeout finds nothing and does nothing.
     */
    public LocalFilesFragment(MessengerConnection connection, PendingRequest request) {
        kind = 1;
        arg = connection;
        target = request;
    }

    /**
     * Holds a sign-in result for the coordinator; run() reads both the top-level and account-level
     * outcomes from it.
     */
    public LocalFilesFragment(SignInCoordinator coordinator, SignInResponse response) {
        kind = 3;
        target = coordinator;
        arg = response;
    }

    /**
     * The task's c field is read and reset when this runs, unless c5_2.a() sends the action back
     * through the service's k() object.
     */
    public LocalFilesFragment(com.google.android.gms.measurement.internal.q_2 task, a6_2 service) {
        kind = 4;
        target = task;
        arg = service;
    }

    /**
     * Drives the long startup sequence in run(), with config supplying both the f value and the g
     * parameters used for consent defaults.
     */
    public LocalFilesFragment(q5_2 measurement, i6_2 config) {
        kind = 5;
        target = measurement;
        arg = config;
    }

    /**
     * The entry's o value chooses between two service calls when this runs.
     */
    public LocalFilesFragment(s5_2 binder, com.google.android.gms.measurement.internal.d_2 entry) {
        kind = 6;
        target = binder;
        arg = entry;
    }

    /**
     * The list is filtered against per-id values from k6.g().x() and only runs on API 30 and
     * later.
     */
    public LocalFilesFragment(k6_2 k6, List list) {
        kind = 7;
        arg = k6;
        target = list;
    }

    /**
     * The string replaces the p field of k6.n(), and a change from one non-null value to another
     * triggers y().
     */
    public LocalFilesFragment(k6_2 k6, String string) {
        kind = 8;
        arg = k6;
        target = string;
    }

    /**
     * The callback always receives either a session id or null.
     */
    public LocalFilesFragment(k6_2 k6, v0_2 callback) {
        kind = 9;
        target = k6;
        arg = callback;
    }

    /**
     * Passes the Boolean to k6.E with a second argument of true.
     */
    public LocalFilesFragment(k6_2 k6, Boolean bl) {
        kind = 10;
        target = k6;
        arg = bl;
    }

    /**
     * Queued by the startup branch to apply DMA consent settings, which are kept only if c6_2.f
     * allows their source to replace the stored one.
     */
    public LocalFilesFragment(k6_2 k6, com.google.android.gms.measurement.internal.r_2 settings) {
        kind = 11;
        target = k6;
        arg = settings;
    }

    /**
     * A null screen is allowed and is sent as id 0 with no name or class.
     */
    public LocalFilesFragment(g7_2 client, e7_2 screen) {
        kind = 12;
        target = client;
        arg = screen;
    }

    /**
     * Forwards the connection's c field and the component name to the static g7_2.y.
     */
    public LocalFilesFragment(o7_2 connection, ComponentName componentName) {
        kind = 13;
        target = connection;
        arg = componentName;
    }

    /**
     * The runnable is appended to the service's p list, which is created on first use.
     */
    public LocalFilesFragment(h8_2 service, Runnable runnable) {
        kind = 14;
        arg = service;
        target = runnable;
    }

    /**
     * Builds the upload-side components of the service in a fixed order and then starts it through
     * E().
     */
    public LocalFilesFragment(h8_2 service, k8_2 config) {
        kind = 15;
        target = service;
        arg = config;
    }

    /**
     * Continuation that produces a plain value, which becomes the result of the callback's result
     * task.
     */
    public LocalFilesFragment(ContinuationCallback callback, TaskHandle task) {
        kind = 16;
        target = callback;
        arg = task;
    }

    /**
     * The marker only selects this overload and is not stored. The continuation here must return a
     * task, and the callback is chained to that task.
     */
    public LocalFilesFragment(ContinuationCallback callback, TaskHandle task, ChainMarker marker) {
        kind = 17;
        target = callback;
        arg = task;
    }

    /**
     * Delivers the completed task itself to a complete listener.
     */
    public LocalFilesFragment(CompletionListener listener, TaskHandle task) {
        kind = 18;
        target = listener;
        arg = task;
    }

    /**
     * The marker only selects this overload; run() reads the task's exception and passes it to a
     * failure listener.
     */
    public LocalFilesFragment(CompletionListener listener, TaskHandle task, ChainMarker marker) {
        kind = 19;
        target = listener;
        arg = task;
    }

    /**
     * The marker only selects this overload; deliverResult() passes the task's result to a success
     * listener.
     */
    public LocalFilesFragment(CompletionListener listener, TaskHandle task, SuccessMarker marker) {
        kind = 20;
        target = listener;
        arg = task;
    }

    /**
     * The marker only selects this overload; runContinuation() reads the continuation from the
     * listener's lock field.
     */
    public LocalFilesFragment(CompletionListener listener, TaskHandle task, ContinuationMarker marker) {
        kind = 21;
        target = listener;
        arg = task;
    }

    /**
     * runCallable() completes the result with the callable's return value or with its exception.
     */
    public LocalFilesFragment(TaskResult result, Callable callable) {
        kind = 22;
        arg = result;
        target = callable;
    }

    /**
     * Passes the pack state to the k_2 object's c method.
     */
    public LocalFilesFragment(com.google.android.play.core.assetpacks.k_2 k2, AssetPackState assetPackState) {
        kind = 23;
        arg = k2;
        target = assetPackState;
    }

    public LocalFilesFragment(com.google.android.play.core.assetpacks.k_2 k2, Bundle bundle) {
        kind = 24;
        arg = k2;
        target = bundle;
    }

    /**
     * Only the a field of the j0_2 value is forwarded.
     */
    public LocalFilesFragment(m0_2 m0, j0_2 j0) {
        kind = 25;
        arg = m0;
        target = j0;
    }

    public LocalFilesFragment(s0_2 s0, Intent intent) {
        kind = 26;
        arg = s0;
        target = intent;
    }

    /**
     * Prunes the pack's folders down to the version and patch held in y0.
     */
    public LocalFilesFragment(z0_2 z0, y0_2 y0) {
        kind = 27;
        arg = z0;
        target = y0;
    }

    /**
     * Delivers the outcome to the holder's listener under the holder's lock.
     */
    public LocalFilesFragment(ListenerHolder holder, Outcome outcome) {
        kind = 28;
        target = holder;
        arg = outcome;
    }

    @Override
    public final void run() {
        // Each case casts target and arg back to the types its constructor stored. A kind whose
        // objects were swapped would throw ClassCastException here.
        switch (kind) {
            case 0: {
                MessengerConnection connection = (MessengerConnection) arg;
                IBinder binder = (IBinder) target;
                // The connection's lock is held across the null check, the messenger assignment,
                // the state change and the scheduling step, so code that synchronizes on the
                // connection sees all of them together or none of them.
                synchronized (connection) {
                    // A null binder fails the connection with code 0 and leaves its state and
                    // messenger untouched.
                    if (binder == null) {
                        connection.fail(0, "Null service connection");
                        return;
                    }
                    // Creating the ApiClient can throw RemoteException. The message then becomes
                    // the failure reason, and the method returns before the state is advanced.
                    try {
                        connection.messenger = new ApiClient(binder);
                    } catch (RemoteException remoteException) {
                        connection.fail(0, remoteException.getMessage());
                        return;
                    }
                    // The state moves to 2 and a ConnectionTask with argument 1 goes to the
                    // client's executor only after the messenger is set. Both failure paths above
                    // return before reaching this.
                    connection.state = 2;
                    ((ScheduledExecutorService) connection.client.executor).execute(new ConnectionTask(connection, 1));
                }
                return;
            }
            case 1: {
                MessengerConnection connection = (MessengerConnection) arg;
                // The id is read from the request this action was built with, but the live entry
                // is looked up again under the lock because a response may have removed it
                // meanwhile.
                int requestId = ((PendingRequest) target).requestId;
                synchronized (connection) {
                    PendingRequest request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        // 31 is only the builder's starting capacity; it grows if the id text is
                        // longer.
                        Log.w("MessengerIpcClient",
                                new StringBuilder(31).append("Timing out request: ").append(requestId).toString());
                        // Removing the entry before failing it means a late response can no longer
                        // find the request, so the request is completed only once. checkIdle()
                        // then sees the map without it.
                        connection.pendingRequests.remove(requestId);
                        request.fail(new zzq("Timed out waiting for response", null));
                        connection.checkIdle();
                    }
                }
                return;
            }
            case 3: {
                SignInCoordinator coordinator = (SignInCoordinator) target;
                SignInResponse response = (SignInResponse) arg;
                com.google.android.gms.common.api.a_2.a_3<? extends SignInApiClient, SignInConfig> builder =
                        SignInCoordinator.clientBuilder;
                // Success needs two outcomes: the response's own result, then the result inside
                // its account response. Every path ends by disconnecting the sign-in client,
                // whether either outcome failed or not.
                ConnectionOutcome outcome = response.result;
                if (outcome.isSuccess()) {
                    AccountResponse accountResponse = response.accountResponse;
                    // A successful response without an account response throws
                    // NullPointerException with the message "null reference".
                    Objects.requireNonNull(accountResponse, "null reference");
                    outcome = accountResponse.result;
                    if (outcome.isSuccess()) {
                        SignInCallback callback = coordinator.callback;
                        AccountAccessor accessor = accountResponse.getAccountAccessor();
                        Set<Scope> scopes = coordinator.scopes;
                        ServiceConnectionCallback connectionCallback = (ServiceConnectionCallback) callback;
                        Objects.requireNonNull(connectionCallback);
                        // Both the accessor and the scopes are stored on the callback, but the
                        // service is requested right away only when the callback's ready flag is
                        // already set.
                        if (accessor != null && scopes != null) {
                            connectionCallback.accountAccessor = accessor;
                            connectionCallback.scopes = scopes;
                            if (connectionCallback.ready) {
                                connectionCallback.client.requestService(accessor, scopes);
                            }
                        } else {
                            // A success that carries no accessor or no scopes is logged as a
                            // should-not-happen condition and reported as ConnectionOutcome(4).
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess",
                                    new Exception());
                            connectionCallback.onFailure(new ConnectionOutcome(4));
                        }
                    } else {
                        // The inner account failure, not the outer success, is what reaches
                        // onFailure.
                        String description = String.valueOf(outcome);
                        Exception exception = new Exception();
                        Log.wtf("SignInCoordinator",
                                "Sign-in succeeded with resolve account failure: ".concat(description), exception);
                        ((ServiceConnectionCallback) coordinator.callback).onFailure(outcome);
                    }
                } else {
                    ((ServiceConnectionCallback) coordinator.callback).onFailure(outcome);
                }
                ((BaseClient) coordinator.signInClient).disconnect();
                return;
            }
            case 4: {
                a6_2 service = (a6_2) arg;
                com.google.android.gms.measurement.internal.q_2 task =
                        (com.google.android.gms.measurement.internal.q_2) target;
                // service.d() always runs first; the result of c5_2.a() then decides whether the
                // same instance is resubmitted via service.k().x(this) or handled inline.
                service.d();
                if (c5_2.a()) {
                    service.k().x(this);
                } else {
                    // Clearing c before calling task.c() means a repeated run right after sees 0
                    // and does nothing. For example, c = 500 becomes 0 and task.c() runs once,
                    // while c = 0 skips the call.
                    boolean pending = task.c != 0L;
                    task.c = 0L;
                    if (pending) {
                        task.c();
                    }
                }
                return;
            }
            case 5: {
                q5_2 measurement = (q5_2) target;
                i6_2 config = (i6_2) arg;
                // k().j() is called before any component is built; the same call is repeated below
                // before the second phase.
                measurement.k().j();
                // Four components are built in turn, each receiving measurement and its own setup
                // call (n() for the first, u() for the rest), then stored in the v, w, t and u
                // fields. Only the f4_2 one also gets config.f.
                com.google.android.gms.measurement.internal.u_2 appData =
                        new com.google.android.gms.measurement.internal.u_2(measurement);
                appData.n();
                measurement.v = appData;
                long configValue = config.f;
                f4_2 appInfo = new f4_2(measurement, configValue);
                appInfo.u();
                measurement.w = appInfo;
                i4_2 storeComponent = new i4_2(measurement);
                storeComponent.u();
                measurement.t = storeComponent;
                g7_2 serviceClient = new g7_2(measurement);
                serviceClient.u();
                measurement.u = serviceClient;
                measurement.l.o();
                measurement.h.o();
                // The b flag of the w component makes a second run throw IllegalStateException
                // before z() runs or the shared G counter on the component's a field is
                // incremented.
                f4_2 info = measurement.w;
                if (info.b) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                info.z();
                info.a.G.incrementAndGet();
                info.b = true;
                // The number logged here is a fixed constant written into the message.
                measurement.l().l.b("App measurement initialized, version", 82001L);
                measurement.l().l.a("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                // gmpAppId comes from the newly built w component and is used only for the
                // debug-mode hints below.
                String gmpAppId = appInfo.w();
                // The hints are logged only when measurement.b is empty; z().v0(gmpAppId) picks
                // the message that says fast logging is already on.
                if (TextUtils.isEmpty(measurement.b)) {
                    if (measurement.z().v0(gmpAppId)) {
                        measurement.l().l.a("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        measurement.l().l.a("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                + gmpAppId);
                    }
                }
                measurement.l().m.a("Debug-level message logging enabled");
                // E is compared with the G counter. A mismatch is only logged with both values,
                // for example E = 5 and G = 4, and startup continues.
                if (measurement.E != measurement.G.get()) {
                    measurement.l().f.c("Not all components initialized", measurement.E, measurement.G.get());
                }
                // x is set only after every component above exists; the consent and ID work below
                // runs afterwards.
                measurement.x = true;

                // arg is the same object as config, so initParams is config.g and may be null.
                // Every use below checks it.
                d1_2 initParams = ((i6_2) arg).g;
                measurement.k().j();
                // The same three-part condition gates registering the receiver here and starting
                // the p5_2 thread at the end of startup.
                if (wb_2.a() && measurement.g.o(b0_2.E0) && measurement.z().J0()) {
                    r5_2 utils = measurement.z();
                    utils.j();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    q5_2 owner = utils.a;
                    r8_2 receiver = new r8_2(owner);
                    Context context = utils.a.a;
                    Object lock = ContextHelper.lock;
                    // API 33+ and API 26 to 32 go through helper overloads that take an extra flag
                    // argument of 2. Older releases use the four-argument Context method, which
                    // has no flag parameter.
                    if (BuildVersion.isAtLeastT()) {
                        ContextHelper.Api33.registerReceiver(context, receiver, filter, null, null, 2);
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        ContextHelper.Api26.registerReceiver(context, receiver, filter, null, null, 2);
                    } else {
                        context.registerReceiver(receiver, filter, null, null);
                    }
                    utils.l().m.a("Registered app receiver");
                }
                // consent starts as the stored value from u().z(), and its b field records which
                // source set it.
                c6_2 consent = measurement.u().z();
                int consentSource = consent.b;
                Boolean adStorage = measurement.g.y("google_analytics_default_allow_ad_storage");
                Boolean analyticsStorage = measurement.g.y("google_analytics_default_allow_analytics_storage");
                c6_2 defaultConsent;
                // Manifest-style defaults take effect only if at least one is present and
                // u().t(-10) allows source -10. For example, adStorage = true with
                // analyticsStorage = null gives new c6_2(true, null, -10) in the else branch.
                if (adStorage == null && analyticsStorage == null || !measurement.u().t(-10)) {
                    // With a non-empty x() and a stored source of 0, 10, 30 or 40, a consent with
                    // both values null and source -10 is applied right away, and nothing further
                    // is chosen.
                    if (!TextUtils.isEmpty(measurement.s().x())
                            && (consentSource == 0 || consentSource == 30 || consentSource == 10 || consentSource == 30
                                    || consentSource == 30 || consentSource == 40)) {
                        measurement.v().A(new c6_2(null, null, -10), measurement.H);
                        defaultConsent = null;
                    } else if (TextUtils.isEmpty(measurement.s().x()) && initParams != null && initParams.s != null
                            && measurement.u().t(30)) {
                        // Reached only when x() is empty, initParams.s exists and u().t(30) allows
                        // it. The parsed consent is discarded unless r() returns true.
                        defaultConsent = c6_2.a(initParams.s, 30);
                        if (!defaultConsent.r()) {
                            defaultConsent = null;
                        }
                    } else {
                        defaultConsent = null;
                    }
                } else {
                    defaultConsent = new c6_2(adStorage, analyticsStorage, -10);
                }
                // A chosen default is applied with timestamp H and replaces consent. Either way,
                // z() then receives whichever consent is current.
                if (defaultConsent != null) {
                    measurement.v().A(defaultConsent, measurement.H);
                    consent = defaultConsent;
                }
                measurement.v().z(consent);
                // DMA defaults are not applied inline. Each path builds an r_2 and queues it as a
                // kind-11 action through k6.k().x, where c6_2.f checks again whether its source
                // wins.
                if (fa_2.a() && measurement.g.o(b0_2.J0)) {
                    int dmaSource = measurement.u().y().a;
                    Boolean adUserData = measurement.g.y("google_analytics_default_allow_ad_user_data");
                    // A manifest ad_user_data default wins when c6_2.f(-10, dmaSource) allows it
                    // and is queued with source -10.
                    if (adUserData != null && c6_2.f(-10, dmaSource)) {
                        k6_2 k6 = measurement.v();
                        com.google.android.gms.measurement.internal.r_2 dmaSettings =
                                new com.google.android.gms.measurement.internal.r_2(adUserData, -10, null, null);
                        k6.k().x(new LocalFilesFragment(k6, dmaSettings));
                    } else if (TextUtils.isEmpty(measurement.s().x()) || dmaSource != 0 && dmaSource != 30) {
                        // This branch is reached when x() is empty or the stored DMA source is
                        // neither 0 nor 30. The init parameters are used only with an empty x()
                        // and a non-null s.
                        if (TextUtils.isEmpty(measurement.s().x()) && initParams != null && initParams.s != null
                                && c6_2.f(30, dmaSource)) {
                            com.google.android.gms.measurement.internal.r_2 dmaSettings =
                                    com.google.android.gms.measurement.internal.r_2.a(initParams.s, 30);
                            // Settings parsed from s with source 30 are queued only if d() returns
                            // true.
                            if (dmaSettings.d()) {
                                k6_2 k6 = measurement.v();
                                k6.k().x(new LocalFilesFragment(k6, dmaSettings));
                            }
                        }
                        // The personalized-ads property is set from s only while u().l.a() is
                        // still null, so a stored value is never overwritten by these parameters.
                        if (TextUtils.isEmpty(measurement.s().x()) && initParams != null && initParams.s != null
                                && measurement.u().l.a() == null) {
                            Boolean personalizedAds = com.google.android.gms.measurement.internal.r_2.c(initParams.s);
                            if (personalizedAds != null) {
                                measurement.v().L(initParams.q, "allow_personalized_ads", personalizedAds.toString(), false);
                            }
                        }
                    } else {
                        // A non-empty x() with stored DMA source 0 or 30 queues an r_2 with all
                        // null values and source -10.
                        k6_2 k6 = measurement.v();
                        com.google.android.gms.measurement.internal.r_2 dmaSettings =
                                new com.google.android.gms.measurement.internal.r_2((Boolean) null, -10, (Boolean) null,
                                        (String) null);
                        k6.k().x(new LocalFilesFragment(k6, dmaSettings));
                    }
                }
                // The first-open time is written once: only when the stored value is 0, and then
                // set to H.
                if (measurement.u().e.a() == 0L) {
                    measurement.l().n.b("Persisting first open", measurement.H);
                    measurement.u().e.b(measurement.H);
                }
                // The v value is cleared only when both b() and c() of the session state return
                // true.
                u8_2 sessionState = measurement.v().n;
                if (sessionState.b() && sessionState.c()) {
                    sessionState.a.u().v.b(null);
                }
                // When m() is false, nothing is started. The checks below only log missing
                // permissions and components when h() is true.
                if (!measurement.m()) {
                    if (measurement.h()) {
                        if (!measurement.z().u0("android.permission.INTERNET")) {
                            measurement.l().f.a("App is missing INTERNET permission");
                        }
                        if (!measurement.z().u0("android.permission.ACCESS_NETWORK_STATE")) {
                            measurement.l().f.a("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        // The receiver and service checks are skipped for instant apps and
                        // whenever g.E() returns true.
                        if (!PackageWrappers.forContext(measurement.a).isInstantApp() && !measurement.g.E()) {
                            if (!n8_2.W(measurement.a)) {
                                measurement.l().f.a("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!n8_2.h0(measurement.a)) {
                                measurement.l().f.a("AppMeasurementService not registered/enabled");
                            }
                        }
                        measurement.l().f.a("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    // An app counts as identified if either x() or the m field of the s()
                    // component is non-empty; t() is called before m is read.
                    boolean hasAppIds = !TextUtils.isEmpty(measurement.s().x());
                    if (!hasAppIds) {
                        f4_2 idInfo = measurement.s();
                        idInfo.t();
                        hasAppIds = !TextUtils.isEmpty(idInfo.m);
                    }
                    // Stored IDs are compared with current ones before the writes further down
                    // overwrite them. Reversing that order would hide every change.
                    if (hasAppIds) {
                        measurement.z();
                        String currentGmpAppId = measurement.s().x();
                        v4_2 prefs = measurement.u();
                        prefs.j();
                        String storedGmpAppId = prefs.w().getString("gmp_app_id", null);
                        f4_2 idInfo = measurement.s();
                        idInfo.t();
                        String currentAdmobAppId = idInfo.m;
                        v4_2 admobPrefs = measurement.u();
                        admobPrefs.j();
                        // n8_2.d0 compares the current and stored GMP and AdMob IDs. A true result
                        // resets state before the new IDs are saved.
                        if (n8_2.d0(currentGmpAppId, storedGmpAppId, currentAdmobAppId,
                                admobPrefs.w().getString("admob_app_id", null))) {
                            measurement.l().l.a("Rechecking which service to use due to a GMP App Id change");
                            v4_2 resetPrefs = measurement.u();
                            resetPrefs.j();
                            Boolean savedSetting = resetPrefs.A();
                            // clear() wipes every preference, including the stored IDs. The A()
                            // value read before the wipe is written back when it is non-null.
                            SharedPreferences.Editor editor = resetPrefs.w().edit();
                            editor.clear();
                            editor.apply();
                            if (savedSetting != null) {
                                resetPrefs.s(savedSetting);
                            }
                            // After the reset, the t and u components are reset through their own
                            // calls, the first-open time is set again to H, and the f value is
                            // cleared.
                            q5_2.e(measurement.t);
                            measurement.t.y();
                            measurement.u.D();
                            measurement.u.C();
                            measurement.u().e.b(measurement.H);
                            measurement.u().f.b(null);
                        }
                        // The current IDs are saved on every run with an identified app, so the
                        // next startup compares against them.
                        v4_2 gmpPrefs = measurement.u();
                        String newGmpAppId = measurement.s().x();
                        gmpPrefs.j();
                        SharedPreferences.Editor editor = gmpPrefs.w().edit();
                        editor.putString("gmp_app_id", newGmpAppId);
                        editor.apply();
                        v4_2 newAdmobPrefs = measurement.u();
                        f4_2 admobInfo = measurement.s();
                        admobInfo.t();
                        String newAdmobAppId = admobInfo.m;
                        newAdmobPrefs.j();
                        SharedPreferences.Editor admobEditor = newAdmobPrefs.w().edit();
                        admobEditor.putString("admob_app_id", newAdmobAppId);
                        admobEditor.apply();
                    }
                    // Without analytics-storage consent the stored f value is cleared before it is
                    // copied into k6.g.
                    if (!measurement.u().z().g(c6_2.a_2.ANALYTICS_STORAGE)) {
                        measurement.u().f.b(null);
                    }
                    k6_2 k6 = measurement.v();
                    String storedValue = measurement.u().f.a();
                    k6.g.set(storedValue);
                    // The remote-config class is looked up by name only to learn whether it is
                    // packaged. ClassNotFoundException simply leaves the flag false.
                    if (la_2.a() && measurement.g.o(b0_2.m0)) {
                        r5_2 utils = measurement.z();
                        Objects.requireNonNull(utils);
                        boolean hasRemoteConfig = false;
                        try {
                            utils.a.a.getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                            hasRemoteConfig = true;
                        } catch (ClassNotFoundException classNotFoundException) {
                            // Remote Config is not part of the app.
                        }
                        // Stored rollout data in u().u is cleared only when the class is absent
                        // and that data is non-empty.
                        if (!hasRemoteConfig && !TextUtils.isEmpty(measurement.u().u.a())) {
                            measurement.l().i.a("Remote config removed with active feature rollouts");
                            measurement.u().u.b(null);
                        }
                    }
                    // The identification check is repeated with the same two sources before the
                    // collection setup below.
                    boolean hasIds = !TextUtils.isEmpty(measurement.s().x());
                    if (!hasIds) {
                        f4_2 idInfo = measurement.s();
                        idInfo.t();
                        hasIds = !TextUtils.isEmpty(idInfo.m);
                    }
                    if (hasIds) {
                        // The deferred_analytics_collection preference is written as !enabled only
                        // when the key is absent, or the preferences object is null, and g.D() is
                        // false.
                        boolean enabled = measurement.h();
                        SharedPreferences sharedPreferences = measurement.u().c;
                        if ((sharedPreferences == null ? true : !sharedPreferences.contains("deferred_analytics_collection"))
                                && !measurement.g.D()) {
                            measurement.u().v(!enabled);
                        }
                        if (enabled) {
                            measurement.v().O();
                        }
                        // The steps after the flag check run for every identified app, whether
                        // collection is enabled or not. The last step builds app metadata with
                        // J(false) and sends the stored x bundle through a SendBundleTask.
                        measurement.y().e.a();
                        measurement.x().A(new AtomicReference<>());
                        g7_2 client = measurement.x();
                        Bundle bundle = measurement.u().x.a();
                        client.j();
                        client.t();
                        q8_2 appMetadata = client.J(false);
                        client.z(new SendBundleTask(client, appMetadata, bundle));
                    }
                }
                // Unlike the queued consent actions, p5_2 runs on a new thread of its own.
                if (wb_2.a() && measurement.g.o(b0_2.E0) && measurement.z().J0()) {
                    k6_2 k6 = measurement.v();
                    Objects.requireNonNull(k6);
                    p5_2 task = new p5_2(k6, 0);
                    new Thread(task).start();
                }
                // The n flag is set at the end of every path through startup, including when m()
                // was false.
                measurement.u().n.a(true);
                return;
            }
            case 6: {
                s5_2 binder = (s5_2) target;
                // X() on the service runs before the entry is read, on both paths.
                binder.a.X();
                // The entry's o value chooses the call: service.o when o.a() is null, service.H
                // otherwise. A null metadata from K(appId) skips both, and a null app id throws.
                if (((com.google.android.gms.measurement.internal.d_2) arg).o.a() == null) {
                    h8_2 service = binder.a;
                    com.google.android.gms.measurement.internal.d_2 entry =
                            (com.google.android.gms.measurement.internal.d_2) arg;
                    Objects.requireNonNull(service);
                    String appId = entry.b;
                    Objects.requireNonNull(appId, "null reference");
                    q8_2 metadata = service.K(appId);
                    if (metadata != null) {
                        service.o(entry, metadata);
                    }
                } else {
                    h8_2 service = binder.a;
                    com.google.android.gms.measurement.internal.d_2 entry =
                            (com.google.android.gms.measurement.internal.d_2) arg;
                    Objects.requireNonNull(service);
                    String appId = entry.b;
                    Objects.requireNonNull(appId, "null reference");
                    q8_2 metadata = service.K(appId);
                    if (metadata != null) {
                        service.H(entry, metadata);
                    }
                }
                return;
            }
            case 7: {
                k6_2 k6 = (k6_2) arg;
                List list = (List) target;
                k6.j();
                // Below API 30 the list is ignored and R() is not called.
                if (Build.VERSION.SDK_INT >= 30) {
                    SparseArray<Long> latest = k6.g().x();
                    for (b8_2 item : (List<b8_2>) list) {
                        // An item is skipped when the map already holds a value for its o that is
                        // at least its n. For example, with 7 → 100, an item with o = 7 and n = 90
                        // is dropped, while n = 120 is added.
                        if (latest.contains(item.o) && latest.get(item.o).longValue() >= item.n) {
                            continue;
                        }
                        k6.S().add(item);
                    }
                    // R() runs once after the loop, even when no item was added.
                    k6.R();
                }
                return;
            }
            case 8: {
                v3_2 k6 = (k6_2) arg;
                String string = (String) target;
                f4_2 info = k6.n();
                String previous = info.p;
                // Only a change from one non-null value to another counts. Setting "b" over "a"
                // calls y(), but setting any value over null does not.
                boolean changed = previous != null && !previous.equals(string);
                info.p = string;
                if (changed) {
                    k6.n().y();
                }
                return;
            }
            case 9: {
                k6_2 k6 = (k6_2) target;
                r5_2 utils = k6.s();
                Long sessionId;
                // A session id is returned only when both flags are on, analytics consent allows
                // it, u(now) is false and the stored p value is non-zero. Every other case answers
                // null.
                if (((gc_2) hc_2.n.get()).a() && utils.a.g.o(b0_2.w0)) {
                    if (utils.g().z().q()) {
                        v4_2 prefs = utils.g();
                        Objects.requireNonNull((WallClock) utils.a.n);
                        // With a stored p of 0, or when u(now) returns true, the callback gets
                        // null rather than a stale id.
                        if (!prefs.u(System.currentTimeMillis()) && utils.g().p.a() != 0L) {
                            sessionId = utils.g().p.a();
                        } else {
                            sessionId = null;
                        }
                    } else {
                        utils.l().k.a("Analytics storage consent denied; will not get session id");
                        sessionId = null;
                    }
                } else {
                    utils.l().k.a("getSessionId has been disabled.");
                    sessionId = null;
                }
                if (sessionId != null) {
                    k6.a.z().J((v0_2) arg, sessionId);
                } else {
                    // The null answer goes straight to the callback, and a RemoteException from it
                    // is only logged.
                    try {
                        ((v0_2) arg).f(null);
                    } catch (RemoteException remoteException) {
                        k6.a.l().f.b("getSessionId failed with exception", remoteException);
                    }
                }
                return;
            }
            // The second argument to E is always true on this path.
            case 10:
                ((k6_2) target).E((Boolean) arg, true);
                return;
            case 11: {
                k6_2 k6 = (k6_2) target;
                v4_2 prefs = k6.g();
                com.google.android.gms.measurement.internal.r_2 proposed =
                        (com.google.android.gms.measurement.internal.r_2) arg;
                prefs.j();
                com.google.android.gms.measurement.internal.r_2 current = prefs.y();
                boolean accepted;
                // c6_2.f decides whether the proposed source may replace the stored one. Only then
                // is the settings string b written under "dma_consent_settings" and r().B(false)
                // called.
                if (c6_2.f(proposed.a, current.a)) {
                    SharedPreferences.Editor editor = prefs.w().edit();
                    editor.putString("dma_consent_settings", proposed.b);
                    editor.apply();
                    accepted = true;
                } else {
                    accepted = false;
                }
                // A rejected proposal changes nothing and logs its source value.
                if (accepted) {
                    k6.r().B(false);
                } else {
                    k6.l().l.b("Lower precedence consent source ignored, proposed source",
                            ((com.google.android.gms.measurement.internal.r_2) arg).a);
                }
                return;
            }
            case 12: {
                g7_2 client = (g7_2) target;
                e4_2 service = client.d;
                // With no service in d, the screen is dropped after a log line.
                if (service == null) {
                    client.l().f.a("Failed to send current screen to service");
                } else {
                    try {
                        e7_2 screen = (e7_2) arg;
                        String packageName;
                        String screenClass;
                        long screenId;
                        String screenName;
                        // A null screen is sent as id 0 with null name and class. The package name
                        // comes from the context in both cases.
                        if (screen == null) {
                            packageName = client.a.a.getPackageName();
                            screenId = 0L;
                            screenName = null;
                            screenClass = null;
                        } else {
                            screenId = screen.c;
                            screenName = screen.a;
                            screenClass = screen.b;
                            packageName = client.a.a.getPackageName();
                        }
                        // H() runs only after O() succeeds. A RemoteException skips it and is
                        // logged.
                        service.O(screenId, screenName, screenClass, packageName);
                        ((g7_2) target).H();
                    } catch (RemoteException remoteException) {
                        ((g7_2) target).l().f.b("Failed to send current screen to the service", remoteException);
                    }
                }
                return;
            }
            case 13:
                g7_2.y(((o7_2) target).c, (ComponentName) arg);
                return;
            // X() runs before the runnable is queued and Z() after, so Z() sees the list with the
            // new entry.
            case 14: {
                ((h8_2) arg).X();
                h8_2 service = (h8_2) arg;
                Runnable runnable = (Runnable) target;
                service.k().j();
                // The list is created on first use; runnables keep their submission order.
                if (service.p == null) {
                    service.p = new ArrayList<>();
                }
                service.p.add(runnable);
                ((h8_2) arg).Z();
                return;
            }
            case 15: {
                h8_2 service = (h8_2) target;
                k8_2 config = (k8_2) arg;
                // The components are built and stored in a fixed order: k, c, the Q() settings'
                // source, i, f, h, e, then d. Each of the m_2, r7_2, t8_2, c7_2 and c8_2 objects
                // gets q() before it is stored.
                service.k().j();
                service.k = new d5_2(service);
                com.google.android.gms.measurement.internal.m_2 store =
                        new com.google.android.gms.measurement.internal.m_2(service);
                store.q();
                service.c = store;
                com.google.android.gms.measurement.internal.e_2 settings = service.Q();
                f5_2 source = service.a;
                Objects.requireNonNull(source, "null reference");
                settings.c = source;
                r7_2 r7 = new r7_2(service);
                r7.q();
                service.i = r7;
                t8_2 t8 = new t8_2(service);
                t8.q();
                service.f = t8;
                c7_2 c7 = new c7_2(service);
                c7.q();
                service.h = c7;
                c8_2 c8 = new c8_2(service);
                c8.q();
                service.e = c8;
                service.d = new t4_2(service);
                // A mismatch between the r and s counters is only logged, and m is set to true
                // anyway.
                if (service.r != service.s) {
                    service.l().f.c("Not all upload components initialized", service.r, service.s);
                }
                service.m = true;
                h8_2 started = (h8_2) target;
                started.k().j();
                started.S().k0();
                // The first-run time is written from the wall clock only while the stored value is
                // still 0.
                if (started.i.g.a() == 0L) {
                    a5_2 firstRun = started.i.g;
                    Objects.requireNonNull((WallClock) started.b());
                    firstRun.b(System.currentTimeMillis());
                }
                // E() is called last, after all components exist and m is true.
                started.E();
                return;
            }
            case 16: {
                ContinuationCallback callback = (ContinuationCallback) target;
                TaskHandle task = (TaskHandle) arg;
                // A canceled input cancels the result without calling the continuation.
                if (task.isCanceled()) {
                    callback.result.setCanceled();
                } else {
                    Object value;
                    // A RuntimeExecutionException is unwrapped when its cause is an Exception, so
                    // the result carries the original error. Otherwise the wrapper itself is
                    // stored.
                    try {
                        value = callback.continuation.apply(task);
                    } catch (RuntimeExecutionException runtimeExecutionException) {
                        if (runtimeExecutionException.getCause() instanceof Exception) {
                            callback.result.setException((Exception) runtimeExecutionException.getCause());
                            return;
                        }
                        callback.result.setException(runtimeExecutionException);
                        return;
                    } catch (Exception exception) {
                        callback.result.setException(exception);
                        return;
                    }
                    // Any returned value, null included, completes the result successfully.
                    callback.result.setResult(value);
                }
                return;
            }
            case 17: {
                ContinuationCallback callback = (ContinuationCallback) target;
                TaskHandle next;
                try {
                    // The continuation is called whatever state the input task is in, and it must
                    // return a task.
                    next = (TaskHandle) callback.continuation.apply((TaskHandle) arg);
                } catch (RuntimeExecutionException runtimeExecutionException) {
                    if (runtimeExecutionException.getCause() instanceof Exception) {
                        callback.result.setException((Exception) runtimeExecutionException.getCause());
                        return;
                    }
                    callback.result.setException(runtimeExecutionException);
                    return;
                } catch (Exception exception) {
                    callback.result.setException(exception);
                    return;
                }
                // A null task fails the result with NullPointerException instead of leaving it
                // unfinished.
                if (next == null) {
                    callback.result.setException(new NullPointerException("Continuation returned null"));
                } else {
                    // The callback registers for success, failure and cancellation of the returned
                    // task, so its result finishes when that task finishes.
                    Executor executor = ExecutorHolder.defaultExecutor;
                    next.addSuccessListener(executor, callback);
                    next.addFailureListener(executor, callback);
                    next.addCancelListener(executor, callback);
                }
                return;
            }
            case 18: {
                CompletionListener listener = (CompletionListener) target;
                // A null listener field means no listener is set, and the call is skipped under
                // the same lock that guards it.
                synchronized (listener.lock) {
                    if (listener.listener != null) {
                        ((CompleteListener) listener.listener).onComplete((TaskHandle) arg);
                    }
                }
                return;
            }
            case 19: {
                CompletionListener listener = (CompletionListener) target;
                synchronized (listener.lock) {
                    if (listener.listener != null) {
                        FailureListener failureListener = (FailureListener) listener.listener;
                        Exception exception = ((TaskHandle) arg).getException();
                        // The failed task must carry an exception; a null one throws
                        // NullPointerException with "null reference".
                        Objects.requireNonNull(exception, "null reference");
                        failureListener.onFailure(exception);
                    }
                }
                return;
            }
            case 20:
                deliverResult();
                return;
            case 21:
                runContinuation();
                return;
            case 22:
                runCallable();
                return;
            case 23:
                ((com.google.android.play.core.assetpacks.k_2) arg).c((AssetPackState) target);
                return;
            case 24:
                deliverBundle();
                return;
            case 25:
                forwardToListener();
                return;
            case 26:
                forwardIntent();
                return;
            case 27:
                removeStaleVersions();
                return;
            // Only kind 28 reaches this branch among the kinds the constructors assign.
            default:
                notifyListener();
                return;
        }
    }

    /**
     * Passes the completed task's result to the success listener under the listener's lock,
     * skipping the call when the listener field is null.
     */
    private final void deliverResult() {
        CompletionListener listener = (CompletionListener) target;
        synchronized (listener.lock) {
            if (listener.listener != null) {
                ((SuccessListener) listener.listener).onSuccess(((TaskHandle) arg).getResult());
            }
        }
    }

    /**
     * In this kind the CompletionListener's lock field holds the continuation and its listener
     * field holds the result task; the continuation receives the input task's result and must
     * return a new task.
     */
    private final void runContinuation() {
        CompletionListener listener = (CompletionListener) target;
        TaskHandle next;
        try {
            next = ((ResultContinuation) listener.lock).apply(((TaskHandle) arg).getResult());
        } catch (RuntimeExecutionException runtimeExecutionException) {
            // A RuntimeExecutionException with an Exception cause goes to listener.onFailure;
            // other failures set an exception on the result, and a CancellationException cancels
            // it.
            if (runtimeExecutionException.getCause() instanceof Exception) {
                listener.onFailure((Exception) runtimeExecutionException.getCause());
                return;
            }
            ((TaskResult) listener.listener).setException(runtimeExecutionException);
            return;
        } catch (CancellationException cancellationException) {
            ((TaskResult) listener.listener).setCanceled();
            return;
        } catch (Exception exception) {
            ((TaskResult) listener.listener).setException(exception);
            return;
        }
        // A null task fails the result with NullPointerException.
        if (next == null) {
            ((TaskResult) listener.listener).setException(new NullPointerException("Continuation returned null"));
            return;
        }
        // The listener registers for all three outcomes of the returned task on the default
        // executor, so it completes the result when that task does.
        Executor executor = ExecutorHolder.defaultExecutor;
        next.addSuccessListener(executor, listener);
        next.addFailureListener(executor, listener);
        next.addCancelListener(executor, listener);
    }

    /**
     * Completes the result with the callable's value. Exceptions are stored as they are, and any
     * other Throwable, such as an Error, is wrapped in RuntimeException so the result still
     * finishes.
     */
    private final void runCallable() {
        try {
            ((TaskResult) arg).setResult(((Callable) target).call());
        } catch (Exception exception) {
            ((TaskResult) arg).setException(exception);
        } catch (Throwable throwable) {
            ((TaskResult) arg).setException(new RuntimeException(throwable));
        }
    }

    /**
     * Passes the Bundle to the k_2 object's d method.
     */
    private final void deliverBundle() {
        ((com.google.android.play.core.assetpacks.k_2) arg).d((Bundle) target);
    }

    /**
     * Forwards the a field of the j0_2 value to the m0_2 object's a method.
     */
    private final void forwardToListener() {
        ((m0_2) arg).a(((j0_2) target).a);
    }

    /**
     * Passes the s0_2 object's c field and the intent to the a method of its b field.
     */
    private final void forwardIntent() {
        s0_2 s0 = (s0_2) arg;
        Intent intent = (Intent) target;
        s0.b.a(s0.c, intent);
    }

    /** Deletes every version folder of the pack except the current version and its current patch. */
    private final void removeStaleVersions() {
        z0_2 z0 = (z0_2) arg;
        y0_2 y0 = (y0_2) target;
        com.google.android.play.core.assetpacks.n_2 storage = z0.a;
        String packName = y0.b;
        int version = y0.c;
        long patch = y0.d;
        // storage.a(packName) gives the pack folder; when it does not exist, nothing is deleted.
        File file = storage.a(packName);
        if (file.exists()) {
            for (File versionDir : file.listFiles()) {
                // Names are compared as text with String.valueOf. For version 3, the folders "1",
                // "2" and "03" are deleted, while "3" and "stale.tmp" are kept.
                if (!versionDir.getName().equals(String.valueOf(version)) && !versionDir.getName().equals("stale.tmp")) {
                    com.google.android.play.core.assetpacks.n_2.h(versionDir);
                } else if (versionDir.getName().equals(String.valueOf(version))) {
                    // Inside the kept version folder the same text comparison applies to patches.
                    // For patch 12, only the folder "12" survives.
                    for (File patchDir : versionDir.listFiles()) {
                        if (!patchDir.getName().equals(String.valueOf(patch))) {
                            com.google.android.play.core.assetpacks.n_2.h(patchDir);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the outcome to the result listener under the holder's lock, skipping the call when
     * the listener field is null.
     */
    private final void notifyListener() {
        ListenerHolder holder = (ListenerHolder) target;
        synchronized (holder.lock) {
            if (holder.listener != null) {
                ((ResultListener) holder.listener).onResult((Outcome) arg);
            }
        }
    }
}
