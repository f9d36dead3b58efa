/*
 * Builds query parameters for listing a folder's contents, layering sort, search, file type,
 * depth, status, visibility and content status on Request's offset and limit. The copy constructor
 * lets a caller derive a changed request without altering the original.
 */
package api.request;

import java.util.Map;

import status.StatusMapper;

public class FolderRequest extends Request {
   public String owner;
   public String folderSlug;
   public String sortBy = "name";
   public String searchQuery;
   public String filetype = null;
   public int depth = 0;
   /**
    * Status 0 means no status filter; other values are passed through StatusMapper.toParam.
    */
   public int status = 1;
   public String visibility;
   public FolderRequest.ContentStatus contentStatus;

   @Override
   public Map<String, Object> toParams() {
      Map<String, Object> params = super.toParams();
      params.put("sort", this.sortBy);
      // Unlike status and visibility, search query and file type are put even when null.
      params.put("search_query", this.searchQuery);
      params.put("filetype", this.filetype);
      params.put("depth", this.depth);
      int status = this.status;
      if (status != 0) {
         params.put("status", StatusMapper.toParam(status));
      }

      String visibility = this.visibility;
      if (visibility != null) {
         params.put("visibility", visibility);
      }

      if (this.contentStatus != null) {
         params.put("content_status", this.contentStatus.value);
      }

      return params;
   }

   /**
    * Copies every field, including offset and limit through Request's copy constructor.
    */
   public FolderRequest(FolderRequest other) {
      super(other);
      this.contentStatus = null;
      this.owner = other.owner;
      this.folderSlug = other.folderSlug;
      this.sortBy = other.sortBy;
      this.searchQuery = other.searchQuery;
      this.filetype = other.filetype;
      this.depth = other.depth;
      this.status = other.status;
      this.visibility = other.visibility;
      this.contentStatus = other.contentStatus;
   }

   public FolderRequest() {
      this.contentStatus = null;
   }

   public static enum ContentStatus {
      Normal("normal"),
      Limited("limited");

      public final String value;

      private ContentStatus(String value) {
         this.value = value;
      }
   }
}
