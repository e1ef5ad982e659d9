package CyriVel;

import java.util.Arrays;

/**
 * The PPMd model, variant I revision 1 (Dmitry Shkarin's PPMII with Dmitry Subbotin's carry-less
 * range coder), as ZIP method 98 uses it, decoding side.
 *
 * <p>The model lives in one block of memory of the size the stream's header gives. The decoded
 * text grows from the bottom; contexts and symbol lists are taken from the top in 12-byte units.
 * A context is NumStats (symbols - 1), Flags, SummFreq (2 bytes), Stats and Suffix (4 bytes each);
 * a context with one symbol holds that state in place of SummFreq and Stats. A state is Symbol,
 * Freq and Successor (4 bytes). A free block of units is Stamp, Next and NU (4 bytes each). All
 * numbers are little-endian and all references are offsets into the block, 0 standing for none.
 * When the memory is used up the model restarts, which is restoration method 0.
 */
class PpmdModel
{
  private static final int UNIT_SIZE = 12;
  /**
   * A state whose Freq passes this limit is rescaled; since adds are at most 4, Freq stays within
   * its one byte.
   */
  private static final int MAX_FREQ = 124;
  private static final int NUM_INDEXES = 38;
  private static final int PERIOD_BITS = 7;
  private static final int BIN_SCALE = 1 << 14;
  private static final long TOP = 1L << 24;
  private static final long BOT = 1L << 15;
  private static final long MASK = 0xFFFFFFFFL;
  /**
   * Stamp that marks a free block; glueFreeBlocks uses it to find free neighbours. Because u32
   * returns the int bit pattern, this reads back as -1.
   */
  private static final int EMPTY_NODE = 0xFFFFFFFF;
  /**
   * Extra SEE entry, used only by a context holding all 256 symbols; makeEscFreq gives it escFreq
   * 1.
   */
  private static final int DUMMY_SEE = 24 * 32;
  private static final int[] EXP_ESCAPE = {25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2};
  private static final int[] INIT_BIN_ESC = {0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051};

  // Units per size index and back, the binary-context column per suffix size, and the
  // statistics row per number of symbols.
  private static final int[] INDEX_TO_UNITS = new int[NUM_INDEXES];
  private static final int[] UNITS_TO_INDEX = new int[128];
  private static final int[] NS_TO_BS_INDEX = new int[256];
  private static final int[] NS_TO_INDEX = new int[260];

  static
  {
    // Size classes run 1,2,3,4 units, then step 2 (6..12), step 3 (15..24) and step 4 (28..128).
    // UNITS_TO_INDEX[n-1] is the smallest class holding n units: for example, 5 units map to index
    // 4, which is 6 units.
    for (int i = 0, k = 0; i < NUM_INDEXES; i++)
    {
      for (int step = i >= 12 ? 4 : (i >> 2) + 1; step > 0; step--)
      {
        UNITS_TO_INDEX[k++] = i;
      }
      INDEX_TO_UNITS[i] = k;
    }
    // Column offset for a binary context by its suffix's NumStats: 0 gives 0, 1 gives 2, 2 to 10
    // give 4, and above that 6.
    NS_TO_BS_INDEX[1] = 2;
    Arrays.fill(NS_TO_BS_INDEX, 2, 11, 4);
    Arrays.fill(NS_TO_BS_INDEX, 11, 256, 6);
    // Counts 0 to 4 map to themselves; after that the rows grow by one each time: 5 maps to 5, 6
    // and 7 to 6, 8 to 10 to 7, 11 to 14 to 8, and so on.
    int i = 0;
    for (; i < 5; i++)
    {
      NS_TO_INDEX[i] = i;
    }
    for (int m = i, k = 1; i < 260; i++)
    {
      NS_TO_INDEX[i] = m;
      if (--k == 0)
      {
        k = ++m - 4;
      }
    }
  }

  private final int maxOrder;
  private final int size;
  private byte[] mem;
  private long codedLength;

  /**
   * minContext is the context that codes the next symbol; maxContext is the longest context
   * reached since the last symbol, where updateModel starts adding the symbol.
   */
  private int minContext;
  private int maxContext;
  private int foundState;
  /**
   * How many orders the current context lies below the longest one; at 0, nextContext may step
   * straight into an existing successor context.
   */
  private int orderFall;
  private int initEsc;
  private int prevSuccess;
  /**
   * Reset to initRL after an escape and raised on each success. While it is negative, its sign
   * supplies bit 0x20 of the binary-context index.
   */
  private int runLength;
  private int initRL;
  private int glueCount;
  /**
   * Free gap in the unit area: allocUnits takes blocks upward from loUnit, and createSuccessors
   * takes one-unit contexts downward from hiUnit.
   */
  private int loUnit;
  private int hiUnit;
  /**
   * Next free byte of the symbol history, which grows up from 0 toward unitsStart; when it reaches
   * unitsStart the model restarts.
   */
  private int text;
  private int unitsStart;
  private final int[] freeList = new int[NUM_INDEXES];

