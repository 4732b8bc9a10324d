/*
 * Wraps one shaded FSDataInputStream so it can be passed where Hadoop expects an InputStream that
 * is also Seekable and PositionedReadable. Every method forwards unchanged to the wrapped stream,
 * which holds the file position and buffering, so the adapter keeps no state of its own.
 */
package io.hops.hopsfs.client;

import io.hops.hadoop.shaded.org.apache.hadoop.fs.FSDataInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.hadoop.fs.PositionedReadable;
import org.apache.hadoop.fs.Seekable;

/**
 * Adapts the shaded input stream to the Seekable and PositionedReadable stream that
 * FSDataInputStream needs, calling the shaded stream's own methods.
 */
public class HopsFSInputStream extends InputStream implements Seekable, PositionedReadable {

  /**
   * Closing the adapter closes this stream, so the adapter and its caller must not both close it
   * independently.
   */
  private final FSDataInputStream in;

  public HopsFSInputStream(FSDataInputStream in) {
    this.in = in;
  }

  @Override
  public int read() throws IOException {
    return in.read();
  }

  /**
   * Overriding this matters: InputStream's default version would loop over read() one byte at a
   * time.
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return in.read(b, off, len);
  }

  /**
   * Without this override InputStream.available would always report 0.
   */
  @Override
  public int available() throws IOException {
    return in.available();
  }

  @Override
  public void close() throws IOException {
    in.close();
  }

  @Override
  public void seek(long pos) throws IOException {
    in.seek(pos);
  }

  @Override
  public long getPos() throws IOException {
    return in.getPos();
  }

  @Override
  public boolean seekToNewSource(long targetPos) throws IOException {
    return in.seekToNewSource(targetPos);
  }

  /**
   * Under Hadoop's PositionedReadable contract, positioned reads and readFully leave getPos
   * unchanged.
   */
  @Override
  public int read(long position, byte[] buffer, int offset, int length) throws IOException {
    return in.read(position, buffer, offset, length);
  }

  @Override
  public void readFully(long position, byte[] buffer, int offset, int length) throws IOException {
    in.readFully(position, buffer, offset, length);
  }

  @Override
  public void readFully(long position, byte[] buffer) throws IOException {
    in.readFully(position, buffer);
  }
}
