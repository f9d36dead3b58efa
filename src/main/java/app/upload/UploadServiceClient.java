/*
 * Client side of a bound upload service. It sends requests to the service through a Messenger and
 * gets replies through a MessageHandler on replyMessenger. Items wait in a local queue until an
 * upload session supplies a folder URL and slug. flushPending then stamps those onto each queued
 * item and sends it as an STUploadQueue message. The connection callbacks keep bound,
 * serviceMessenger and service in step, and call the optional ActionListener's onHide or onShow.
 */
package app.upload;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import cz.gallator.app.v3.upload.service.UploadService;
import cz.gallator.app.login.LoginSessionManager;

import api.ContextApi;
import app.api.model.ApiException;
import app.api.model.UserInfo;
import callbacks.UploadUrlCallback;
import requests.UploadRequest;
import app.log.Logger;
import app.state.MessageHandler;
import app.upload2.UploadItem;
import app.upload.transfer.STUploadProgress;
import app.upload.transfer.STUploadQueue;
import app.upload.transfer.TransferMessage;
import app.upload.transfer.UploadProgress;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServiceClient {

    public Messenger serviceMessenger;
    public final WeakReference<Context> contextRef;
    public boolean bound = false;
    /**
     * Passed to the service as the user_id extra on each bind.
     */
    public long userId;
    /**
     * Becomes true once flushPending has run. From then on, enqueueRequest sends new items
     * straight to the service while it is bound.
     */
    public boolean queued;
    public Messenger replyMessenger;
    /**
     * Holds the session folder URL and slug when the session arrives before the service connects.
     * onServiceConnected applies them and then clears them.
     */
    public String pendingFolder;
    public String pendingName;
    public WeakReference<UploadService> service;
    /**
     * Holds items submitted before a target folder is known, or while the service is disconnected;
     * drained by flushPending or on reconnect, otherwise requests go straight to the service.
     */
    public final Queue<Map.Entry<UploadItem, WeakReference<UploadTaskListener>>> pendingQueue = new ConcurrentLinkedQueue<>();

    public WeakReference<ActionListener> listener;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // The binder must be an UploadService.ProxyBinder for this cast to work. Its owner becomes
        // the service reference, and its wrapped binder becomes the messenger.
        public void onServiceConnected(ComponentName className, IBinder service) {
            UploadService.ProxyBinder binder = (UploadService.ProxyBinder) service;
            UploadServiceClient.this.service = new WeakReference<>(binder.owner);
            UploadServiceClient.this.serviceMessenger = new Messenger(binder.wrappedBinder);
            UploadServiceClient.this.bound = true;
            ActionListener listener = (UploadServiceClient.this.listener == null) ? null : UploadServiceClient.this.listener.get();
            if(listener != null) {
                listener.onHide();
            }

            // Message 1001 is sent first on every connection, before any queued uploads.
            UploadServiceClient.this.sendMessage(1001, null);
            // A stored session takes priority: it is applied to the queue and then cleared, so a
            // later reconnect does not reuse it. Otherwise, if a session was already applied,
            // items queued while disconnected are sent unchanged.
            if(UploadServiceClient.this.pendingFolder != null && UploadServiceClient.this.pendingName != null) {
                String folder = UploadServiceClient.this.pendingFolder;
                String name = UploadServiceClient.this.pendingName;
                flushPending(UploadServiceClient.this, folder, name);
                UploadServiceClient.this.pendingFolder = null;
                UploadServiceClient.this.pendingName = null;
            } else if (UploadServiceClient.this.queued) {
                Map.Entry<UploadItem, WeakReference<UploadTaskListener>> entry;
                while ((entry = UploadServiceClient.this.pendingQueue.poll()) != null) {
                    UploadServiceClient.this.sendMessage(1000, new STUploadQueue(entry.getKey()));
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg) {
            UploadServiceClient.this.serviceMessenger = null;
            UploadServiceClient.this.bound = false;
            UploadServiceClient.this.service = null;
            ActionListener listener = (UploadServiceClient.this.listener == null) ? null : UploadServiceClient.this.listener.get();
            if(listener != null) {
                listener.onShow();
            }

        }
    };

    public UploadServiceClient(Context context) {
        contextRef = new WeakReference<>(context);
        replyMessenger = new Messenger(new Handler(new MessageHandler(this)));
    }

    /**
     * Binds through the application context and first drops any existing binding, so repeated
     * calls rebind. A null context does nothing. Unbind errors are logged, and bound is reset
     * either way.
     */
    public void bindService(Context context) {

        if (context == null) {
            return;
        }

        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }

        try {
            if (this.bound) {
                if (context != null) {
                    this.bound = false;
                    context.unbindService(serviceConnection);
                }
            }
        } catch (Exception e) {
            this.bound = false;
            e.printStackTrace();
            Logger.logException(e);
        }
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("user_id", this.userId);
        context.bindService(intent, serviceConnection, 1);
    }


    /**
     * Sends at once only when a session is applied and the service is bound. Otherwise the item
     * waits in pendingQueue with a weakly held listener. A rebind starts only if a session exists;
     * without one, the item waits for flushPending.
     */
    public void enqueueRequest(UploadItem item, UploadTaskListener listener) {
        if (queued && bound) {
            sendMessage(1000, new STUploadQueue(item));
        } else {
            pendingQueue.add(new AbstractMap.SimpleEntry<UploadItem, WeakReference<UploadTaskListener>>(item, new WeakReference(listener)));
            if (queued) {
                bindService(contextRef.get());
            }
        }
    }


    /**
     * Drains the queue in order, overwriting each item's baseUrl and slug with the session folder
     * and name before sending. queued is set first, so enqueueRequest sends directly from then on.
     */
    public static void flushPending(UploadServiceClient client, String folder, String name) {
        client.queued = true;
        while (client.pendingQueue.size() > 0) {
            Map.Entry<UploadItem, WeakReference<UploadTaskListener>> entry = client.pendingQueue.poll();
            UploadItem item = null;
            if (entry != null) {
                item = entry.getKey();
                item.baseUrl = folder;
                item.slug = name;
                UploadTaskListener listener = entry
                        .getValue().get();
                client.sendMessage(1000, new STUploadQueue(item));
            }
        }
    }

    /**
     * Only STUploadProgress messages are handled, and each is routed to its item's task by code.
     * 1002 reports current and total progress, 1003 stores the result and notifies the observers,
     * and 1004 passes on the error text.
     */
    public final void handleMessage(int what, TransferMessage transferMessage) {

        if (!(transferMessage instanceof STUploadProgress)) {
            return;
        }
        STUploadProgress stUploadProgress=(STUploadProgress) transferMessage;
        UploadProgress progress = stUploadProgress.progress;
        UploadTask task = progress.item.getTask();

        // nothing is done when the item has no task
        if (task == null) {
            System.currentTimeMillis();
        }

        switch (what) {

            case 1002:
                if (task != null) {
                    task.onProgress(task,progress.current,progress.total);
                }
                break;

            case 1003:
                if (task != null) {
                    UploadParams result = progress.result;
                    task.state = 3;
                    task.result = result;
                    Set set=task.getObservers();
                    if(set.size()>0) {
                        // Iterates over a copy, so observers can add or remove themselves inside
                        // onResult without disturbing the loop.
                        for (UploadTaskListener listener : new CopyOnWriteArrayList<UploadTaskListener>(set)) {
                            if(listener!=null) {
                                listener.onResult(task, result);
                            }
                        }
                    }
                }
                break;

            case 1004:
                String str = progress.error;
                if (task != null) {
                    task.onError(task,str);
                }

                break;

        }
    }

    /**
     * Opens an upload session for the logged-in user (nothing happens without one). The session's
     * upload URL and slug go to the listener and to the queued items: at once when the service is
     * bound, else when it connects. countData is not used here.
     */
    public void sendStatusRequest(Context context, UploadCallbacks listener, String countData) {
        LoginSessionManager sManager = LoginSessionManager.getSessionManager(context);
        UserInfo userInfo = sManager.user;
        if (userInfo == null) {
            return;
        }
        UploadRequest request = new UploadRequest();
        request.realm = "gallator";
        request.userLogin = userInfo.login;
        request.captchaToken = null;
        ContextApi.fromContext(context).uploadApi.createUpload(request, new UploadUrlCallback() {
            @Override
            public void onSuccess(String uploadUrl, String privateSlug) {
                // When unbound, the session is stored for onServiceConnected, so the queue is
                // flushed only once a messenger exists.
                if (bound) {
                    flushPending(UploadServiceClient.this, uploadUrl, privateSlug);
                } else {
                    pendingFolder = uploadUrl;
                    pendingName = privateSlug;
                }
                if (listener != null) {
                    listener.onSessionReady(uploadUrl, privateSlug);
                }
            }

            @Override
            public void onFailure(int requestId, ApiException error) {
                if (listener != null) {
                    // Reports the error's code, or the request id when no ApiException is given.
                    listener.onError(error == null ? requestId : error.code, error);
                }
            }
        });
    }

    /**
     * When unbound, this starts a rebind and does not send the message. When bound, replies are
     * directed to replyMessenger, and send errors are logged rather than thrown.
     */
    public void sendMessage(int what, TransferMessage transferMessage) {
        if(!bound) {
            Logger.log("CloudAPP", "Service not bound. Rebinding...");
            bindService(contextRef.get());
            return;
        }

        Message msg = Message.obtain(null, what, 0, 0,transferMessage);
        try {
            msg.replyTo = replyMessenger;
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

}