  // Secondary escape estimation: 24 rows of 32, then the dummy one.
  private final int[] seeSumm = new int[DUMMY_SEE + 1];
  private final int[] seeShift = new int[DUMMY_SEE + 1];
  private final int[] seeCount = new int[DUMMY_SEE + 1];
  /**
   * Escape probabilities of binary contexts, out of BIN_SCALE, in 25 rows of 64.
   */
  private final int[] binSumm = new int[25 * 64];
  private int escFreq;

  /**
   * -1 marks a symbol as still possible; 0 marks a symbol a longer context already offered during
   * the current escape chain.
   */
  private final int[] charMask = new int[256];
  private final int[] unmaskedStates = new int[256];
  /**
   * States whose successors createSuccessors still has to point at new contexts: at most one per
   * order up to 16, plus the found state.
   */
  private final int[] successorStates = new int[17];

  private DecoderStream in;
  /**
   * Stays false until the whole stream is loaded and the first four code bytes have been read.
   */
  private boolean coderReady;
  private long range;
  private long code;
  private long low;

  /**
   * @param order the model order, 2 to 16.
   * @param size the memory size in MB, 1 to 256.
   */
  PpmdModel(int order, int size)
  {
    this.maxOrder = order;
    // Converts megabytes to bytes; 256 MB is 268435456, which still fits in an int.
    this.size = size << 20;
  }

  /**
   * Takes the model's memory and initializes it.
   *
   * @param codedLength the number of range-coded bytes of the stream, which follow its header.
   * @return false when the memory can't be had.
   */
  boolean allocate(long codedLength)
  {
    this.codedLength = codedLength;
    try
    {
      mem = new byte[size];
    }
    catch (OutOfMemoryError ex)
    {
      // The caller learns of the failure from false instead of an error.
      return false;
    }
    init(0);
    return true;
  }

  /**
   * Starts the model afresh; the next decode starts the range decoder on the next 4 bytes.
   *
   * @param restoreMethod 0: restart the model when its memory is full, the one method there is.
   */
  void init(int restoreMethod)
  {
    restartModel();
    coderReady = false;
  }

  /**
   * Decodes symbols to the output until the end marker. It waits for the whole stream: until
   * {@code limit} covers all its coded bytes it decodes nothing.
   *
   * @param input the compressed bytes, and the decoded ones.
   * @param limit the number of bytes fed to the input so far.
   * @return 0 when more input is needed, 1 at the end of the stream, 2 on bad data.
   * @throws DecodeException 130 when the input ends before the end marker.
   */
  int decode(DecoderStream input, long limit)
  {
    in = input;
    if (!coderReady)
    {
      // Waits for the whole stream. For example, at position 10 with 1000 coded bytes, nothing is
      // decoded until limit is at least 1010.
      if (input.position() + codedLength > limit)
      {
        return 0;
      }
      range = MASK;
      code = 0;
      low = 0;
      for (int i = 0; i < 4; i++)
      {
        code = (code << 8) | nextByte();
      }
      coderReady = true;
    }
    for (;;)
    {
      int symbol = decodeSymbol();
      if (symbol < 0)
      {
        // -1 means decodeSymbol escaped past the order-0 context, which is how the stream ends; -2
        // means the count fell outside the total.
        return symbol == -1 ? 1 : 2;
      }
      input.write(symbol);
    }
  }

  // ---------- Range decoder ----------

  private int nextByte()
  {
    int b = in.readBits(8);
    if (b < 0)
    {
      throw new DecodeException(130, "Out of input.");
    }
    return b;
  }

  /**
   * Splits range into total equal steps and returns the step that holds code. The caller must then
   * call rangeDecode with a start and size in those steps, because range has already been divided.
   */
  private long threshold(long total)
  {
    range /= total;
    return code / range;
  }

  private void rangeDecode(long start, long size)
  {
    // Narrows to the chosen interval; every value is masked to 32 bits.
    start *= range;
    low = (low + start) & MASK;
    code = (code - start) & MASK;
    range = (range * size) & MASK;
    for (;;)
    {
      // A byte is shifted in once low and low+range agree in their top byte. If they differ but
      // range has fallen below BOT, range is cut to reach only the next 2^15 boundary above low,
      // so no carry is needed.
      if (((low ^ (low + range)) & MASK) >= TOP)
      {
        if (range >= BOT)
        {
          break;
        }
        range = -low & (BOT - 1);
      }
      code = ((code << 8) | nextByte()) & MASK;
      range = (range << 8) & MASK;
      low = (low << 8) & MASK;
    }
  }

  // ---------- Memory ----------

  private int u8(int at)
  {
    return mem[at] & 0xFF;
  }

  private void u8(int at, int value)
  {
    mem[at] = (byte) value;
  }

