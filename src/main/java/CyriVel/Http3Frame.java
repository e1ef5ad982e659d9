package CyriVel;

/**
 * An HTTP/3 frame (RFC 9114, 7.1): a variable-length type, a variable-length payload length and
 * the payload. Subclasses turn their fields into the payload and back.
 */
abstract class Http3Frame
{
    protected long type;
    protected byte[] body = EmptyArrays.BYTES;

    protected void setBody(byte[] body)
    {
        this.body = body;
    }

    protected abstract void encodePayload();

    protected abstract void decodePayload();

    /** The whole frame: type, length and payload. */
    public byte[] encode()
    {
        encodePayload();
        FrameBuffer frame = new FrameBuffer();
        frame.writeVarInt(type);
        frame.writeVarInt(body.length);
        frame.writeBytes(body);
        return frame.toByteArray();
    }

    /** Reads a whole frame of this frame's type into its fields. */
    public void decode(byte[] data)
    {
        FrameBuffer frame = new FrameBuffer(data);
        long frameType = frame.readVarInt();
        if (frameType != type) {
            throw new IllegalArgumentException("Frame type " + frameType + " where " + type + " was expected");
        }
        body = frame.readBytes((int) frame.readVarInt());
        decodePayload();
    }
}
