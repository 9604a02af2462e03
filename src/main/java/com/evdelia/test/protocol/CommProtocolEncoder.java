/*
 * Writes a message as a length-prefixed text part, an attachment count, and each attachment as a
 * length and its bytes. This matches the layout the decoder reads, and the whole frame is sent
 * with one flush.
 */
package com.evdelia.test.protocol;

import com.evdelia.test.common.Binaries;
import com.evdelia.test.common.CommMessage;
import com.evdelia.test.common.Connection;
import com.evdelia.test.helpers.ImageHelper;

import java.io.IOException;

public class CommProtocolEncoder extends AbstractEncoder<CommMessage> {

    public CommProtocolEncoder(Connection connection) throws IOException {
        super(connection);
    }

    @Override
    public void encode(CommMessage message) throws IOException {
        // A null message writes nothing.
        if (message == null) return;
        try {
            writeInt(message.getTextSize());
            writeString(message.getTextPart());
            int attachesCount = message.getAttachCount();
            writeInt(attachesCount);
            if (attachesCount != 0) {
                Binaries[] list  = message.getAttach();
                for (int i = 0; i < attachesCount; i++) {
                    Binaries binaries = list[i];
                    if (binaries.isBitmap()) {
                        // Bitmap attachments are converted by ImageHelper and stored back into the
                        // message's Binaries before the length is taken, so the message itself
                        // changes.
                        binaries.setAttach(ImageHelper.toImage(binaries.getWidth(), binaries.getHeight(),  binaries.getAttach()));
                    }
                    writeInt(binaries.getAttach().length);
                    writeToBuffer(binaries.getAttach());
                }
            }
            writeClearBuffer();
        } catch (IOException e) {
            throw e;
        }
    }
}
