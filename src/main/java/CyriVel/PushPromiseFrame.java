/*
 * Holds an HTTP/3 push promise as a push ID plus an encoded field section. encodePayload writes
 * the ID as a varint, then the section, into the body, and decodePayload reads them back in that
 * order.
 */
package CyriVel;

class PushPromiseFrame extends Http3Frame
{
    private long pushId;
    private byte[] encodedFieldSection;

    public PushPromiseFrame()
    {
        this.pushId = -1;
        this.encodedFieldSection = EmptyArrays.BYTES;

        // 5 is the HTTP/3 PUSH_PROMISE frame type.
        type = 5;
    }

    public byte[] getEncodedFieldSection()
    {
        return encodedFieldSection;
    }

    @Override
    protected void encodePayload()
    {
        FrameBuffer payload = new FrameBuffer();

        payload.writeVarInt(pushId);
        payload.writeBytes(encodedFieldSection);

        setBody(payload.toByteArray());
    }

    @Override
    protected void decodePayload()
    {
        FrameBuffer payload = new FrameBuffer(body);

        pushId = payload.readVarInt();
        // The section carries no length prefix, so it takes every byte left after the push ID.
        encodedFieldSection = payload.readBytes(payload.remaining());
    }

    @Override
    public String toString()
    {
        return "[Http3.PushPromiseFrame] Length("+ body.length + "), PushId("+ pushId +"), EncodedFieldSection("+ ByteFormatter.toHex(encodedFieldSection) + ")";
    }
}
