/*
 * Reads one message per decode call: a 4-byte text length, that many text bytes, a 4-byte
 * attachment count, then for each attachment a 4-byte length followed by its bytes. It waits for
 * the first byte before setting the configured timeout, and returns null if the connection is
 * closed by then.
 */
package com.evdelia.test.protocol;

import com.evdelia.test.common.Binaries;
import com.evdelia.test.common.CommMessage;
import com.evdelia.test.common.Connection;

import java.io.IOException;

public class CommProtocolDecoder extends AbstractDecoder {

    private int timeout;
    private Connection connection;

    public CommProtocolDecoder(Connection connection, int timeout) throws IOException {
        super(connection.getInputStream());
        this.connection = connection;
        this.timeout = timeout;
    }

    public CommMessage decode() throws Exception {
        waitResponse();
        if (connection.isClosed()) {
            return null;
        } else {
            connection.setSoTimeout(timeout);
            CommMessage decodedMessage = null;
            try {
                int textSize;
                try {
                    textSize = readInt();
                } catch (IOException e) {
                    throw e;
                }
                byte[] text = getBinaries(textSize);
                String msgText = new String (text, charset);
                int attachesCount = readInt();
                // A count of 0 builds a message with no attachment array.
                if (attachesCount == 0) {
                    decodedMessage = new CommMessage(msgText);
                } else {
                    Binaries[] binariesList = new Binaries[attachesCount];
                    for (int i = 0; i < attachesCount; i++) {
                        int binariesSize = readInt();
                        byte[] arr = getBinaries(binariesSize);
                        binariesList[i] = new Binaries(arr);
                    }
                    decodedMessage = new CommMessage(msgText, binariesList);
                }

                return decodedMessage;
            } finally {
                // Runs on success and on failure, so the timeout goes back to 0 after every
                // message.
                this.connection.setSoTimeout(0);
            }
        }
    }
}
