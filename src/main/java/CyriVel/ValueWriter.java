package CyriVel;

/**
 * Value setters for columns and raw byte values.
 */
public interface ValueWriter extends DatasetWriter {
    
    /**
     * @param columnIndex
     * Column index for the column whose value is set.
     * @param value
     * Value(String) that is to be set.
     */
    void setValue(int columnIndex, String value);
    
    /**
     * @param columnIndex
     * Column index for the column whose value is set.
     * @param value
     * Value(String) that is to be set.
     */
    void setRawValue(int columnIndex, String value);
    
    /**
     * @param columnIndex
     * Column index for the column whose value is set.
     * @param value
     * Value(String) that is to be set.
     */
    void setText(int columnIndex, String value);
    
    /**
     * @param value
     * Value(byte[]) that is to be set.
     */
    void setBytes(byte[] value);
    
    /**
     * @param value
     * Value(byte[]) that is to be set.
     */
    void setRawBytes(byte[] value);
}
