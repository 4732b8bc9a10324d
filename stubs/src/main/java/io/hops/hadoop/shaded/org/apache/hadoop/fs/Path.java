// Stand-in for the shaded client library: Apache Hadoop's Path.
package io.hops.hadoop.shaded.org.apache.hadoop.fs;

import java.net.URI;

public class Path extends org.apache.hadoop.fs.Path {
  public Path(URI uri) {
    super(uri);
  }

  public Path(String scheme, String authority, String path) {
    super(scheme, authority, path);
  }
}
