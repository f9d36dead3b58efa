/*
 * Mutable upload result with a file name, folder path and enabled flag.
 */
package app.upload;

public class UploadParams {


     public String fileName;
     public boolean enabled=true;
     public String folderPath;
}
