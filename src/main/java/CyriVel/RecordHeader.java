/*
 * Mutable holder of one record's header fields, each preset to an empty string, an empty array or
 * zero.
 */
package CyriVel;

class RecordHeader
{
    public String name = "";
    public SizedStringArray attributes = new SizedStringArray();
    public byte[] payload = EmptyArrays.BYTES;
    public long timestamp = 0;
    public String label = "";
    public int flags = 0;
    public byte[] data = EmptyArrays.BYTES;
    public long sequence;
    public byte[] signature = EmptyArrays.BYTES;
}
