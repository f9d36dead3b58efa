/*
 * Holds file entries from an action response, keyed by slug, and answers whether a given slug has
 * a usable download URL; the nested DownloadInfo types fill themselves from JSON.
 */
package api.request;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import text.StringUtils;

public class ActionResult {
   /**
    * Keyed by slug; LinkedHashMap keeps insertion order when iterating.
    */
   public final LinkedHashMap<String, FileEntry> entries = new LinkedHashMap<>();

   /**
    * Walks entry, details and download info, returning false at the first null link, then requires
    * a URL that StringUtils.isEmpty does not reject.
    */
   public boolean isDownloadAvailable(String slug) {
      FileEntry entry = entries.get(slug);
      if (entry == null) return false;
      FileEntry.FileDetails details = entry.info;
      if (details == null) return false;
      FileEntry.FileDetails.DownloadInfo info = details.download;
      return info != null && !StringUtils.isEmpty(info.downloadUrl);
   }

   public static class FileEntry {
      public FileDetails info;
      public boolean canVote;

      public static class FileDetails {
         public DownloadInfo download;

         public static class ChargeDownloadInfo extends DownloadInfo {
            @Override
            public boolean parse(JSONObject json) {
               if (!super.parse(json)) return false;
               json.optLong("kb_charge_amount");
               json.optString("no_charge_until");
               return true;
            }
         }

         public static class DownloadInfo {
            public String downloadUrl;

            /**
             * Returns false only for a null object; optString yields an empty string when
             * download_url is missing.
             */
            public boolean parse(JSONObject json) {
               if (json == null) return false;

               this.downloadUrl = json.optString("download_url");
               json.optString("download_url_valid_until");
               json.optString("download_url_validity_interval");
               return true;
            }
         }
      }
   }
}
