/*
 * Collects Disposable resources so they can be released together. Mode 0 stores them in an
 * ObjectHashSet and any other mode uses a LinkedList, either created on the first add. The
 * volatile disposed flag is read before locking and read again inside the lock. So an add after
 * dispose disposes the item at once and returns false. dispose sets the flag and detaches the
 * container under the lock, then disposes each item outside it, collecting errors and throwing
 * them once every item has been tried.
 */
package app.disposable;

import container.ResourceContainer;

import helpers.ActivityResultHelper;

import io.reactivex.exceptions.CompositeException;

import util.ObjectHashSet;
import util.ThrowableUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, ResourceContainer {
    public final int mode;
    /**
     * Null until the first add and again after dispose; its runtime type depends on mode.
     */
    public Object resources;
    public volatile boolean disposed;

    /**
     * Any mode other than 0 selects list storage, and the mode is fixed for the object's lifetime.
     */
    public CompositeDisposable(int mode) {
        this.mode = mode;
    }

    public boolean add(Disposable d) {
        int mode = this.mode;
        switch(mode){
            case 0:
                if (!this.disposed) {
                    synchronized(this) {
                        if (!this.disposed) {
                            ObjectHashSet<Disposable> set = (ObjectHashSet<Disposable>) this.resources;
                            if (set == null) {
                                set = new ObjectHashSet<>(0);
                                this.resources = set;
                            }
                            set.add(d);
                            return true;
                        }
                    }
                }
                // Reached when disposal was seen either before or inside the lock; the rejected
                // item is disposed here so it is not left open.
                d.dispose();
                return false;
            default:
                if (!this.disposed) {
                    synchronized(this) {
                        if (!this.disposed) {
                            List<Disposable> ds = (List<Disposable>) this.resources;
                            if (ds == null) {
                                // A LinkedList keeps duplicates, so a disposable added twice is
                                // disposed twice by dispose and needs two removes to leave the
                                // list.
                                ds = new LinkedList<>();
                                this.resources = ds;
                            }
                            ds.add(d);

                            return true;
                        }
                    }
                }
                d.dispose();
                return false;
        }
    }

    @Override
    public boolean remove(Disposable d) {
        int mode = this.mode;
        switch(mode){
            case 0:
                // A null argument throws NullPointerException even when the composite is already
                // disposed; remove never disposes the item itself.
                Objects.requireNonNull(d, "Disposable item is null");
                if (!this.disposed) {
                    synchronized(this) {
                        if (this.disposed) {
                            return false;
                        }

                        ObjectHashSet<Disposable> set = (ObjectHashSet<Disposable>) this.resources;
                        if (set != null && set.remove(d)) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                Objects.requireNonNull(d, "Disposable item is null");
                if (!this.disposed) {
                    synchronized(this) {
                        if (this.disposed) {
                            return false;
                        }

                        List<Disposable> ds = (List<Disposable>) this.resources;
                        if (ds != null && ds.remove(d)) {
                            return true;
                        }
                    }
                }

                return false;
        }
    }

    /**
     * The item is disposed only when remove succeeds; after the composite is disposed this returns
     * false without touching the item.
     */
    public boolean delete(Disposable d) {
        int mode = this.mode;
        switch(mode){
            case 0:
                if (this.remove(d)) {
                    d.dispose();
                    return true;
                }
                return false;
            default:
                if (this.remove(d)) {
                    d.dispose();
                    return true;
                }
                return false;
        }
    }

    @Override
    public void dispose() {
        int mode = this.mode;
        switch(mode){
            case 0:
                if (!this.disposed) {
                    ObjectHashSet<Disposable> set;
                    synchronized(this) {
                        if (this.disposed) {
                            return;
                        }

                        // The flag and the detached container are both changed under the lock, so
                        // a concurrent add or remove sees disposed and never touches the old
                        // container.
                        this.disposed = true;
                        set = (ObjectHashSet<Disposable>) this.resources;
                        this.resources = null;
                    }

                    if (set != null) {
                        // The instanceof check skips null entries in the backing keys array.
                        Object[] array = set.keys;
                        int len = array.length;
                        List<Throwable> errors = null;
                        for(int i = 0; i < len; i++) {
                            Object o = array[i];
                            if (o instanceof Disposable) {
                                try {
                                    ((Disposable)o).dispose();
                                } catch (Throwable ex) {
                                    // Each failure is passed to
                                    // ActivityResultHelper.rethrowIfFatal first; if that call
                                    // returns, the failure is collected and the loop moves on to
                                    // the next item.
                                    ActivityResultHelper.rethrowIfFatal(ex);
                                    if (errors == null) {
                                        errors = new ArrayList<>();
                                    }
                                    errors.add(ex);
                                }
                            }
                        }

                        if (errors != null) {
                            // One failure is rethrown through ThrowableUtils.wrap, while several
                            // become one CompositeException; for example, three items with two
                            // failing give a CompositeException holding two errors.
                            if (errors.size() == 1) {
                                throw ThrowableUtils.wrap((Throwable)errors.get(0));
                            } else {
                                throw new CompositeException(errors);
                            }
                        }
                    }
                }
                return;
            default:
                if (!this.disposed) {
                    List<Disposable> ds;
                    synchronized(this) {
                        if (this.disposed) {
                            return;
                        }

                        this.disposed = true;
                        ds = (List<Disposable>) this.resources;
                        this.resources = null;
                    }

                    if (ds != null) {
                        List<Throwable> errors = null;
                        // ds is no longer reachable from this object, so iterating it outside the
                        // lock is not disturbed by add or remove.
                        for(Disposable d : ds) {
                            try {
                                d.dispose();
                            } catch (Throwable ex) {
                                ActivityResultHelper.rethrowIfFatal(ex);
                                if (errors == null) {
                                    errors = new ArrayList<>();
                                }
                                errors.add(ex);
                            }
                        }

                        if (errors != null) {
                            if (errors.size() == 1) {
                                throw ThrowableUtils.wrap((Throwable)errors.get(0));
                            } else {
                                throw new CompositeException(errors);
                            }
                        }
                    }
                }
        }
    }

    /**
     * Both modes read the same volatile flag without locking.
     */
    public boolean isDisposed() {

        int mode = this.mode;
        switch(mode){
            case 0:
                return this.disposed;
            default:
                return this.disposed;
        }

    }
}
