/*
 * A channel whose operations address streams by integer id: open, write a byte range, set length,
 * and test whether closed.
 */
package CyriVel;

import java.io.OutputStream;

interface StreamChannel extends BaseChannel {
        OutputStream openStream(int id, boolean append);

        void write(int id, byte[] buffer, int offset, int length);

        void setLength(int id, int length);

        boolean isClosed(int id);

}
