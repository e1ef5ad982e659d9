package CyriVel;

class RecordHeader
{
    public String name = "";
    public SizedStringArray attributes = new SizedStringArray();
    public byte[] payload = Constants.EMPTY_BYTES;
    public long timestamp = 0;
    public String label = "";
    public int flags = 0;
    public byte[] data = Constants.EMPTY_BYTES;
    public long sequence;
    public byte[] signature = Constants.EMPTY_BYTES;
}
