// Stand-in for the Easemob chat SDK 2.x: a voice note, its local file and its length in seconds.
// The file travels base64 in the relay message; a received note is written to a local file.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

    final File localFile;
    final int length;

    public VoiceMessageBody(File localFile, int length) {
        this.localFile = localFile;
        this.length = length;
    }

    public String getLocalUrl() {
        return localFile.getAbsolutePath();
    }

    public int getLength() {
        return length;
    }
}
