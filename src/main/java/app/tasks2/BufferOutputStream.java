/*
 * An output stream that collects written bytes in a growing list of chunks taken from the owning
 * channel's buffer pool. Each new chunk is appended to buffers, so the list keeps the bytes in
 * write order.
 */
package app.tasks2;

import java.io.OutputStream;
import java.util.ArrayList;
import app.buffers.Chunk;
import app.pools.BufferPool;

public final class BufferOutputStream extends OutputStream {

  public final ArrayList<Chunk> buffers = new ArrayList<Chunk>();

  public final Channel owner;

  public Chunk current;

  public BufferOutputStream(
      Channel owner) {
    this.owner = owner;
  }

  @Override public void write(
      byte[] buf,
      int offset,
      int length) {

    BufferPool pool = owner.bufferPool;

    if (current == null) {
      current = pool.allocate(Math.max(4096, length));
      buffers.add(current);
    }

    while (length > 0) {
      int writeLength = Math.min(length, current.remaining);
      if (writeLength == 0) {
        // A full chunk is followed by a larger one. For example, a full chunk of size 4096 with
        // 100 bytes still to write requests max(100, 8192) = 8192.
        current = pool.allocate(Math.max(length, current.size * 2));
        buffers.add(current);
      } else {
        current.write(buf, offset, writeLength);
        offset += writeLength;
        length -= writeLength;
      }
    }
  }

  @Override public void write(int b) {
    // A single byte goes straight into a chunk that has room; otherwise the array path allocates a
    // chunk first.
    if (current != null && current.remaining > 0) {
      current.buffer.writeByte((byte) b);
      current.remaining--;
      current.size++;
      return;
    }
    var buf = new byte[1];
    buf[0] = (byte) b;
    write(buf, 0, buf.length);
  }

}
