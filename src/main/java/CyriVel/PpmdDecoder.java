/*
 * Decodes PPMd-compressed data as a state machine that advances across repeated decode calls.
 * State 0 reads a 16-bit header and builds the model, state 1 decodes through the model, and state
 * 7 means finished. restart switches to state 14, so the next call reinitializes the model and
 * resumes in state 1.
 */
package CyriVel;

class PpmdDecoder
  extends AbstractDecoder
{

  // Variables
  private long length = 0L;
  private PpmdModel model;

  // Constructor
  public PpmdDecoder(long length)
  {
    this.length = length;
  }

  // AbstractDecoder
  @Override
  protected boolean decode()
  {
    try
    {
      switch (state)
      {
        case 0:
          int header = input.readBits(16);
          if (header == -1) throw new DecodeException(130, "Out of input.");
          // The low 4 bits give the order and the next 8 bits give the size, each plus one, so
          // header 0x0A5 yields order 6 and size 11.
          int order = 1 + (header & 0xF);
          int size = 1 + ((header >> 4) & 0xFF);
          if (order < 2 || order > 16) throw new DecodeException(101, "Bad model order.");
          if (size < 1 || size > 256) throw new DecodeException(101, "Bad allocation size.");
          model = new PpmdModel(order, size);
          if (! model.allocate(length - 2L)) throw new DecodeException(153, "Memory allocation for PPMd failed.");
          state = 1;
        // After setting up the model, state 0 falls through to this case, so decoding starts in
        // the same call.
        case 1:
          switch (model.decode(input, inputLimit))
          {
            case 0:
              return false;
            case 1:
              state = 7;
              return true;
            case 2:
            default:
              return false;
          }
        case 14:
          model.init(0);
          state = 1;
          return decode();
        case 7:
          return false;
        default:
          throw new DecodeException(199, "End of case statement.");
      }
    }
    catch (DecodeException ex)
    {
      // Running out of input returns false rather than failing, and the state is left as it was
      // for a later call.
      if (ex.getCode() == 130) return false;
      throw ex;
    }
    catch (Exception ex)
    {
      throw new DecodeException(101, "Error decoding compressed data.");
    }
  }

  @Override
  public void restart()
  {
    state = 14;
  }

}
