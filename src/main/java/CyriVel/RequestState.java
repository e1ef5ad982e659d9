package CyriVel;

/**
 * State of a request: flags, counters and a set of values, all cleared by {@link #reset()}.
 */
public class RequestState
    implements Cloneable
{
  private boolean dirty;
  private long timestamp;
  private boolean ready;
  private boolean closed;
  private int count;
  private boolean locked;
  private ValueHolder paramL;
  private ValueHolder paramA;
  private ValueHolder paramB;
  private ValueHolder paramC;
  private ValueHolder firstValue;
  private ValueHolder paramD;
  private ValueHolder paramE;
  private ValueHolder secondValue;
  private ValueHolder paramF;
  private ValueHolder thirdValue;
  private ValueHolder paramG;
  private ValueHolder paramH;
  private ValueHolder paramI;
  private ValueHolder paramJ;
  private ValueHolder fourthValue;
  private ValueHolder paramK;

  /**
   * Constructs and resets a new state.
   */
  public RequestState()
  {
    paramA = new ValueHolder();
    paramB = new ValueHolder();
    paramC = new ValueHolder();
    firstValue = new ValueHolder();
    paramD = new ValueHolder();
    paramE = new ValueHolder();
    secondValue = new ValueHolder();
    paramF = new ValueHolder();
    thirdValue = new ValueHolder();
    paramG = new ValueHolder();
    paramH = new ValueHolder();
    paramI = new ValueHolder();
    paramJ = new ValueHolder();
    fourthValue = new ValueHolder();
    paramK = new ValueHolder();
    paramL = new ValueHolder();

    // reset calls clear on every holder, so all holders must be created before it runs.
    reset();
  }

  /**
   * Resets all flags and counters and clears all values.
   */
  public void reset()
  {
    dirty = false;
    timestamp = 0L;
    ready = false;
    closed = false;
    count = 0;
    locked = false;

    // Holders are cleared in place, not replaced. A clone made earlier shares them and is cleared
    // as well.
    paramA.clear();
    paramB.clear();
    this.paramC.clear();
    firstValue.clear();
    paramD.clear();
    paramE.clear();
    secondValue.clear();
    paramF.clear();
    thirdValue.clear();
    paramG.clear();
    paramH.clear();
    paramI.clear();
    paramJ.clear();
    fourthValue.clear();
    paramK.clear();
    paramL.clear();
  }

  /**
   * @return the first value
   */
  public String getFirstValue()
  {
    return this.firstValue.getString();
  }

  /**
   * @return the second value
   */
  public String getSecondValue()
  {
    return this.secondValue.getString();
  }

  /**
   * @return the third value
   */
  public String getThirdValue()
  {
    return this.thirdValue.getString();
  }

  /**
   * @return the fourth value
   */
  public String getFourthValue()
  {
    return this.fourthValue.getString();
  }

  /**
   * Returns a shallow copy of this object.
   *
   * @return the clone of the object
   */
  @Override
  public Object clone()
      throws CloneNotSupportedException
  {
    // super.clone copies only the field references. The copy shares every ValueHolder with this
    // state, so clearing a value in either one affects both. The flags and counters are copied by
    // value.
    return super.clone();
  }
}
