// Stand-in for the Easemob chat SDK's image body (no registry serves the SDK).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

	public ImageMessageBody(File file) {
		super(file);
	}

	ImageMessageBody(String fileName, String remoteUrl) {
		super(fileName, remoteUrl);
	}
}