  private int u16(int at)
  {
    return (mem[at] & 0xFF) | (mem[at + 1] & 0xFF) << 8;
  }

  private void u16(int at, int value)
  {
    mem[at] = (byte) value;
    mem[at + 1] = (byte) (value >>> 8);
  }

  private int u32(int at)
  {
    // Reads little-endian; a stored 0xFFFFFFFF returns as -1.
    return u16(at) | u16(at + 2) << 16;
  }

  private void u32(int at, int value)
  {
    u16(at, value);
    u16(at + 2, value >>> 16);
  }

  // Context fields; a state's Freq is at +1 and its Successor at +2.
  private int numStats(int context)
  {
    return u8(context);
  }

  private int summFreq(int context)
  {
    return u16(context + 2);
  }

  private int stats(int context)
  {
    return u32(context + 4);
  }

  private int suffix(int context)
  {
    return u32(context + 8);
  }

  private int freq(int state)
  {
    return u8(state + 1);
  }

  private int successor(int state)
  {
    return u32(state + 2);
  }

  private void copyState(int to, int from)
  {
    // A state is 6 bytes, Symbol, Freq and Successor, so a unit holds two states and lists step by
    // 6.
    System.arraycopy(mem, from, mem, to, 6);
  }

  private void swapStates(int a, int b)
  {
    for (int i = 0; i < 6; i++)
    {
      byte t = mem[a + i];
      mem[a + i] = mem[b + i];
      mem[b + i] = t;
    }
  }

  private static int unitsToIndex(int units)
  {
    // Valid for 1 to 128 units only.
    return UNITS_TO_INDEX[units - 1];
  }

  private void insertNode(int node, int index)
  {
    // Writes the free-block header (stamp, next, units of the class) and pushes the block onto the
    // head of its class's list.
    u32(node, EMPTY_NODE);
    u32(node + 4, freeList[index]);
    u32(node + 8, INDEX_TO_UNITS[index]);
    freeList[index] = node;
  }

  private int removeNode(int index)
  {
    int node = freeList[index];
    freeList[index] = u32(node + 4);
    return node;
  }

  private void splitBlock(int block, int oldIndex, int newIndex)
  {
    // Frees the tail beyond the new class. For example, index 7 (12 units) cut to index 3 (4
    // units) frees 8 units at index 5.
    int units = INDEX_TO_UNITS[oldIndex] - INDEX_TO_UNITS[newIndex];
    block += INDEX_TO_UNITS[newIndex] * UNIT_SIZE;
    int i = unitsToIndex(units);
    // A tail without its own class is split in two: 5 units become a 1-unit node after the first 4
    // units and a 4-unit node.
    if (INDEX_TO_UNITS[i] != units)
    {
      int k = INDEX_TO_UNITS[--i];
      insertNode(block + k * UNIT_SIZE, units - k - 1);
    }
    insertNode(block, i);
  }

  private void glueFreeBlocks()
  {
    // After a glue, allocUnitsRare may lower unitsStart this many times before gluing again.
    glueCount = 1 << 13;
    if (loUnit != hiUnit)
    {
      // A guard: LoUnit is not free.
      u32(loUnit, 0);
    }
    // Chain all free blocks, each merged with the free blocks right above it. The list head
    // is kept at prev == -1.
    int head = 0;
    int prev = -1;
    for (int i = 0; i < NUM_INDEXES; i++)
    {
      int next = freeList[i];
      freeList[i] = 0;
      while (next != 0)
      {
        int node = next;
        int units = u32(node + 8);
        if (prev < 0)
        {
          head = next;
        }
        else
        {
          u32(prev, next);
        }
        next = u32(node + 4);
        if (units != 0)
        {
          prev = node + 4;
          // Each free block absorbs the free blocks lying directly above it; an absorbed block
          // keeps NU 0, so the refill pass skips it.
          for (int node2; u32(node2 = node + units * UNIT_SIZE) == EMPTY_NODE; )
          {
            units += u32(node2 + 8);
            u32(node2 + 8, 0);
            u32(node + 8, units);
          }
        }
      }
    }
    if (prev < 0)
    {
      head = 0;
    }
    else
    {
      u32(prev, 0);
    }
    // Fill the lists again.
    while (head != 0)
    {
      int node = head;
      int units = u32(node + 8);
      head = u32(node + 4);
      if (units == 0)
      {
        continue;
      }
      // Merged runs are refilled in 128-unit pieces; a remainder such as 45 becomes 44 units at
      // index 16 plus 1 unit at index 0.
      for (; units > 128; units -= 128, node += 128 * UNIT_SIZE)
      {
        insertNode(node, NUM_INDEXES - 1);
      }
      int i = unitsToIndex(units);
      if (INDEX_TO_UNITS[i] != units)
      {
        int k = INDEX_TO_UNITS[--i];
        insertNode(node + k * UNIT_SIZE, units - k - 1);
      }
      insertNode(node, i);
    }
  }

