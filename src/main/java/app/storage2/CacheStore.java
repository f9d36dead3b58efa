/*
 * A keyed file cache: store writes a stream under a key with progress reporting, getFile looks up
 * a key's file, and close releases the store.
 */
package app.storage2;

import app.imageutil.StreamCopier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface CacheStore {

	boolean store(String key, InputStream inputStream, StreamCopier.ProgressListener progressListener) throws IOException;

	File getFile(String key);

	void close();

}
