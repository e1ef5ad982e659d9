/*
 * TypedRecord built from a record and a query whose constructor sets its type to 5.
 */
package CyriVel;

public class FixedTypeRecord extends TypedRecord {
    
    public FixedTypeRecord(Object record, Object query) {
        super(record, query);
        this.setType(5);
    }

}
