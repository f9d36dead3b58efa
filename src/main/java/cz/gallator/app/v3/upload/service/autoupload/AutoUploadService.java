/*
 * A bound service that keeps auto upload running in the foreground while clients are bound.
 * Creating it starts the AutoUploadProvider, and binding puts it in the foreground with the
 * provider's notification. When all clients unbind, it leaves foreground, resets the provider's
 * exclusions and media observer, and marks the provider not started. AutoUploadConnection is the
 * client side: the application holds one, which binds through the application context and tracks
 * registration and connection separately.
 */
package cz.gallator.app.v3.upload.service.autoupload;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import cz.gallator.app.GallatorApplication;

import app.log.Logger;

import services.BaseService;

public class AutoUploadService extends BaseService {

 /** What clients bind to; AutoUploadConnection wraps it in a Messenger. */
 public final IBinder binder = new Messenger(new Handler(Looper.getMainLooper())).getBinder();

 public static class AutoUploadConnection {
 
  /**
   * The raw binder is wrapped in a Messenger and handed to the overridable hook. A null binder is
   * ignored and does not set bound.
   */
  public final ServiceConnection connection = new ServiceConnection() {
   @Override
   public void onServiceConnected(final ComponentName component, final IBinder service) {
    if (service == null) {
     return;
    }
    final Messenger serviceMessenger = new Messenger(service);
    AutoUploadConnection.this.onServiceConnected( serviceMessenger );
    // bound turns true only after the hook returns, so the hook still sees the previous value.
    bound = true;
   }

   @Override
   public void onServiceDisconnected(final ComponentName component) {
    AutoUploadConnection.this.onServiceDisconnected();
    bound = false;
   }
  };
 
  public boolean bound = false;

  /** True from bindService until unbindService, whether or not the service is currently connected. */
  private boolean registered = false;
 
  /**
   * Returns the single connection held by the application's auto uploader.
   */
  public static AutoUploadConnection fromContext(final Context launcher) {
   return GallatorApplication.getApp(launcher).autoUploader.serviceHelper;
  }
 
  /**
   * Any earlier binding is released first, so repeated calls leave only one registration of the
   * connection.
   */
  public void bind(final Context launcher) {
   if (launcher == null) {
    return;
   }
   // The application context is used so the binding is not tied to an activity's lifetime.
   final Context context = launcher instanceof Application ? launcher : launcher.getApplicationContext();
   unbind(context);
   final Intent intent = new Intent(context, AutoUploadService.class);
   context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
   registered = true;
  }
 
  public void unbind(final Context launcher) {
   try {
    // A null launcher throws here; the catch then only resets bound and logs.
    final Context context = launcher instanceof Application ? launcher : launcher.getApplicationContext();
    if (registered && context != null) {
     // The flags are cleared before unbinding, so even if unbindService throws, neither stays
     // true.
     bound = false;
     registered = false;
     context.unbindService(connection);
    }
   } catch (final Exception e) {
    bound = false;
    Logger.logException(e);
   }
  }
 
  /**
   * Hooks for subclasses; both do nothing here.
   */
  protected void onServiceConnected(final Messenger messenger) {
  }
 
  protected void onServiceDisconnected() {
  }
 
 }

 @Override
 public IBinder onBind(final Intent intent) {
  // Each step is guarded on its own, so a failed startForeground still lets onStarted run. The
  // binder is returned in every case.
  try {
   try {
    final AutoUploadProvider autoUploadProvider = AutoUploadProvider.getInstance(this);
    if ( autoUploadProvider != null ) {
     startForeground(301, autoUploadProvider.notificationBuilder.build());
    }
   } catch (final Exception e) {
    Logger.logException(e);
   }
   onStarted();
  } catch (final Exception e) {
   Logger.logException(e);
  }
  return binder;
 }

 @Override
 public void onCreate() {
  super.onCreate();
  Logger.logInfo("AutoUploadService", "AutoUploadService started " + this);
  try {
   // A null provider is skipped, and a failed start is logged without stopping creation.
   final AutoUploadProvider autoUploadProvider = AutoUploadProvider.getInstance(this);
   if ( autoUploadProvider != null ) {
    autoUploadProvider.start();
   }
  } catch (final Exception e) {
   Logger.logException(e);
  }
 }
 
 @Override
 public boolean onUnbind(Intent intent) {
  Logger.logInfo("AutoUploadService", "AutoUploadService unbound: " + this );
  try {
   // Foreground is left before the provider is reset. A failure in either step is logged and does
   // not block the other.
   stopForeground( true );
   onStopped();
  } catch ( final Exception e ) {
   Logger.logException(e);
  }
  try {
   final AutoUploadProvider autoUploadProvider = AutoUploadProvider.getInstance(this);
   if ( autoUploadProvider != null ) {
    // Clearing the excluded names on unbind means the next binding starts with a fresh exclusion
    // list; the media store is no longer watched, and the next binding starts the provider again.
    autoUploadProvider.excludedFileNames.clear();
    autoUploadProvider.context.getContentResolver().unregisterContentObserver(autoUploadProvider.mediaObserver);
    autoUploadProvider.started = false;
   }
  } catch ( final Exception e ) {
   Logger.logException(e);
  }
  return super.onUnbind( intent );
 }

}
