// Stand-in for the repackaged httpmime the app calls: a thin subclass of httpmime 4.0.1's class.
package internal.org.apache.http.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
