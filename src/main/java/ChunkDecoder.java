import java.io.DataInputStream;

/**
 * Steps through a byte stream of 4-byte instructions, handing each one to
 * {@link Stepper} until execution pauses, waits, or the end is reached.
 */
public final class ChunkDecoder {

    public byte[] data;         // raw instruction bytes
    public int markerA, markerB;
    public boolean atEnd, running, finished;
    public int blockIndex,      // index of the current 4-byte instruction
               dataLength,      // raw byte length
               offset;          // byte offset of the current instruction
    public ChunkDecoder parent; // decoder this one waits on while finished is set
    // 32 integer slots; slot 0 starts as INT_SENTINEL (-2)
    public int[] values;
    public int skipCount;

    public ChunkDecoder(final int dataId, int skipCount) {
        values = new int[32];
        values[0] = INT_SENTINEL;
        atEnd = false;
        running = false;
        finished = false;
        try {
            DataInputStream in = GameSystem.openSection(dataId, 9);
            this.dataLength = in.readUnsignedShort();
            this.data = new byte[this.dataLength];
            in.readFully(this.data);
            in.close();
        } catch (Exception ioexception) {}
        this.skipCount = skipCount;
        parent = null;
        markerA = markerB = 0;
    }

    public final void decode() {
        // Each pending skip swallows one whole call.
        if (skipCount > 0) {
            skipCount--;
            return;
        }
        // Once the awaited parent reaches its end, this decoder stops waiting.
        if (parent != null && parent.atEnd) {
            finished = false;
            parent = null;
        }
        if (!finished) {
            // keep executing instructions while running and nothing asks to pause
            do {
                offset = blockIndex << 2;
                // The first byte is passed unsigned (0..255); the other three stay signed
                // (-128..127).
                Stepper.step(this,
                            data[offset] & 255,
                            data[offset + 1],
                            data[offset + 2],
                            data[offset + 3]);
                // The shift binds after the addition, so this tests whether the next instruction
                // starts inside the data; with 12 bytes and blockIndex 2, 12 > 12 fails, atEnd is
                // set and blockIndex stays on the last instruction.
                if (dataLength > (blockIndex + 1 << 2))
                    blockIndex++;
                else
                    atEnd = true;
            } while (running && !atEnd && skipCount == 0 && !finished);
        }
    }

    public static final int INT_SENTINEL = 0xfffffffe; // -2
}