  private int allocUnitsRare(int index)
  {
    // Glues only when the count has run out, then tries the exact class again.
    if (glueCount == 0)
    {
      glueFreeBlocks();
      if (freeList[index] != 0)
      {
        return removeNode(index);
      }
    }
    int i = index;
    do
    {
      // With no larger free block, the units are taken from the top of the text area by lowering
      // unitsStart; 0 means out of memory, and callers restart the model.
      if (++i == NUM_INDEXES)
      {
        int bytes = INDEX_TO_UNITS[index] * UNIT_SIZE;
        glueCount--;
        return unitsStart - text > bytes ? (unitsStart -= bytes) : 0;
      }
    }
    while (freeList[i] == 0);
    int block = removeNode(i);
    splitBlock(block, i, index);
    return block;
  }

  private int allocUnits(int index)
  {
    // Tries the exact free list first, then the loUnit..hiUnit gap, then allocUnitsRare.
    if (freeList[index] != 0)
    {
      return removeNode(index);
    }
    int bytes = INDEX_TO_UNITS[index] * UNIT_SIZE;
    if (hiUnit - loUnit >= bytes)
    {
      int block = loUnit;
      loUnit += bytes;
      return block;
    }
    return allocUnitsRare(index);
  }

  private int shrinkUnits(int block, int oldUnits, int newUnits)
  {
    int i0 = unitsToIndex(oldUnits);
    int i1 = unitsToIndex(newUnits);
    // When both counts round to the same class, the block already fits.
    if (i0 == i1)
    {
      return block;
    }
    // When a block of the smaller class is free, the data moves there and the whole old block is
    // freed; otherwise the old block's tail is split off.
    if (freeList[i1] != 0)
    {
      int moved = removeNode(i1);
      System.arraycopy(mem, block, mem, moved, newUnits * UNIT_SIZE);
      insertNode(block, i0);
      return moved;
    }
    splitBlock(block, i0, i1);
    return block;
  }

  // ---------- Model ----------

  private void restartModel()
  {
    Arrays.fill(freeList, 0);
    text = 0;
    hiUnit = text + size;
    // Seven eighths of memory, rounded to whole units, go to units and the rest to text. For 1 MB:
    // 1048576 - 10922*84 gives unitsStart 131128.
    loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
    glueCount = 0;
    orderFall = maxOrder;
    // For example, order 6 gives -7; runLength must rise past 0 before bit 0x20 leaves the
    // binary-context index.
    runLength = initRL = -Math.min(maxOrder, 12) - 1;
    prevSuccess = 0;

    // The order-0 context with all 256 symbols, at the top unit.
    hiUnit -= UNIT_SIZE;
    // Its 256 states of frequency 1 take 128 units from loUnit, and SummFreq 257 leaves room for
    // one escape.
    minContext = maxContext = hiUnit;
    int s = loUnit;
    loUnit += 128 * UNIT_SIZE;
    foundState = s;
    u8(minContext, 255);
    u8(minContext + 1, 0);
    u16(minContext + 2, 256 + 1);
    u32(minContext + 4, s);
    u32(minContext + 8, 0);
    for (int i = 0; i < 256; i++, s += 6)
    {
      u8(s, i);
      u8(s + 1, 1);
      u32(s + 2, 0);
    }

    for (int i = 0, m = 0; m < 25; m++)
    {
      // i ends one past the last count that maps to row m, and the row's eight initial escape
      // values are divided by i+1; each value repeats in every eighth column.
      while (NS_TO_INDEX[i] == m)
      {
        i++;
      }
      for (int k = 0; k < 8; k++)
      {
        for (int r = 0; r < 64; r += 8)
        {
          binSumm[m * 64 + k + r] = BIN_SCALE - INIT_BIN_ESC[k] / (i + 1);
        }
      }
    }
    // For row 0, i stops at 1, so seeSumm is 56 with shift 3, and the first escape estimate is
    // 56>>3 = 7.
    for (int i = 0, m = 0; m < 24; m++)
    {
      while (NS_TO_INDEX[i + 3] == m + 3)
      {
        i++;
      }
      for (int k = 0; k < 32; k++)
      {
        seeSumm[m * 32 + k] = (2 * i + 5) << (PERIOD_BITS - 4);
        seeShift[m * 32 + k] = PERIOD_BITS - 4;
        seeCount[m * 32 + k] = 7;
      }
    }
    seeSumm[DUMMY_SEE] = 0;
    seeShift[DUMMY_SEE] = PERIOD_BITS;
    seeCount[DUMMY_SEE] = 64;
  }

