/*
 * Holder of a String array and a count, both starting empty at zero.
 */
package CyriVel;

class SizedStringArray
{

    public SizedStringArray()
    {
        count = 0;
        values = new String[0];
    }

    public int count;
    public String values[];
}
