/*
 * Runs one of six background jobs chosen by kind. Each constructor fixes kind from the type of
 * object it receives, and call() switches on it. Kinds 0 and 1 flush ScopeCache state that has
 * been marked: they take a value and clear its mark under a lock, then write it through the
 * StringUtils handler outside that lock. Kinds 2 and 3 return a held value or complete a task with
 * null. Kind 4 refreshes a CachedHostname, and the default branch builds a map with rooted,
 * kernelVersion, emulator and sideLoaded entries.
 */
package app.device.info;

import common.ActivityResultHelper;
import common.ValueHolder;

import android.content.pm.PackageManager;
import android.os.Build;

import io.sentry.SentryLevel;
import io.sentry.android.core.s_2;
import io.sentry.android.core.u_2;
import io.sentry.android.core.internal.util.i_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import network.CachedHostname;
import tasks.TaskCompletion;

public final class DeviceTask implements Callable {

    public final int kind;
    public final Object source;

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 0: {
                ScopeCache cache = (ScopeCache) source;
                String sessionValue;
                boolean changed = false;
                // The value is read and its mark cleared under the same lock, so the value written
                // always matches the mark that was cleared.
                synchronized (cache.sessionRef) {
                    if (cache.sessionRef.isMarked()) {
                        sessionValue = cache.getSessionRef();
                        changed = true;
                        cache.sessionRef.set(sessionValue, false);
                    } else {
                        sessionValue = null;
                    }
                }
                if (changed) {
                    // The write happens outside the lock, and only when the mark was set.
                    cache.handler.writeValue(cache.name, sessionValue);
                }

                return null;
            }

            case 1: {
                ScopeCache.Storage storage = (ScopeCache.Storage) source;
                // Pending is cleared before the snapshot, so a store() after this point can queue
                // a fresh flush and its change is not lost. At worst that extra flush finds
                // nothing marked and writes nothing.
                storage.pending.set(null);
                Map entryMap = null;
                // This locks on the Storage, as store() does, so an update and its mark cannot
                // interleave with the snapshot and clear.
                synchronized (storage) {
                    if (storage.entries.isMarked()) {
                        entryMap = storage.entries.getReference().getEntries();
                        storage.entries.set(storage.entries.getReference(), false);
                    }
                }
                if (entryMap != null) {
                    ScopeCache owner = storage.owner;
                    owner.handler.writeEntries(owner.name, entryMap, storage.bounded);
                }

                return null;
            }

            case 2:
                return ((ValueHolder) source).value;
            case 3:
                ((TaskCompletion) source).task.setResult(null);
                return null;
            case 4: {
                CachedHostname hostCache = (CachedHostname) source;
                CachedHostname instance = CachedHostname.INSTANCE;
                Objects.requireNonNull(hostCache);
                try {
                    // If the resolver or the lookup throws, hostname and expirationTime stay
                    // unchanged and the exception leaves call().
                    hostCache.hostname = hostCache.resolver.call().getCanonicalHostName();
                    // For example, a resolve at 1,000,000 ms with cacheDuration 60,000 gives an
                    // expirationTime of 1,060,000.
                    hostCache.expirationTime = System.currentTimeMillis() + hostCache.cacheDuration;

                } finally {
                    // The flag is reset in finally so that a later refresh can still start after a
                    // failed lookup.
                    hostCache.updateRunning.set(false);
                }
                return null;
            }
            default: {
                u_2 n = (u_2) source;
                Objects.requireNonNull(n);
                Map m = new HashMap<>();
                boolean rooted = false;
                final i_2 checker = n.p;

                Objects.requireNonNull(checker.b);

                // A build whose Build.TAGS contain test-keys counts as rooted outright and skips
                // every other check. TAGS of "release-keys" fall through to the file, su and
                // package checks.
                final boolean emulator = Build.TAGS != null && Build.TAGS.contains("test-keys");

                if (!emulator) {
                    // The loop stops at the first path in checker.d that exists. A
                    // RuntimeException on one path is reported at ERROR level and the loop moves
                    // on to the next path.
                    for (final String path : checker.d) {
                        try {
                            final File file = new File(path);
                            if (file.exists()) {
                                rooted = true;
                                break;
                            }
                        } catch (RuntimeException e) {
                            checker.c.c(SentryLevel.ERROR, e,
                                    "Error when trying to check if root file %s exists.", path);
                        }
                    }

                    if (!rooted) {
                        // This runs only when no listed file exists. Any line of output from which
                        // counts as su being present, and an IOException leaves suFound false.
                        final String[] command = new String[]{"/system/xbin/which", "su"};
                        Process process = null;
                        boolean suFound = false;
                        try {
                            process =
                                    checker.f.exec(command);

                            try (final BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), i_2.g))) {
                                if (br.readLine() != null) {
                                    suFound = true;
                                }
                            }
                        } catch (IOException e) {
                            checker.c.a(SentryLevel.DEBUG, "SU isn't found on this Device.");
                            // SU isn't found
                        } catch (Throwable e) {
                            checker.c.d(SentryLevel.DEBUG, "Error when trying to check if SU exists.", e);
                        } finally {
                            if (process != null) {
                                // The process is destroyed on every exit path.
                                process.destroy();
                            }
                        }
                        rooted = suFound;
                    }

                    if (!rooted) {
                        ActivityResultHelper.requireNonNull(checker.c, "The ILogger object is required.");
                        final PackageManager pm =
                                checker.a.getPackageManager();
                        if (pm != null) {
                            // A package counts as installed when getPackageInfo returns instead of
                            // throwing NameNotFoundException. The first hit ends the loop.
                            for (final String packageName : checker.e) {
                                try {
                                    // API 33 and later need the PackageInfoFlags overload; older
                                    // releases take the int form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        pm.getPackageInfo(
                                                packageName, PackageManager.PackageInfoFlags.of(0));
                                    } else {
                                        pm.getPackageInfo(packageName, 0);
                                    }
                                    rooted = true;
                                    break;
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                            }
                        }
                    }
                }

                // rooted is always present in the map.
                m.put("rooted", (emulator || rooted));
                String kernelVersion = s_2.f(n.q.getLogger());
                // kernelVersion and sideLoaded are added only when their lookups return non-null,
                // so readers must treat them as optional.
                if (kernelVersion != null) {
                    m.put("kernelVersion", kernelVersion);
                }
                m.put("emulator", n.o.a());
                Map sideLoadedInfo = s_2.j(n.b, n.q.getLogger(), n.o);
                if (sideLoadedInfo != null) {
                    m.put("sideLoaded", sideLoadedInfo);
                }

                return m;
            }
        }
    }

    public DeviceTask(ValueHolder task) {
        kind = 2;
        source = task;
    }

    public DeviceTask(u_2 processor) {
        kind = 5;
        source = processor;
    }

    public DeviceTask(TaskCompletion task) {
        kind = 3;
        source = task;
    }

    public DeviceTask(CachedHostname task) {
        kind = 4;
        source = task;
    }

    public DeviceTask(ScopeCache.Storage task) {
        kind = 1;
        source = task;
    }

    public DeviceTask(ScopeCache task) {
        kind = 0;
        source = task;
    }
}