  private int createSuccessors(boolean skip, int s1, int c)
  {
    // The found state's successor still points into the text, just after the symbol's last
    // occurrence; every state sharing that pointer needs a new context.
    int upBranch = successor(foundState);
    int count = 0;
    if (!skip)
    {
      successorStates[count++] = foundState;
    }
    // Walks the suffixes, collecting states whose successor is still upBranch and stopping at the
    // first one that already has a real context; s1 is a state the caller already found in the
    // first suffix.
    while (suffix(c) != 0)
    {
      c = suffix(c);
      int s;
      if (s1 != 0)
      {
        s = s1;
        s1 = 0;
      }
      else if (numStats(c) != 0)
      {
        s = findState(c, u8(foundState));
        if (freq(s) < MAX_FREQ - 9)
        {
          addFreq(c, s, 1);
        }
      }
      else
      {
        s = c + 2;
        if (numStats(suffix(c)) == 0 && freq(s) < 24)
        {
          u8(s + 1, freq(s) + 1);
        }
      }
      if (successor(s) != upBranch)
      {
        c = successor(s);
        if (count == 0)
        {
          return c;
        }
        break;
      }
      successorStates[count++] = s;
    }

    int newSymbol = u8(upBranch);
    upBranch++;
    // These flag bits later select columns of binSumm and of the SEE table.
    int flags = (u8(foundState) >= 0x40 ? 0x10 : 0) + (newSymbol >= 0x40 ? 0x08 : 0);
    int newFreq;
    if (numStats(c) == 0)
    {
      newFreq = freq(c + 2);
    }
    else
    {
      int s = findState(c, newSymbol);
      int cf = freq(s) - 1;
      int s0 = summFreq(c) - numStats(c) - cf;
      // The new symbol's first frequency is estimated from its share in the base context. For
      // example, cf 3 and s0 10 give 2; cf 10 and s0 4 give 1 + 15/4 = 4.
      newFreq = 1 + (2 * cf <= s0 ? (5 * cf > s0 ? 1 : 0) : (cf + 2 * s0 - 3) / s0);
    }

    do
    {
      int c1;
      if (hiUnit != loUnit)
      {
        c1 = hiUnit -= UNIT_SIZE;
      }
      else if (freeList[0] != 0)
      {
        c1 = removeNode(0);
      }
      else
      {
        c1 = allocUnitsRare(0);
        if (c1 == 0)
        {
          return 0;
        }
      }
      // A one-state context: the state sits at +2, its successor is the next text byte, and its
      // suffix is the context just made. The new context is built from the shortest order to the
      // longest.
      u8(c1, 0);
      u8(c1 + 1, flags);
      u8(c1 + 2, newSymbol);
      u8(c1 + 3, newFreq);
      u32(c1 + 4, upBranch);
      u32(c1 + 8, c);
      u32(successorStates[--count] + 2, c1);
      c = c1;
    }
    while (count != 0);
    return c;
  }

  private int reduceOrder(int s1, int c)
  {
    int s;
    int c1 = c;
    // The found state gets the current text position as its successor, so its next context can
    // later be built from the text.
    int upBranch = text;
    u32(foundState + 2, upBranch);
    orderFall++;
    for (;;)
    {
      if (s1 != 0)
      {
        c = suffix(c);
        s = s1;
        s1 = 0;
      }
      else
      {
        if (suffix(c) == 0)
        {
          return c;
        }
        c = suffix(c);
        if (numStats(c) != 0)
        {
          s = findState(c, u8(foundState));
          if (freq(s) < MAX_FREQ - 9)
          {
            addFreq(c, s, 2);
          }
        }
        else
        {
          s = c + 2;
          if (freq(s) < 32)
          {
            u8(s + 1, freq(s) + 1);
          }
        }
      }
      // Suffix states with no successor also get the text position, and each one lowers the order
      // by one more.
      if (successor(s) != 0)
      {
        break;
      }
      u32(s + 2, upBranch);
      orderFall++;
    }

    // Contexts lie at or above unitsStart, which is above text, so a successor at or below
    // upBranch is still a text pointer and needs real contexts.
    if (successor(s) <= upBranch)
    {
      int found = foundState;
      foundState = s;
      u32(s + 2, createSuccessors(false, 0, c));
      foundState = found;
    }
    int successor = successor(s);
    // When only one order fell, the found state links straight to the context, and the byte just
    // written is taken back.
    if (orderFall == 1 && c1 == maxContext)
    {
      u32(foundState + 2, successor);
      text--;
    }
    return successor;
  }

  private void updateModel()
  {
    int minSuccessor = successor(foundState);
    int fFreq = freq(foundState);
    int fSymbol = u8(foundState);
    int s = 0;
    int c;
    // The suffix context is updated only while the symbol's frequency is below 31; s keeps that
    // suffix state for createSuccessors or reduceOrder.
    if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0)
    {
      // Update the symbol's frequency in the suffix context.
      c = suffix(minContext);
      if (numStats(c) == 0)
      {
        s = c + 2;
        if (freq(s) < 32)
        {
          u8(s + 1, freq(s) + 1);
        }
      }
      else
      {
        s = findState(c, fSymbol);
        if (s != stats(c) && freq(s) >= freq(s - 6))
        {
          swapStates(s, s - 6);
          s -= 6;
        }
        if (freq(s) < MAX_FREQ - 9)
        {
          addFreq(c, s, 2);
        }
      }
    }

