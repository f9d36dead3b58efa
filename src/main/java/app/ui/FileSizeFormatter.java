/*
 * Gathers independent static helpers: formatting sizes, durations and bitrates, MD5 hex strings,
 * choosing and showing a download error dialog, deciding when to ask a signed-in user for a
 * review, building URIs, checking connectivity, launching intents, recursive deletion and chunked
 * logging. No instance state exists. The shared pieces are the units table and the two
 * DecimalFormat patterns, which formatSize and formatBitrate read, and the hexDigits table, which
 * md5Hex indexes. No call order is required, except that ReservedChars is sorted once when that
 * nested class loads.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.DismissClickListener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.api.model.FileListItem;
import app.log.Logger;
import app.session.SwitchStorageClickListener;

import cz.msebera.android.httpclient.Header;
import cz.gallator.app.R;
import cz.gallator.app.login.LoginSessionManager;
import cz.gallator.app.utils.prefs.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

import review.SettingsHolder;

import text.StringUtils;

import update.UpdateDialogClickListener;

public class FileSizeFormatter
{

    /**
     * List of characters that should be treated as illegal in file names.
     */
    public static class ReservedChars
    {
        /**
         * A sorted array of reserved characters.
         */
        public static final int[] reservedChars =    {
                                                                '|',
                                                                '\\',
                                                                '?',
                                                                '*',
                                                                '<',
                                                                '\"',
                                                                ':',
                                                                '>',

                                                                // include characters such as tabs, carriage returns etc:
                                                                0x00,
                                                                0x01,
                                                                0x02,
                                                                0x03,
                                                                0x04,
                                                                0x05,
                                                                0x06,
                                                                0x07,
                                                                0x08,
                                                                0x09,
                                                                0x0A,
                                                                0x0B,
                                                                0x0C,
                                                                0x0D,
                                                                0x0E,
                                                                0x0F,
                                                                0x10,
                                                                0x11,
                                                                0x12,
                                                                0x13,
                                                                0x14,
                                                                0x15,
                                                                0x16,
                                                                0x17,
                                                                0x18,
                                                                0x19,
                                                                0x1A,
                                                                0x1B,
                                                                0x1C,
                                                                0x1D,
                                                                0x1E,
                                                                0x1F,
                                                                0x2F  // and slashes, "/"

                                                            };
        /**
         * The literal is not in ascending order, so this initializer sorts it once when the class
         * loads; a binary search over the array needs ascending order.
         */
        static
        {
            Arrays.sort(reservedChars);
        }

    }

    /**
     * Indexed by the exponent formatSize computes, so index 0 is the unscaled value and each step
     * up is one more power of the chosen base.
     */
    public static final String units[] = new String[] {"B", "kB", "MB", "GB", "TB"};

    /**
     * Prints at most one decimal digit, with grouping, and always at least one integer digit, so
     * 1.5 becomes "1.5", 2.0 becomes "2" and 0.25 becomes "0.2" under DecimalFormat's default
     * half-even rounding.
     */
    public static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.#");
    public static final DecimalFormat integerFormat = new DecimalFormat("###,###");

    /**
     * Lowercase lookup table indexed by a 4-bit value (0 to 15), used by md5Hex to turn each
     * digest byte into two characters.
     */
    public static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
 
 
  /**
   * Hashes the UTF-8 bytes of msg and returns 32 lowercase hex characters. On any exception it
   * prints the stack trace and returns an empty string.
   */
  /** Preference key of a saved account: the MD5 hex of its user name. */
  public static String toKey(String userName) {
    return md5Hex(userName);
  }

  public static String md5Hex (String msg) {
      int bufferSize = 4096;
      byte[] testString1_bytes = msg.getBytes(Charset.forName("UTF-8"));
 
      InputStream is1 = new ByteArrayInputStream(testString1_bytes);
      try {
          byte[] d1 = null;
          byte[] buffer = new byte[bufferSize];
          MessageDigest digest = MessageDigest.getInstance("MD5");
          int read = -1;
          while ((read=is1.read(buffer)) != -1) digest.update(buffer, 0, read);
          d1 = digest.digest();
          StringBuilder sb = new StringBuilder(32);
          for (byte b : d1)
          {
              // Bytes are signed, so the shift sign-extends and both nibbles need the 0xf mask;
              // for example, byte 0xA7 (-89) yields 'a' then '7'.
              sb.append(hexDigits[(b >> 4) & 0xf]).append(hexDigits[b & 0xf]);
          }
               return sb.toString();
 
      } catch (Exception e) {
          e.printStackTrace();        
      }
      return "";
  }
    
	
	/**
	 * A String is shown as literal text, while an Integer goes to the setText(int) overload, which
	 * treats it as a string resource id. Any other type, null included, leaves the view unchanged
	 * and only logs an error.
	 */
	public static void setTextValue(Object value, TextView view)
	{
		if (value instanceof String) {
			view.setText((String)value);
		} else if  (value instanceof Integer) {
		  view.setText((Integer)value);
		} else {
			String msg = "Invalid value type specified: "+value;
			Logger.error(Logger.defaultTag, msg);
		}
		
	}
	

	
	public static void showDownloadErrorDialog(Activity activity, int errCode, String errDescription, FileListItem selectedItem) {
		// Nothing is shown without an activity to build the dialog on and an item to read the URL
		// and privacy from.
		if (activity == null || selectedItem == null) return;
		String baseURL = selectedItem.getFullUrl();
		// The report action is offered only when privacy is exactly "public_file"; this
		// equals-call also handles a null privacy.
		boolean linksAllowed = "public_file".equals(selectedItem.privacy);
		
	    String errorMsg = null; 
	    
	    boolean showReplicaDownloadDesc = false;
	    
	    boolean showReportFile = false;
	    boolean hideDownloadAction = false;
	    
	    // Each code picks a message and decides which extra actions appear. Unknown codes use the
	    // server's description when non-empty, otherwise the generic text, and enable both extras.
	    switch(errCode) {
	      case 6003:
	      case 6024:
	        errorMsg = activity.getString(R.string.insufficient_space_msg);
	        break;
	      case 6026:
	        errorMsg = activity.getString(R.string.invalid_local_path);
	        showReplicaDownloadDesc = true;
	        break;
	      case 6025:
	        errorMsg = activity.getString(R.string.download_failed_msg);
	        showReportFile = true;
	        break;
	      
	      case 6020:
	        errorMsg = activity.getString(R.string.connection_problems);
	        showReportFile = true;
	        break;
	      
	      case 6033:
		      errorMsg = activity.getString(R.string.file_download_not_available);
			break;
	      case 6032:
	    	  errorMsg = activity.getString(R.string.file_download_forbidden);
		      break;
	      case 6031:
	    	  errorMsg = activity.getString(R.string.file_download_unauthorized);
		      break;
	      case 6034:
	    	  errorMsg = activity.getString(R.string.file_download_not_available_for_legal_reasons);
		      break;
	      case 6027:
	    	  errorMsg = activity.getString(R.string.slow_downloads_exceeded);
		      break;
              
	      // These codes set no message and end the method before any dialog is built.
	      case 6019:
	      case 6021:
	      case 6022:
	        hideDownloadAction = true;
	        break;
	        
	      case 6030:
	    	errorMsg = activity.getString(R.string.link_expired);
	        break;
	      
	      
	      default: 
	        errorMsg = !StringUtils.isEmpty(errDescription) ? errDescription : activity.getString(R.string.download_error_generic);
	        showReplicaDownloadDesc = true;
	        showReportFile = true;
	        break;        
	    }
	    
	    // Return early so the grouped codes above never reach the dialog code, where errorMsg
	    // would still be null.
	    if (hideDownloadAction) return;
	    
	    // Dialog construction errors are logged rather than thrown, so a failed dialog cannot
	    // crash the caller.
	    try {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        
	        String title = activity.getString(android.R.string.dialog_alert_title);
	        // title, message and the neutral OK button
	        builder.setTitle(title);
	        builder.setMessage(errorMsg);
	        builder.setNeutralButton(android.R.string.ok, DismissClickListener.q);
	        // Reached only for code 6026 and for unknown codes.
	        if (showReplicaDownloadDesc)
	        builder.setNegativeButton(R.string.switch_storage, new SwitchStorageClickListener(activity, 1));
	        // All three conditions must hold: the error allows reporting, the item has a full URL,
	        // and the file is public.
	        if (showReportFile && baseURL != null && linksAllowed)
	        builder.setPositiveButton(R.string.report_file, new UpdateDialogClickListener(activity, baseURL, 2));
	        builder.create().show();
	    } catch (Exception e)
	    {
	        Logger.exception(e);
	    }		
	}
	
	/**
	 * Requests a review only for a logged-in user, at most once per 30 days, and, for users with
	 * fewer than 5 downloads and fewer than 5 uploads, only once 7 days have passed since the
	 * first session. Any failure is logged and swallowed.
	 */
	public static void maybeRequestReview(Activity ctx) {
		if (ctx == null) return;		
		try {
			if (LoginSessionManager.getSessionManager(ctx).user == null) return;

			// The timestamps and counters are read as floats and truncated. A missing
			// first-session time reads as 0, which gives zero elapsed days; a missing last-review
			// time reads as -1, meaning no review has been requested yet.
			long date1 = (long) PrefsUtils.getFloat(ctx, "Gallator_firstSessionTimestamp", 0.0F);
			long date2 = (long) PrefsUtils.getFloat(ctx, "Gallator_lastReviewTimestamp", -1.0F); // by default, N/A
			int dlFiles = (int) PrefsUtils.getFloat(ctx, "Gallator_downloadedFileCount", 0.0F);
			int upFiles = (int) PrefsUtils.getFloat(ctx, "Gallator_uploadedFileCount", 0.0F);
			final int REVIEW_COOLDOWN_PERIOD = 30; // 30 days
			
			long now = System.currentTimeMillis();
			long d1 = date1 > 0 ? now - date1 : 0;
            long d2 = (date2 > 0) ? now - date2 : 0;
            long daysSinceFirstLaunch = d1 / (24 * 60 * 60 * 1000);
            long daysSinceLastReqReview = d2 / (24 * 60 * 60 * 1000);
            
            // The cooldown applies only once a review has been recorded. For example, a review 12
            // days ago gives 12 < 30, so the method returns.
            if (date2 != -1) { // N/A
            	if (daysSinceLastReqReview < REVIEW_COOLDOWN_PERIOD) { return; }
            }
            
            // Active users skip the 7-day wait: 5 downloads alone is enough. With 2 downloads and
            // 1 upload, 10 days since the first session passes (10 ≥ 7), while 3 days does not.
            if (dlFiles < 5 && upFiles < 5) {
            	if (daysSinceFirstLaunch < 7) return;
            }

			// The timestamp is written before the request starts, so the cooldown counts even if
			// the request later fails.
			PrefsUtils.putLong(ctx, "Gallator_lastReviewTimestamp", now);

			// The manager works on the application context, so it does not hold the activity.
			ReviewManager manager = ReviewManagerFactory.create(ctx);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			SettingsHolder listener = new SettingsHolder(manager, ctx);
			// The completion listener is dispatched on the main thread once the request is done.
			Executor executor = TaskExecutors.MAIN_THREAD;
			request.addOnCompleteListener(executor, listener);
		} catch (Exception e) { Logger.exception(e); }
	}
	
	public static String appendQueryParam(String orig, String param) throws URISyntaxException {
	    URI u = new URI(orig);

	    // Append new parameter
	    String query = u.getRawQuery();

	    // Create new URI
	    u = new URI(
	        u.getScheme(),
	        u.getAuthority(),
	        u.getPath(),
	        param,
	        u.getFragment()
	    );
	    String s = u.toString();
	    if (query != null) {
	        int q = s.indexOf('?');
	        s = s.substring(0, q + 1) + query + "&" + s.substring(q + 1);
	    }
	    return s;
	}
	
	
	/**
	 * Deletes children depth-first, because File.delete cannot remove a non-empty directory. The
	 * first failure stops the walk and returns false, leaving the remaining entries in place.
	 */
	public static boolean deleteRecursively(File f) {
		if (f.isDirectory()) {
			String[] children = f.list();
			if (children == null) return false;
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(f, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return f.delete();
	}

	/**
	 * @param seconds
	 * @return seconds in string format (MM:SS or HH:MM:SS)
	 */
	public static String formatDuration(int seconds) {
		// Locale.US keeps ASCII digits. For example, 3725 gives h=1, m=2, s=5 and "1:02:05", while
		// 125 gives "02:05" because the hour field is dropped when it is zero.
		int h, m, s;
		h = seconds / 3600;
		m = seconds % 3600 / 60;
		s = seconds % 60;
		if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}
	
	/**
	 * @param size
	 * @return file size category - small, medium or big
	 */
	public static String getSizeCategory(long size) { // in bytes
		// Both limits are inclusive and binary: exactly 25 × 1048576 bytes is still "small", and
		// anything above 500 × 1048576 is "big".
		long M = 1024 * 1024; // 1048576 b;
		final long SIZE_SMALL = 25 * M;
		final long SIZE_MEDIUM = 500 * M;
		if (size <= SIZE_SMALL) return "small";
		else if (size <= SIZE_MEDIUM) return "medium";
		else return "big";
	}

	/**
	 * Seconds since the Unix epoch; the division truncates milliseconds.
	 */
	public static long currentUnixTime() {
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * A null context or a missing Wi-Fi NetworkInfo gives false; otherwise the result follows the
	 * Wi-Fi NetworkInfo's connected-or-connecting state.
	 */
	public static boolean isWifiConnected(Context appContext) {
		if (appContext != null) {
			final ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
		}
		return false;
	}
	
	/**
	 * @param ctx
	 * @return true, if network is available
	 */
	public static boolean isNetworkConnected(Context ctx) {
		if (ctx == null) return false;
		ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (connec == null) return false;
		// Returns true if any interface is connected or still connecting, so a link that is coming
		// up also counts as available.
		final NetworkInfo[] networkInfo = connec.getAllNetworkInfo();
		if (networkInfo != null)
			for (int i = 0; i < networkInfo.length; i++) {
				if (networkInfo[i].getState() == android.net.NetworkInfo.State.CONNECTED || networkInfo[i].getState() == android.net.NetworkInfo.State.CONNECTING) return true;
			}
		return false;
	}
	
	/**
	 * Splits text into 4096-character debug entries by recursing on the remainder, and replaces
	 * text longer than 16384 characters with a fixed notice. For example, 10000 characters are
	 * logged as 4096, 4096 and 1808.
	 */
	public static void logLong(String tag, String logBody) {
		final String MAX_PRINTING_LENGTH = "Sorry, string too large to be logged in console.";
		int limit = 4096;
		int l =  logBody.length();
		if (l > limit * 4) {
			logBody = MAX_PRINTING_LENGTH;
		} else if (l > limit && l <= (limit * 4)) {
			Logger.debug(tag, logBody.substring(0, limit));
			logBody = logBody.substring(limit);
			logLong(tag, logBody);
			return;
		}
		Logger.debug(tag, logBody);
	}

	public static void exitToHome(Activity ctx) {
		if (ctx == null) return;
		try {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(startMain);
			// The home intent is started before System.exit(0) ends the process, so the launcher
			// comes to the front as the app goes away.
			System.exit(0);
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Failures such as no activity able to handle the URI are logged instead of thrown.
	 */
	public static void openUri(Context ctx, Uri uri) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Logger.exception(e);
		}
	}
	
	public static void openUrl(Context ctx, String url) {
		try {
			Uri uri = Uri.parse(url);
			openUri(ctx, uri);
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static long parseServerDate(Header hdr) {
		if (hdr != null) {
			try {
				SimpleDateFormat dateFormatGmt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
				Date d = dateFormatGmt.parse(hdr.getValue());
				return d.getTime() / 1000;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("ExampleAPP", "Unable parse server Date header");
			}
		}
		return 0;
	}
	
	@SuppressLint("DefaultLocale")
	public static String formatBitrate(double d) {
		String r;
		if (d > 1000 * 1000 * 1000 * 1000.0) {
			double d1 = d / 1000 / 1000 / 1000;
			r = integerFormat.format(d1) + " Gbps";
		} else if (d > 1000 * 1000 * 1000.0) {
			double d1 = d / 1000 / 1000;
			r = integerFormat.format(d1) + " Mbps";
		} else if (d > 1000 * 1000.0) {
			double d1 = d / 1000;
			r = integerFormat.format(d1) + " kbps";
		} else if (d > 1000.0) {
			double d1 = d / 1000;
			r = integerFormat.format(d1) + " kbps";
		} else {
			r = integerFormat.format(d) + " bps";
		}
		return r;
	}	
	

	/**
	 * Calculate the size for a pre-formatted size string
	 * 
	 * @param bytesLength byte length
	 * @return formatted size
	 */
	public static String formatBytes(long bytesLength) {
		// Uses base 1024 without rounding, so 1536 gives "1.5 kB".
		return formatSize(bytesLength, 1024, false);
	}
		
	/**
	 * Calculate the size for a pre-formatted size string
	 * 
	 * @param sizeKB
	 *            size to format
	 * @param power
	 *            base of the units, e.g. 1024 or 1000
	 * @param rounded
	 *            if true, values below GB are rounded
	 * @return formatted size
	 */
	public static String formatSize(long sizeKB, int power, boolean rounded) {
		// Zero and negative values skip the computation and give "0 B".
		if (sizeKB > 0) {
			double size = sizeKB;
			try {
				// Truncating log(size)/log(power) picks the largest unit not above size; for
				// example, 1536 in base 1024 gives i=1 and newSize 1.5. An index past the units
				// table throws inside this try and yields "0 B".
				int i = (int) (Math.log10(size) / Math.log10(power));
				double newSize = size / Math.pow(power, i);
				// With rounded set, only B, kB and MB (i below 3) lose their fraction; GB and TB
				// keep one decimal.
				if (rounded && i < units.length-2) {
					newSize = Math.round(newSize);
				}
				return sizeFormat.format(newSize) + " " + units[i];
			} catch (Exception e) {
				e.printStackTrace();
				return "0 B";
			} 
		} 
		return "0 B";
	}
	
	public static void setViewEnabled(boolean is, ImageView v) {
		v.setEnabled(is);
		// mutate() gives this view its own drawable state, so the gray filter does not spread to
		// other views using the same resource. SRC_IN paints the drawable's visible pixels gray,
		// and null removes the filter again.
		Drawable d = v.getDrawable().mutate();
		if (is) { d.setColorFilter(null); }
		else { d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN); }
	}
	
}
