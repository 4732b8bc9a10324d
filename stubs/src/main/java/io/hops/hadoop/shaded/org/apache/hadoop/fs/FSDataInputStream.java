// Stand-in for the shaded client library: Apache Hadoop's FSDataInputStream.
package io.hops.hadoop.shaded.org.apache.hadoop.fs;

import java.io.InputStream;

public class FSDataInputStream extends org.apache.hadoop.fs.FSDataInputStream {
  public FSDataInputStream(InputStream in) {
    super(in);
  }
}