    c = maxContext;
    // With the longest context current and a successor in place, the model just extends one order.
    if (orderFall == 0 && minSuccessor != 0)
    {
      int cs = createSuccessors(true, s, minContext);
      u32(foundState + 2, cs);
      if (cs == 0)
      {
        restartModel();
        return;
      }
      minContext = maxContext = cs;
      return;
    }

    u8(text++, u8(foundState));
    if (text >= unitsStart)
    {
      restartModel();
      return;
    }
    int maxSuccessor = text;
    if (minSuccessor < unitsStart)
    {
      // No successor yet, or one still pointing into the text: create the contexts.
      minSuccessor = minSuccessor == 0 ? reduceOrder(s, minContext) : createSuccessors(false, s, minContext);
      if (minSuccessor == 0)
      {
        restartModel();
        return;
      }
    }
    // Once orderFall reaches 0, the added states point to the new context instead of the text.
    if (--orderFall == 0)
    {
      maxSuccessor = minSuccessor;
      text -= maxContext != minContext ? 1 : 0;
    }

    int flag = fSymbol >= 0x40 ? 0x08 : 0;
    int ns = numStats(minContext);
    int s0 = summFreq(minContext) - ns - fFreq;
    for (; c != minContext; c = suffix(c))
    {
      int ns1 = numStats(c);
      int sum;
      if (ns1 != 0)
      {
        // ns1 is symbols - 1, so an odd value means the list exactly fills its units. For example,
        // 4 states take 2 units, and a 5th needs 3, which is a different class, so the list moves.
        if ((ns1 & 1) != 0)
        {
          // The list grows by one unit.
          int oldUnits = (ns1 + 1) >> 1;
          int i = unitsToIndex(oldUnits);
          if (i != unitsToIndex(oldUnits + 1))
          {
            int block = allocUnits(i + 1);
            if (block == 0)
            {
              restartModel();
              return;
            }
            int oldBlock = stats(c);
            System.arraycopy(mem, oldBlock, mem, block, oldUnits * UNIT_SIZE);
            insertNode(oldBlock, i);
            u32(c + 4, block);
          }
        }
        // A context with few symbols compared with minContext gets one more count in its total.
        sum = summFreq(c) + (3 * ns1 + 1 < ns ? 1 : 0);
      }
      else
      {
        // The context's one state moves to a list of its own.
        s = allocUnits(0);
        if (s == 0)
        {
          restartModel();
          return;
        }
        int freq = freq(c + 2);
        copyState(s, c + 2);
        u32(c + 4, s);
        // The single state's frequency is doubled below 30 and set to 120 otherwise, and the
        // context becomes a list.
        freq = freq < MAX_FREQ / 4 - 1 ? freq << 1 : MAX_FREQ - 4;
        u8(s + 1, freq);
        sum = freq + initEsc + (ns > 2 ? 1 : 0);
      }

      s = stats(c) + (ns1 + 1) * 6;
      // The new state's frequency grows with fFreq and the context's total. For example, sum 10,
      // fFreq 2 and s0 20 give cf 64 and sf 30, so the frequency is 2 and sum becomes 14.
      int cf = 2 * (sum + 6) * fFreq;
      int sf = s0 + sum;
      u8(s, fSymbol);
      u8(c, ns1 + 1);
      u32(s + 2, maxSuccessor);
      u8(c + 1, u8(c + 1) | flag);
      if (cf < 6 * sf)
      {
        cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
        sum += 4;
      }
      else
      {
        cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
        sum += cf;
      }
      u16(c + 2, sum);
      u8(s + 1, cf);
    }
    maxContext = minContext = minSuccessor;
  }

  private void rescale()
  {
    // Runs when a frequency passes MAX_FREQ and halves the whole context.
    int mc = minContext;
    int stats = stats(mc);
    int s = foundState;
    // The found state moves to the front.
    if (s != stats)
    {
      byte[] found = Arrays.copyOfRange(mem, s, s + 6);
      System.arraycopy(mem, stats, mem, stats + 6, s - stats);
      System.arraycopy(found, 0, mem, stats, 6);
      s = stats;
    }
    int sumFreq = freq(s);
    int escFreq = summFreq(mc) - sumFreq;
    // Away from the longest order, odd frequencies round up. For example, a first state of 128
    // becomes (128+4+1)>>1 = 66.
    int adder = orderFall != 0 ? 1 : 0;
    sumFreq = (sumFreq + 4 + adder) >> 1;
    u8(s + 1, sumFreq);
    // Halve the frequencies, keeping the list sorted by them.
    for (int i = numStats(mc); i > 0; i--)
    {
      s += 6;
      int freq = freq(s);
      escFreq -= freq;
      freq = (freq + adder) >> 1;
      sumFreq += freq;
      u8(s + 1, freq);
      // Insertion step that keeps the list in descending frequency order.
      if (freq > freq(s - 6))
      {
        byte[] moving = Arrays.copyOfRange(mem, s, s + 6);
        int s1 = s;
        do
        {
          copyState(s1, s1 - 6);
          s1 -= 6;
        }
        while (s1 != stats && freq > freq(s1 - 6));
        System.arraycopy(moving, 0, mem, s1, 6);
      }
    }

    // The list is sorted, so zero frequencies sit at its end; each one dropped adds 1 to the
    // escape count.
    if (freq(s) == 0)
    {
      // Drop the states whose frequency fell to 0.
      int removed = 0;
      do
      {
        removed++;
        s -= 6;
      }
      while (freq(s) == 0);
      escFreq += removed;
      int numStats = numStats(mc);
      int numStatsNew = numStats - removed;
      u8(mc, numStatsNew);
      int n0 = (numStats + 2) >> 1;
      if (numStatsNew == 0)
      {
        // With one symbol left, the context becomes binary. For example, frequency 20 and escFreq
        // 10 give (40+9)/10 = 4, capped at 41.
        int freq = Math.min((2 * freq(stats) + escFreq - 1) / escFreq, MAX_FREQ / 3);
        u8(mc + 1, (u8(mc + 1) & 0x10) + (u8(stats) >= 0x40 ? 0x08 : 0));
        copyState(mc + 2, stats);
        u8(mc + 3, freq);
        foundState = mc + 2;
        insertNode(stats, unitsToIndex(n0));
        return;
      }
      int n1 = (numStatsNew + 2) >> 1;
      if (n0 != n1)
      {
        u32(mc + 4, shrinkUnits(stats, n0, n1));
      }
    }
    // The total keeps the halved escape count, rounded up, and flag 0x04 marks the context as
    // rescaled.
    u16(mc + 2, sumFreq + escFreq - (escFreq >> 1));
    u8(mc + 1, u8(mc + 1) | 0x04);
    foundState = stats(mc);
  }

  /** Picks the escape estimator of the current context and sets escFreq from it. */
  private int makeEscFreq(int numMasked)
  {
    int mc = minContext;
    int numStats = numStats(mc);
    if (numStats == 0xFF)
    {
      escFreq = 1;
      return DUMMY_SEE;
    }
    // The row comes from the symbol count; bit 1 marks a large total, bit 2 a context with few
    // symbols compared with its suffix and the masked ones, and the flag byte adds 0x04, 0x08 and
    // 0x10. Their sum stays under 32.
    int see = (NS_TO_INDEX[numStats + 2] - 3) * 32
        + (summFreq(mc) > 11 * (numStats + 1) ? 1 : 0)
        + (2 * numStats < numStats(suffix(mc)) + numMasked ? 2 : 0)
        + u8(mc + 1);
    // The estimate is seeSumm scaled down by the shift, and seeSumm loses that much, so it tracks
    // a running average. For example, 56 with shift 3 gives 7 and leaves 49; escFreq is never 0.
    int r = seeSumm[see] >> seeShift[see];
    seeSumm[see] = (seeSumm[see] - r) & 0xFFFF;
    escFreq = r + (r == 0 ? 1 : 0);
    return see;
  }

  private void nextContext()
  {
    // nextContext moves without an update only when no order fell and the successor is already a
    // context; a successor below unitsStart is still a text pointer.
    int c = successor(foundState);
    if (orderFall == 0 && c >= unitsStart)
    {
      minContext = maxContext = c;
    }
    else
    {
      updateModel();
    }
  }

  private int findState(int context, int symbol)
  {
    // Scans the list linearly; the symbol must be in it.
    int s = stats(context);
    while (u8(s) != symbol)
    {
      s += 6;
    }
    return s;
  }

  private void addFreq(int context, int state, int add)
  {
    u8(state + 1, freq(state) + add);
    u16(context + 2, summFreq(context) + add);
  }

  /**
   * Decodes one symbol and updates the model.
   *
   * @return the symbol, -1 for the end marker or -2 for bad data.
   */
  private int decodeSymbol()
  {
    int mc = minContext;
    if (numStats(mc) != 0)
    {
      int s = stats(mc);
      int summFreq = summFreq(mc);
      // States are kept in descending frequency order, so the first one is tested on its own.
      long count = threshold(summFreq);
      long hiCnt = freq(s);
      if (count < hiCnt)
      {
        rangeDecode(0, freq(s));
        foundState = s;
        int symbol = u8(s);
        // A success is counted when the first symbol holds at least half of the total.
        prevSuccess = 2 * freq(s) >= summFreq ? 1 : 0;
        runLength += prevSuccess;
        addFreq(minContext, s, 4);
        if (freq(s) > MAX_FREQ)
        {
          rescale();
        }
        nextContext();
        return symbol;
      }
      prevSuccess = 0;
      for (int i = numStats(mc); i > 0; i--)
      {
        s += 6;
        if ((hiCnt += freq(s)) > count)
        {
          rangeDecode(hiCnt - freq(s), freq(s));
          foundState = s;
          int symbol = u8(s);
          addFreq(minContext, s, 4);
          // A state that now outweighs its predecessor moves up one place, which keeps the order.
          if (freq(s) > freq(s - 6))
          {
            swapStates(s, s - 6);
            foundState = s -= 6;
            if (freq(s) > MAX_FREQ)
            {
              rescale();
            }
          }
          nextContext();
          return symbol;
        }
      }
      // A count beyond the escape interval cannot come from valid data.
      if (count >= summFreq)
      {
        return -2;
      }
      rangeDecode(hiCnt, summFreq - hiCnt);
      // Every symbol of the context is masked before the escape, so shorter contexts code only new
      // ones.
      Arrays.fill(charMask, -1);
      for (int i = numStats(mc); i >= 0; i--, s -= 6)
      {
        charMask[u8(s)] = 0;
      }
    }
    else
    {
      // A binary context: one symbol or an escape.
      int s = mc + 2;
      // The row comes from the state's frequency, and the column from the suffix size, the last
      // success, the flags and the run-length sign.
      int p = 64 * NS_TO_INDEX[freq(s) - 1] + NS_TO_BS_INDEX[numStats(suffix(mc))] + prevSuccess + u8(mc + 1)
          + ((runLength >> 26) & 0x20);
      int prob = binSumm[p];
      // The same as threshold(BIN_SCALE), since BIN_SCALE is 2^14.
      range >>>= 14;
      if (code / range < prob)
      {
        rangeDecode(0, prob);
        // On a hit the probability rises by 128 less a 1/128 share; on an escape it loses that
        // share.
        binSumm[p] = prob + (1 << 7) - ((prob + 32) >> PERIOD_BITS);
        foundState = s;
        int symbol = u8(s);
        u8(s + 1, freq(s) + (freq(s) < 196 ? 1 : 0));
        prevSuccess = 1;
        runLength++;
        nextContext();
        return symbol;
      }
      rangeDecode(prob, BIN_SCALE - prob);
      binSumm[p] = prob - ((prob + 32) >> PERIOD_BITS);
      // prob stays below 16384, so prob >> 10 picks one of the 16 entries.
      initEsc = EXP_ESCAPE[binSumm[p] >> 10];
      Arrays.fill(charMask, -1);
      charMask[u8(s)] = 0;
      prevSuccess = 0;
    }

    for (;;)
    {
      // Escape to the shorter contexts until one has a symbol not seen yet.
      int numMasked = numStats(minContext);
      // A suffix with the same NumStats holds only the masked symbols, so it is skipped; escaping
      // from order 0 signals the end.
      do
      {
        orderFall++;
        if (suffix(minContext) == 0)
        {
          return -1;
        }
        minContext = suffix(minContext);
      }
      while (numStats(minContext) == numMasked);

      long hiCnt = 0;
      int s = stats(minContext);
      int n = 0;
      // NumStats minus numMasked is the number of symbols not yet tried, since both counts are
      // symbols - 1.
      for (int left = numStats(minContext) - numMasked; n != left; s += 6)
      {
        if (charMask[u8(s)] != 0)
        {
          hiCnt += freq(s);
          unmaskedStates[n++] = s;
        }
      }
      int see = makeEscFreq(numMasked);
      long freqSum = escFreq + hiCnt;
      long count = threshold(freqSum);
      if (count < hiCnt)
      {
        int k = 0;
        for (hiCnt = freq(unmaskedStates[0]); hiCnt <= count; hiCnt += freq(unmaskedStates[k]))
        {
          k++;
        }
        s = unmaskedStates[k];
        rangeDecode(hiCnt - freq(s), freq(s));
        // Below full period, each hit counts down, and at 0 the sum doubles, the shift grows by
        // one and the period triples.
        if (seeShift[see] < PERIOD_BITS && --seeCount[see] == 0)
        {
          seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
          seeCount[see] = 3 << seeShift[see]++;
        }
        foundState = s;
        int symbol = u8(s);
        addFreq(minContext, s, 4);
        if (freq(s) > MAX_FREQ)
        {
          rescale();
        }
        // After an escape the longest context is not current, so the model updates directly
        // instead of through nextContext.
        runLength = initRL;
        updateModel();
        return symbol;
      }
      if (count >= freqSum)
      {
        return -2;
      }
      // The escape interval is added to the SEE sum, and the symbols offered here are masked for
      // the next suffix.
      rangeDecode(hiCnt, freqSum - hiCnt);
      seeSumm[see] = (int) ((seeSumm[see] + freqSum) & 0xFFFF);
      while (n > 0)
      {
        charMask[u8(unmaskedStates[--n])] = 0;
      }
    }
  }
}
