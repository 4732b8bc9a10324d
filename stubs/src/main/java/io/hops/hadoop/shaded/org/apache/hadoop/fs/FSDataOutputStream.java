// Stand-in for the shaded client library: Apache Hadoop's FSDataOutputStream.
package io.hops.hadoop.shaded.org.apache.hadoop.fs;

import java.io.OutputStream;

public class FSDataOutputStream extends org.apache.hadoop.fs.FSDataOutputStream {
  public FSDataOutputStream(OutputStream out) {
    super(out, null);
  }
}
